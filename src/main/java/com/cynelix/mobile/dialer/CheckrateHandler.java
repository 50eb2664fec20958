/*
 * Shows a rate lookup result on the handler's thread: a what-1 message carries a RateInfo whose
 * prefix, name and price fill the activity's three text views, and any other message code is
 * ignored.
 */
package com.cynelix.mobile.dialer;

import android.os.Handler;
import android.os.Message;

import com.cynelix.mobile.connectivity.RateInfo;

final class CheckrateHandler extends Handler {

    private final CheckrateActivity activity;

    CheckrateHandler(CheckrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                RateInfo ri = (RateInfo) msg.obj;
                activity.hostView.setText(ri.prefix);
                activity.nameView.setText(ri.name);
                // The price is formatted by the activity before display, not shown raw.
                activity.stateView.setText(CheckrateActivity.formatState(ri.price));
                break;
        }
    }
}
