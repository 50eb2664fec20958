/*
 * Passes each rate lookup result to the rate-check screen's handler as a what-1 message, so the
 * text views update on the handler's thread.
 */
package com.cynelix.mobile.dialer;

import com.cynelix.mobile.connectivity.RateInfo;
import com.cynelix.mobile.connectivity.RateListener;

final class RateResultListener implements RateListener {

    private final CheckrateActivity activity;

    RateResultListener(CheckrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRateUpdate(RateInfo ri) {
        activity.handler.sendMessage(activity.handler.obtainMessage(1, ri));
    }
}
