package com.cynelix.mobile.dialer;

import com.jalvatra.sip.SipStackListener;
import com.jalvatra.sip.SipStack;

/**
 * Maps SIP dialer events onto activity hooks. Event details are dropped and session start is
 * ignored.
 */
final class DialerEventForwarder
  implements SipStackListener
{
  final BaseDialerActivity activity;

  DialerEventForwarder(BaseDialerActivity paramBaseDialerActivity)
  {
    this.activity = paramBaseDialerActivity;
  }

  public final void onOpen(SipStack paramRegistrationEvent)
  {
    // Any registration event is reported as onSipConnected.
    this.activity.onSipConnected();
  }

  public final void onReady()
  {
  }

  public final void onClose()
  {
    // Closing reaches the activity as onSipDisconnected.
    this.activity.onSipDisconnected();
  }

  public final void onRegistrationStarted()
  {
    this.activity.onSipUpdated();
  }

  public final void onRegistrationResult(int paramInt1, int paramInt2, String[] paramArrayOfString)
  {
    this.activity.onPermissionsResult(paramInt1, paramInt2, paramArrayOfString);
  }
}
