/*
 * Runs call-screen actions on the handler's thread. Message 3 puts the current call on hold, 2
 * takes it off hold, and 1 shows the Call carried in obj.
 */
package com.cynelix.mobile.dialer;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.sip.Call;

final class CallingHandler extends Handler
{
  final CallingActivity activity;

  CallingHandler(CallingActivity activity)
  {
    this.activity = activity;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    // Unknown codes return without doing anything.
    default:
      return;
    case 3:
      this.activity.setCallOnHold(this.activity.getCurrentCall(), true);
      break;
    case 2:
      this.activity.setCallOnHold(this.activity.getCurrentCall(), false);
      break;
    case 1:
      Call call = (Call)msg.obj;
      this.activity.showCall(call);
    }
  }
}
