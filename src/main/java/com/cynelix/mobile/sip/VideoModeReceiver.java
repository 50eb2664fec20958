/*
 * Forwards video-mode broadcasts to the matching PjSipCall. The call id and mode come from the
 * intent extras, the call is found through SipCallsManager and its video mode is updated. For an
 * unknown id the event is only logged.
 */
package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Logger;

/**
 * Video mode receiver
 */
final class VideoModeReceiver extends BroadcastReceiver {
    VideoModeReceiver(SipCallsManager sipCallsManager) {
        callsManager = sipCallsManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int callId = intent.getExtras().getInt("EXTRA_CALL_ID");
        int videoMode = intent.getExtras().getInt("EXTRA_VIDEO_MODE");
        Logger.info("SipCallsManager: VideoModeReceiver: call id=" + callId + " videoMode=" + videoMode);
        PjSipCall call = callsManager.findCallById(callId);
        if (call != null) {
            call.setVideoMode(videoMode);
        }
    }

    final SipCallsManager callsManager;
}
