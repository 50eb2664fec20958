/*
 * Forwards registration-state broadcasts to SipManager: the integer state and the string-array
 * info from the intent extras are passed unchanged to updateRegistrationState.
 */
package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registration state receiver
 */
final class RegistrationReceiver extends BroadcastReceiver {
    RegistrationReceiver(SipManager sipManager) {
        manager = sipManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int state = intent.getExtras().getInt("EXTRA_REGSTATE");
        String[] message = intent.getExtras().getStringArray("EXTRA_REGSTATE_INFO");
        manager.updateRegistrationState(state, message);
    }

    final SipManager manager;
}
