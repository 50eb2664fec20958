/*
 * Relays media-state broadcasts to the matching PjSipCall: the call id and media state come from
 * the intent extras, the call is found through SipCallsManager, its media state is set, and the
 * value is logged by name.
 */
package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Logger;

/**
 * Media state receiver
 */
final class MediaStateReceiver extends BroadcastReceiver {
    MediaStateReceiver(SipCallsManager sipCallsManager) {
        callsManager = sipCallsManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int callId = intent.getExtras().getInt("EXTRA_CALL_ID");
        int state = intent.getExtras().getInt("EXTRA_MEDIA_STATE");

        // Unknown call ids are ignored without any log line, unlike in the call-state receiver,
        // which logs them as errors.
        PjSipCall call = callsManager.findCallById(callId);
        if (call != null) {
            call.setMediaState(state);

            // The switch only picks the log text: values 0 to 3 are logged as info, 4 as a
            // warning, and any other value is stored on the call without logging.
            switch (state) {
                case 0:
                    Logger.info("MediaStateReceiver: call id=" + callId + " NONE");
                    break;
                case 1:
                    Logger.info("MediaStateReceiver: call id=" + callId + " ACTIVE");
                    break;
                case 2:
                    Logger.info("MediaStateReceiver: call id=" + callId + " LOCAL_HOLD");
                    break;
                case 3:
                    Logger.info("MediaStateReceiver: call id=" + callId + " REMOTE_HOLD");
                    break;
                case 4:
                    Logger.warn("MediaStateReceiver: call id=" + callId + " ERROR");
                    break;
                default:
                    break;
            }
        }
    }

    final SipCallsManager callsManager;
}
