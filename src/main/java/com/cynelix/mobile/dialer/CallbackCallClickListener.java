package com.cynelix.mobile.dialer;

import android.view.View;

final class CallbackCallClickListener
  implements View.OnClickListener
{
  final CallbackActivity activity;

  CallbackCallClickListener(CallbackActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Request 1 picks the source number; CallbackCallbackClickListener picks the destination (2).
   */
  public final void onClick(View v)
  {
    this.activity.pickContact(1);
  }
}
