/*
 * Dialog click handler for the dialer that ignores which dialog and button fired it and delegates
 * to the activity.
 */
package com.cynelix.mobile.dialer;

import android.content.DialogInterface;

final class DialerConfirmClickListener implements DialogInterface.OnClickListener {

    private final DialerActivity activity;

    DialerConfirmClickListener(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The confirm button only opens the presence subscriptions screen.
        activity.showPresenceSubscriptions();
    }
}
