package com.cynelix.mobile.dialer;

import android.view.View;

final class CallbackCallbackClickListener
  implements View.OnClickListener
{
  final CallbackActivity activity;

  CallbackCallbackClickListener(CallbackActivity paramCallbackActivity)
  {
    this.activity = paramCallbackActivity;
  }

  /**
   * Request 2 picks the destination number; CallbackCallClickListener picks the source (1).
   */
  public final void onClick(View paramView)
  {
    this.activity.pickContact(2);
  }
}
