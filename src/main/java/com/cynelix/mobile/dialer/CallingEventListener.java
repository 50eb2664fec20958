/*
 * Relays call events to the calling screen: a call to show goes to the held activity instance,
 * while the end of a call goes to a static method of that activity class.
 */
package com.cynelix.mobile.dialer;

import com.cynelix.mobile.dialer.widget.CallListener;
import com.jalvatra.sip.Call;

final class CallingEventListener implements CallListener {

    private final CallingActivity activity;

    CallingEventListener(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void showCall(Call call) {
        activity.showCall(call);
    }

    @Override
    public final void onCallEnded() {
        CallingActivity.handleCallEnded();
    }
}
