/*
 * Dialog click handler that dials the voicemail number and then clears the new messages dialog, in
 * that order, on every click.
 */
package com.cynelix.mobile.dialer;

import android.content.DialogInterface;

final class DialerDismissClickListener implements DialogInterface.OnClickListener {

    private final DialerActivity activity;

    DialerDismissClickListener(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dialVoiceNumber();
        activity.clearNewMessagesDialog();
    }
}
