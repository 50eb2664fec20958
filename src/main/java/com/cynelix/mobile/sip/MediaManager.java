/*
 * Handles volume keys for a call: while started, each press first asks the SIP service to change
 * the call's playback volume and, when that does not succeed, steps the voice call stream instead.
 */
package com.cynelix.mobile.sip;

import android.content.Context;
import android.media.AudioManager;

import com.jalvatra.sip.MediaControl;
import com.jalvatra.util.Logger;

/**
 * Volume keys during a call: the call's playback volume in the service, else the voice call stream.
 */
final class MediaManager implements MediaControl {
    private final AudioManager audioManager;
    private boolean started;

    MediaManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public boolean volumeUp() {
        return adjust(true);
    }

    @Override
    public boolean volumeDown() {
        return adjust(false);
    }

    /**
     * Falls back to the voice call stream when not started, when no service is bound, when the
     * service returns false or when it throws; both paths return true, so the key press counts as
     * handled.
     */
    private boolean adjust(boolean up) {
        try {
            if (started && SipManager.getService() != null
                    && (up ? SipManager.getService().incVolume() : SipManager.getService().decVolume())) {
                return true;
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        return true;
    }
}
