package com.cynelix.mobile.dialer;

import com.cynelix.mobile.dialer.widget.StreamListener;
import com.jalvatra.sip.SipException;
import com.jalvatra.util.Logger;

/**
 * Sends keypad input as DTMF tones to the current call.
 */
final class DigitInputListener implements StreamListener {

    private final CallingActivity activity;

    DigitInputListener(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStreamStarted(String in, int i) {
        // Only a stream value of 0 sends a tone; other values are ignored.
        if (i == 0) {
            try {
                // Sends the last entered digit to the current call
                int len = in.length();
                // substring(len - 1, len) takes only the final character, so "123" sends "3". Send
                // failures are logged, not rethrown.
                activity.getCallsManager().sendDtmf(activity
                        .getCallsManager().getCurrentCall(), in.substring(len - 1, len));
            } catch (SipException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public final void onStop() {
    }
}
