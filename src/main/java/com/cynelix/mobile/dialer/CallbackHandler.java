/*
 * Applies the events posted by CallbackEventForwarder on the handler's thread. Code 1 shows raw
 * status text, 2 and 3 show fixed status strings, 4 resets the callback screen, and 5 shows an
 * error and then resets. Unknown codes are ignored.
 */
package com.cynelix.mobile.dialer;

import android.os.Handler;
import android.os.Message;

import com.cynelix.mobile.R;

final class CallbackHandler extends Handler
{
  final CallbackActivity activity;

  CallbackHandler(CallbackActivity activity)
  {
    this.activity = activity;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
    {
      String str1 = (String)msg.obj;
      this.activity.statusText.setText(str1);
      break;
    }
    case 2:
      this.activity.setStatus(R.string.callback_status_connected);
      break;
    case 3:
      this.activity.setStatus(R.string.callback_status_hang_up);
      break;
    case 4:
      this.activity.resetCallbackUi();
      break;
    case 5:
    {
      String str2 = (String)msg.obj;
      // A null error text skips the popup, but the screen is still reset.
      if (str2 != null)
        this.activity.showError(str2);
      this.activity.resetCallbackUi();
      break;
    }
    default:
      break;
    }
  }
}
