package com.jalvatra.video;

/**
 * A failed video sender or receiver call.
 */
public class VideoException extends Exception {
    public VideoException() {
    }

    public VideoException(String message) {
        super(message);
    }
}
