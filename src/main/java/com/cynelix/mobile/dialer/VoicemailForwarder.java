/*
 * Passes each of the three voicemail callbacks straight to the dialer activity's method of the
 * same name, without switching threads, so those methods run on whichever thread the SIP library
 * calls from.
 */
package com.cynelix.mobile.dialer;

import com.jalvatra.sip.VoicemailNotice;
import com.jalvatra.sip.VoicemailListener;

/**
 * Forwards voicemail callbacks directly on the caller's thread.
 */
final class VoicemailForwarder
  implements VoicemailListener
{
  final BaseDialerActivity activity;

  VoicemailForwarder(BaseDialerActivity paramBaseDialerActivity)
  {
    this.activity = paramBaseDialerActivity;
  }

  public final void onVoicemailPending(int count, int previous)
  {
    this.activity.onVoicemailPending(count, previous);
  }

  public final void onVoicemailNotice(VoicemailNotice notice)
  {
    this.activity.onVoicemailNotice(notice);
  }

  public final void onVoicemailCleared()
  {
    this.activity.onVoicemailCleared();
  }
}
