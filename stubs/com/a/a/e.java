// Stand-in for the old Facebook Android SDK's DialogError under letter names.
package com.a.a;

public class e extends Throwable {
    public e(String message) {
        super(message);
    }
}
