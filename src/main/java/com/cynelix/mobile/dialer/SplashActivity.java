/*
 * Shows the splash layout and closes it after four seconds through SplashHandler's message 0. The
 * first touch closes it sooner, removing the pending message before finishing.
 */
package com.cynelix.mobile.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cynelix.mobile.R;

public class SplashActivity extends Activity {
  private Handler handler = new SplashHandler(this);

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);
    this.handler.sendEmptyMessageDelayed(0, 4000L);
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    this.handler.removeMessages(0);
    finish();
    return super.onTouchEvent(event);
  }
}
