/*
 * Relays call-state broadcasts to the matching PjSipCall. Each intent carries a call id, a state,
 * a status code and status text. The call is looked up through the shared SipCallsManager, and the
 * raw state is handed to setCallState, which stores it and maps it to the generic call state.
 */
package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Logger;

/**
 * Call state receiver
 */
final class CallStateReceiver extends BroadcastReceiver {
    CallStateReceiver(SipCallsManager sipCallsManager) {
        callsManager = sipCallsManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int callId = intent.getExtras().getInt("EXTRA_CALL_ID");
        int state = intent.getExtras().getInt("EXTRA_CALLSTATE");
        int status = intent.getExtras().getInt("EXTRA_STATUS");
        String statusInfo = intent.getExtras().getString("EXTRA_STATUS_INFO");

        Logger.verbose("SipCallsManager: CallstateReceiver: id=" + callId + " state=" + state +
                " status=" + status + " " + statusInfo);

        // An id with no tracked call is only logged as an error, and its state is dropped.
        PjSipCall call = callsManager.findCallById(callId);
        if (call != null) {
            call.setCallState(state);
        } else {
            Logger.error("SipCallsManager: CallstateReceiver: call id=" + callId + " does NOT exist");
        }
    }

    final SipCallsManager callsManager;
}
