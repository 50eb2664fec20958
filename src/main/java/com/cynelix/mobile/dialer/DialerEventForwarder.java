/*
 * Passes SIP stack lifecycle and registration events to BaseDialerActivity under the activity's
 * onSip names. onReady is dropped, and the start of registration is reported as an update rather
 * than as a result.
 */
package com.cynelix.mobile.dialer;

import com.jalvatra.sip.SipStackListener;
import com.jalvatra.sip.SipStack;

final class DialerEventForwarder
  implements SipStackListener
{
  final BaseDialerActivity activity;

  DialerEventForwarder(BaseDialerActivity activity)
  {
    this.activity = activity;
  }

  public final void onOpen(SipStack stack)
  {
    // Opening the SIP stack is reported as onSipConnected.
    this.activity.onSipConnected();
  }

  /**
   * Ready events are ignored.
   */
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

  public final void onRegistrationResult(int code, int previousCode, String[] info)
  {
    this.activity.onRegistrationResult(code, previousCode, info);
  }
}
