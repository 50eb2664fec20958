/*
 * A thread that prepares a Looper, publishes it under its own lock and runs the loop. awaitLooper
 * blocks until the Looper is published, and interrupts do not end the wait.
 */
package com.cynelix.mobile.util;

import android.os.Looper;

final class LooperThread extends Thread {
  
  Looper looper;
  
  @Override
  public void run() {
    Looper.prepare();
    synchronized (this) {
      looper = Looper.myLooper();
      notifyAll();
    }
    Looper.loop();
  }
  
  public synchronized Looper awaitLooper() {
    while (looper == null) {
      try {
        wait();
      } catch (InterruptedException ex) {
      }
    }
    return looper;
  }
  
}
