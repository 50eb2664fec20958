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
   * Mode 2 is for the callback button; CallbackCallClickListener uses 1.
   */
  public final void onClick(View paramView)
  {
    this.activity.startCallback(2);
  }
}
