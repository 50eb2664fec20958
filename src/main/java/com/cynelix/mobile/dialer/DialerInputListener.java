package com.cynelix.mobile.dialer;

import com.cynelix.mobile.dialer.widget.StreamListener;

final class DialerInputListener implements StreamListener {

    private final DialerActivity activity;

    DialerInputListener(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStreamStarted(String numberInput, int i) {
        // Each input change refilters the contacts list by the digits typed so far.
        activity.contactsList.setFilter(numberInput);
    }

    @Override
    public final void onStop() {
        // Stopping input places a voice call to the dialed number.
        activity.dialVoiceNumber();
    }
}
