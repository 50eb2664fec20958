/*
 * Marks a call as having a pending video PFU request when the service broadcasts one for its id;
 * PjSipCall then reports it once through isVideoPfuRequested. Unknown ids are ignored.
 */
package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Logger;

/**
 * Video PFU request receiver
 */
final class VideoPfuRequestReceiver extends BroadcastReceiver {
    VideoPfuRequestReceiver(SipCallsManager sipCallsManager) {
        callsManager = sipCallsManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int callId = intent.getExtras().getInt("EXTRA_CALL_ID");
        Logger.info("SipCallsManager: mVideoPfuRequestReceiver: call id=" + callId);
        PjSipCall call = callsManager.findCallById(callId);
        if (call != null) {
            call.requestVideoPfu();
        }
    }

    final SipCallsManager callsManager;
}
