/*
 * Runs one ringing session on its own thread. It starts the ringtone, then polls the ringer mode
 * every 100 ms, pulsing the vibrator unless the mode is silent and replaying the ringtone when the
 * mode turns back to normal. The context, audio manager and vibrator come from the owning
 * SipAudioManager. The thread ends after cancel() clears the volatile running flag, and it stops
 * the ringtone on the way out.
 */
package com.cynelix.mobile.sip;

import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.jalvatra.util.Logger;

final class RingerThread extends Thread {
    public RingerThread(SipAudioManager manager, Uri ringtone) {
        super();
        this.manager = manager;
        ringtoneUri = ringtone;
        vibrate = true;
        running = true;
    }

    public final void cancel() {
        running = false;
    }

    @Override
    public final void run() {
        int mode;
        int newMode;
        if (ringtoneUri != null) {
            // An unresolvable URI falls back to the default ringtone; a null URI, as used for
            // ringback, skips sound and leaves only vibration.
            ringtone = RingtoneManager.getRingtone(manager.context, ringtoneUri);
            if (ringtone == null) {
                ringtone = RingtoneManager.getRingtone(manager.context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            }
        }
        mode = manager.audioManager.getRingerMode();
        if (ringtone != null) {
            ringtone.play();
        }
        while (running) {
            try {
                // vibration cycle counter, ticks every 100 ms
                int i = -1;
                while (running) {
                    newMode = manager.audioManager.getRingerMode();
                    try {
                        Thread.sleep(100);
                        if (vibrate && newMode != AudioManager.RINGER_MODE_SILENT) {
                            i++;
                            // Pattern: a 300 ms pulse on the first tick and another six ticks
                            // later; at tick 18 the counter resets to -1, so the cycle repeats
                            // about every 19 ticks, roughly 1.9 s.
                            if (i == 0) {
                                manager.vibrator.vibrate(300);
                            } else if (i == 6) {
                                manager.vibrator.vibrate(300);
                            } else if (i == 18) {
                                i = -1;
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt does not end the loop; only cancel() does.
                        e.printStackTrace();
                    }
                    if (ringtone != null && mode != newMode) {
                        if (newMode == AudioManager.RINGER_MODE_NORMAL) {
                            ringtone.play();
                        }
                        mode = newMode;
                    }
                }
            } catch (IllegalStateException e) {
                Logger.debug(e);
            }
        }
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    private volatile boolean running = false;
    private Uri ringtoneUri = null;
    private boolean vibrate = false;
    private Ringtone ringtone = null;
    final SipAudioManager manager;
}
