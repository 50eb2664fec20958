package com.cynelix.mobile.dialer;

import com.jalvatra.sip.DialerListener;
import com.jalvatra.sip.RegistrationEvent;

/**
 * Maps SIP dialer events onto activity hooks. Event details are dropped and session start is
 * ignored.
 */
final class DialerEventForwarder
  implements DialerListener
{
  final BaseDialerActivity activity;

  DialerEventForwarder(BaseDialerActivity paramBaseDialerActivity)
  {
    this.activity = paramBaseDialerActivity;
  }

  public final void onRegistrationEvent(RegistrationEvent paramRegistrationEvent)
  {
    // Any registration event is reported as onSipConnected.
    this.activity.onSipConnected();
  }

  public final void onSessionStart()
  {
  }

  public final void onSessionAvailable()
  {
    // Session availability reaches the activity as onSipDisconnected.
    this.activity.onSipDisconnected();
  }

  public final void onSipUpdated()
  {
    this.activity.onSipUpdated();
  }

  public final void onPermissionsResult(int paramInt1, int paramInt2, String[] paramArrayOfString)
  {
    this.activity.onPermissionsResult(paramInt1, paramInt2, paramArrayOfString);
  }
}
