package com.cynelix.mobile.dialer;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.sip.PresenceListener;

final class DialerSessionListener implements PresenceListener {

    private final DialerActivity activity;

    private DialerSessionListener(DialerActivity activity) {
        this.activity = activity;
    }

    DialerSessionListener(DialerActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onSessionStart() {
        // A new session refreshes the dialer list.
        activity.postRefresh();
    }

    @Override
    public final void onSessionAvailable() {
        // The presence request dialog appears only while at least one call is active.
        if (VippieApplication.getSipManager().getActiveCalls().size() > 0) {
            activity.showPresenceRequestDialog();
        }
    }
}
