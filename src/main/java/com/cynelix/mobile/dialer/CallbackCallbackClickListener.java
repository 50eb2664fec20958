package com.cynelix.mobile.dialer;

import android.view.View;

final class CallbackCallbackClickListener
  implements View.OnClickListener
{
  final CallbackActivity activity;

  CallbackCallbackClickListener(CallbackActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Request 2 picks the destination number; CallbackCallClickListener picks the source (1).
   */
  public final void onClick(View v)
  {
    this.activity.pickContact(2);
  }
}
