/*
 * Sets the dialer status bar from SIP state, choosing one of three messages: registered, trying to
 * register while SIP is active, or not registered.
 */
package com.cynelix.mobile.dialer;

import com.cynelix.mobile.R;

final class RegistrationStatusUpdater implements Runnable {

    private final DialerActivity activity;

    RegistrationStatusUpdater(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isSipRegistered()) {
            activity.statusBar.setStatus(R.string.account_registered);
        } else if (activity.isSipActive()) {
            // In the two unregistered branches the status is first cleared with null, then the new
            // resource text is set.
            activity.statusBar.setStatus(null);
            activity.statusBar.setStatus(R.string.account_trying_register);
        } else {
            activity.statusBar.setStatus(null);
            activity.statusBar.setStatus(R.string.account_not_registered);
        }
    }
}
