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

  public final void onVoicemailPending(int paramInt1, int paramInt2)
  {
    this.activity.onVoicemailPending(paramInt1, paramInt2);
  }

  public final void onVoicemailNotice(VoicemailNotice paramCallEvent)
  {
    this.activity.onVoicemailNotice(paramCallEvent);
  }

  public final void onVoicemailCleared()
  {
    this.activity.onVoicemailCleared();
  }
}
