package com.cynelix.mobile.dialer;

import com.jalvatra.sip.CallEvent;
import com.jalvatra.sip.CallEventListener;

/**
 * Forwards call-event callbacks directly on the caller's thread.
 */
final class DialerCallForwarder
  implements CallEventListener
{
  final BaseDialerActivity activity;

  DialerCallForwarder(BaseDialerActivity paramBaseDialerActivity)
  {
    this.activity = paramBaseDialerActivity;
  }

  public final void onStateChanged(int paramInt1, int paramInt2)
  {
    this.activity.onStateChanged(paramInt1, paramInt2);
  }

  public final void onSipEventReceived(CallEvent paramCallEvent)
  {
    this.activity.onSipEventReceived(paramCallEvent);
  }

  public final void onDialerReady()
  {
    this.activity.onDialerReady();
  }
}
