/*
 * Closes the rate-check screen on a click by finishing the activity that created this listener.
 */
package com.cynelix.mobile.dialer;

import android.view.View;

final class CheckrateCloseClickListener implements View.OnClickListener {

    private final CheckrateActivity activity;

    CheckrateCloseClickListener(CheckrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
