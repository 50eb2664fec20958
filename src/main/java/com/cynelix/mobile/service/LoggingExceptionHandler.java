/*
 * Wraps a previous handler. The error and its stack trace are logged, and the service is asked to
 * finish before the previous handler runs, so that handler's behaviour still follows.
 */
package com.cynelix.mobile.service;

import com.jalvatra.util.Logger;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Logs an uncaught exception, asks the service to finish, then hands the exception on.
 */
final class LoggingExceptionHandler implements UncaughtExceptionHandler {
    private final SipService service;
    private final UncaughtExceptionHandler previous;

    LoggingExceptionHandler(SipService service, UncaughtExceptionHandler previous) {
        this.service = service;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Logger.error("SipService uncaught exception in " + thread.getName() + ": " + e);
        Logger.error(e);
        service.scheduleFinish();
        // With no previous handler, the exception stops here after logging.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
