package com.jalvatra.log;

/**
 * The application's log storage; VippieApplication closes it on exit.
 */
public class LogStorage {
    public void close() {
    }
}
