package com.cynelix.mobile.dialer;

import com.cynelix.mobile.api.callback.CallbackListener;

/**
 * Turns callback-service events into handler messages so CallbackActivity updates its UI on the
 * handler's thread. The codes must stay in step with CallbackHandler.
 */
final class CallbackEventForwarder
  implements CallbackListener
{
  final CallbackActivity activity;

  CallbackEventForwarder(CallbackActivity paramCallbackActivity)
  {
    this.activity = paramCallbackActivity;
  }

  public final void onStatusChanged(String paramString)
  {
    this.activity.handler.sendMessage(this.activity.handler.obtainMessage(1, paramString));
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

  public final void onError(String paramString)
  {
    this.activity.handler.sendMessage(this.activity.handler.obtainMessage(5, paramString));
  }
}
