package com.cynelix.mobile.dialer;

import android.graphics.Bitmap;

import com.cynelix.mobile.util.BitmapCallback;

/**
 * Asks the dialer to refresh its list each time a bitmap finishes loading, until setReady is
 * called; after that, loaded bitmaps trigger no refresh.
 */
final class DialerBitmapCallback implements BitmapCallback {

    private boolean ready;

    private final DialerActivity activity;

    DialerBitmapCallback(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        if (!ready) {
            activity.postRefresh();
        }
    }

    public final void setReady() {
        ready = true;
    }
}
