// Stand-in for the old Facebook Android SDK's FacebookError under letter names.
package com.a.a;

public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }

    public i(String message, String type, int code) {
        super(type == null || type.isEmpty() ? message : type + ": " + message);
    }
}
