/*
 * Relays callback-service events onto the activity's handler so the UI work runs on that handler's
 * thread. Message codes 1 to 5 must match the cases in CallbackHandler, and status and error text
 * travel in the message's obj.
 */
package com.cynelix.mobile.dialer;

import com.cynelix.mobile.api.callback.CallbackListener;

final class CallbackEventForwarder
  implements CallbackListener
{
  final CallbackActivity activity;

  CallbackEventForwarder(CallbackActivity activity)
  {
    this.activity = activity;
  }

  public final void onStatusChanged(String status)
  {
    this.activity.handler.sendMessage(this.activity.handler.obtainMessage(1, status));
  }

  public final void onConnected()
  {
    this.activity.handler.sendEmptyMessage(2);
  }

  public final void onHangUp()
  {
    this.activity.handler.sendEmptyMessage(3);
  }

  public final void onReset()
  {
    this.activity.handler.sendEmptyMessage(4);
  }

  public final void onError(String message)
  {
    this.activity.handler.sendMessage(this.activity.handler.obtainMessage(5, message));
  }
}
