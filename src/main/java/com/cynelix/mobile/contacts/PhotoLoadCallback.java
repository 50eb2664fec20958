/*
 * Refreshes the activity each time a contact photo finishes loading. After detach is called, later
 * loads no longer trigger a refresh.
 */
package com.cynelix.mobile.contacts;

import android.graphics.Bitmap;

import com.cynelix.mobile.util.BitmapCallback;

final class PhotoLoadCallback implements BitmapCallback {
    final ContactsActivity activity;
    private boolean detached;

    PhotoLoadCallback(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded(Bitmap photo) {
        if (!this.detached) {
            this.activity.refresh();
        }
    }

    public final void detach() {
        this.detached = true;
    }
}
