/*
 * Static logging front end that maps each method to an android.util.Log priority and hands the
 * message to the one installed LogHandler. All calls share the handler field; setHandler replaces
 * it, and null restores a default LogHandler, so write never meets a null handler.
 */
package com.jalvatra.util;

import android.util.Log;

/**
 * Static logging front end; every call goes through the installed LogHandler.
 */
public final class Logger {
    private static LogHandler handler = new LogHandler();

    private Logger() {}

    public static void setHandler(LogHandler logHandler) {
        handler = logHandler != null ? logHandler : new LogHandler();
    }

    public static void trace(Object msg) { write(Log.VERBOSE, msg, null); }

    public static void verbose(Object msg) { write(Log.VERBOSE, msg, null); }

    public static void debug(Object msg) { write(Log.DEBUG, msg, null); }

    public static void debug(String msg, Throwable t) { write(Log.DEBUG, msg, t); }

    public static void debugWithCause(String msg, Throwable t) { write(Log.DEBUG, msg, t); }

    public static void info(Object msg) { write(Log.INFO, msg, null); }

    public static void log(Object msg) { write(Log.INFO, msg, null); }

    public static void warn(Object msg) { write(Log.WARN, msg, null); }

    public static void logWarning(String msg) { write(Log.WARN, msg, null); }

    public static void error(Object msg) { write(Log.ERROR, msg, null); }

    public static void error(String msg, Throwable t) { write(Log.ERROR, msg, t); }

    public static void e(String msg) { write(Log.ERROR, msg, null); }

    /**
     * The throwable serves as both message and cause, so the record shows its toString followed by
     * its stack trace.
     */
    public static void logException(Throwable t) { write(Log.ERROR, t, t); }

    /**
     * A Throwable passed as the message also gets its stack trace.
     */
    private static void write(int priority, Object msg, Throwable t) {
        if (t == null && msg instanceof Throwable) {
            t = (Throwable) msg;
        }
        // String.valueOf turns a null message into the text null instead of failing.
        handler.publish(priority, String.valueOf(msg), t);
    }
}
