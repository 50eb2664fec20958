/*
 * Connects the dialpad to the dialer list: each number change, whatever its kind, becomes the list
 * filter.
 */
package com.cynelix.mobile.dialer;

import com.cynelix.mobile.dialer.widget.DialpadListener;

final class DialerInputListener implements DialpadListener {

    private final DialerActivity activity;

    DialerInputListener(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNumberChanged(String number, int kind) {
        activity.contactsList.setFilter(number);
    }

    @Override
    public final void onVoicemailRequested() {
        // A long press on 1 calls the voicemail number.
        activity.dialVoiceNumber();
    }
}
