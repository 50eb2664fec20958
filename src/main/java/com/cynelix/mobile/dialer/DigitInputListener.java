package com.cynelix.mobile.dialer;

import com.cynelix.mobile.dialer.widget.DialpadListener;
import com.jalvatra.sip.SipException;
import com.jalvatra.util.Logger;

/**
 * Sends keypad input as DTMF tones to the current call.
 */
final class DigitInputListener implements DialpadListener {

    private final CallingActivity activity;

    DigitInputListener(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNumberChanged(String number, int kind) {
        // Only kind 0 (a digit appended) sends a tone; other changes are ignored.
        if (kind == 0) {
            try {
                // Sends the last entered digit to the current call
                int len = number.length();
                // substring(len - 1, len) takes only the final character, so "123" sends "3". Send
                // failures are logged, not rethrown.
                activity.getCallsManager().sendDtmf(activity
                        .getCallsManager().getCurrentCall(), number.substring(len - 1, len));
            } catch (SipException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public final void onVoicemailRequested() {
    }
}
