/*
 * Starts one LooperThread on the first getLooper call and blocks until its Looper exists.
 */
package com.cynelix.mobile.util;

import android.os.Looper;

public final class LooperHolder {
  
  LooperThread thread;
  
  public synchronized Looper getLooper() {
    if (thread == null) {
      thread = new LooperThread();
      thread.start();
    }
    return thread.awaitLooper();
  }
  
}
