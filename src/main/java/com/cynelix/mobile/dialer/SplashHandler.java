/*
 * Finishes the splash screen when message 0 arrives. Other codes are ignored, and every message is
 * still passed on to the base Handler.
 */
package com.cynelix.mobile.dialer;

import android.os.Handler;
import android.os.Message;

final class SplashHandler extends Handler
{
  final SplashActivity activity;

  SplashHandler(SplashActivity activity)
  {
    this.activity = activity;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 0:
      this.activity.finish();
      break;
    default:
      break;
    }
    super.handleMessage(msg);
  }
}
