/*
 * Dialog click handler that cancels the current event reported by the SIP manager; when there is
 * no current event, the click does nothing.
 */
package com.cynelix.mobile.dialer;

import android.content.DialogInterface;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.sip.VoicemailNotice;

final class DialerCancelClickListener implements DialogInterface.OnClickListener {

    private final DialerActivity activity;

    DialerCancelClickListener(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VoicemailNotice conn = VippieApplication.getSipManager()
                .getCurrentEvent();
        if (conn != null) {
            conn.cancel();
        }
    }
}
