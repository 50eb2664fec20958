package com.cynelix.mobile.dialer;

import android.view.View;

final class CallbackCallClickListener
  implements View.OnClickListener
{
  final CallbackActivity activity;

  CallbackCallClickListener(CallbackActivity paramCallbackActivity)
  {
    this.activity = paramCallbackActivity;
  }

  /**
   * Mode 1 is for the call button; CallbackCallbackClickListener uses 2.
   */
  public final void onClick(View paramView)
  {
    this.activity.startCallback(1);
  }
}
