package com.cynelix.mobile.dialer.widget;

/**
 * Reports a started stream with its url and id, and the stream's stop.
 */
public interface StreamListener {

    void onStreamStarted(String url, int id);
    void onStop();
}
