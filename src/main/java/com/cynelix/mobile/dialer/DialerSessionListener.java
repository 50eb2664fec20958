package com.cynelix.mobile.dialer;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.sip.PresenceListener;

final class DialerSessionListener implements PresenceListener {

    private final DialerActivity activity;

    DialerSessionListener(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPresenceChanged() {
        // A presence change refreshes the dialer list.
        activity.postRefresh();
    }

    @Override
    public final void onSubscriptionRequest() {
        // The presence request dialog appears only while a request is pending.
        if (VippieApplication.getSipManager().getPresenceManager().getPendingCount() > 0) {
            activity.showPresenceRequestDialog();
        }
    }
}
