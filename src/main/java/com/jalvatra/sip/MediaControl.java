/*
 * Media control reached through getMediaControl: start, stop, and volume steps that report
 * success.
 */
package com.jalvatra.sip;

public interface MediaControl {
    boolean volumeUp();

    boolean volumeDown();

    /** start */
    void start();

    /** stop */
    void stop();
}
