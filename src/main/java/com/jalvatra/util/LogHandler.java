package com.jalvatra.util;

import android.util.Log;

/**
 * Sink of Logger: writes each record to android.util.Log under one tag.
 */
public class LogHandler {
    public static final String TAG = "Vippie";

    public void publish(int priority, String msg, Throwable t) {
        if (t != null) {
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, TAG, msg);
    }
}
