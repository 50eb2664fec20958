/*
 * Implements the app's call audio. Bluetooth, speaker and echo-cancellation control are forwarded
 * to the SIP service, incoming ringing and ringback each run on their own RingerThread, the
 * dialing tone loops in a MediaPlayer, and message tones play through RingtoneManager.
 * RingerThread reads the context, audio manager and vibrator fields directly. Each start method
 * does nothing while its thread or player already exists, and each stop method ends it and clears
 * the field so the next start builds a new one.
 */
package com.cynelix.mobile.sip;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;
import android.os.Vibrator;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.util.DeviceInfo;
import com.jalvatra.sip.AbstractAudioManager;
import com.jalvatra.sip.SipStack;
import com.jalvatra.util.Logger;

/**
 * Sip audio manager class
 */
public final class SipAudioManager extends AbstractAudioManager {
    SipAudioManager(Context ctx) {
        context = ctx;
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
    }

    protected Context context;
    protected AudioManager audioManager;
    protected RingerThread incomingRinger;
    protected RingerThread outgoingRinger;
    protected MediaPlayer dialingPlayer;
    protected Vibrator vibrator;

    @Override
    public final boolean isBluetoothAvailable() {
        // Both Bluetooth queries report false when the device lacks Bluetooth support or the
        // service call throws RemoteException.
        if (DeviceInfo.supportsBluetooth()) {
            try {
                return SipManager.getService().isBluetoothAvailable();
            } catch (RemoteException e) {
                Logger.debug(e);
            }
        }
        return false;
    }

    @Override
    public final boolean isBluetoothConnected() {
        if (DeviceInfo.supportsBluetooth()) {
            try {
                return SipManager.getService().isBluetoothConnected();
            } catch (RemoteException e) {
                Logger.debug(e);
            }
        }
        return false;
    }

    @Override
    public final void startRinging() {
        // The ringtone URI is read from settings at each start, so a changed ringtone applies to
        // the next incoming ring.
        if (incomingRinger == null) {
            Uri ringtone = VippieApplication.getSettings().getRingtoneUri();
            incomingRinger = new RingerThread(this, ringtone);
            incomingRinger.start();
        }
    }

    @Override
    public final void stopRinging() {
        if (incomingRinger != null) {
            // cancel only asks the thread to stop: it exits on its next 100 ms poll and then stops
            // the ringtone, so this method does not wait for it.
            incomingRinger.cancel();
            incomingRinger = null;
        }
    }

    @Override
    public synchronized final void startRingback() {
        if (outgoingRinger == null) {
            // A null URI makes the ringback thread vibrate without any ringtone.
            outgoingRinger = new RingerThread(this, null);
            outgoingRinger.start();
        }
    }

    @Override
    public synchronized final void stopRingback() {
        if (outgoingRinger != null) {
            outgoingRinger.cancel();
            outgoingRinger = null;
        }
    }

    @Override
    public synchronized final void startDialing() {
        Logger.debug("SipAudioManager - Start dialing");
        if (dialingPlayer == null) {
            dialingPlayer = new MediaPlayer();
            // The tone plays on the voice-call stream and loops a raw resource at 80% volume on
            // both channels.
            dialingPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

            try {
                AssetFileDescriptor afd = VippieApplication.getAppContext().getResources().openRawResourceFd(R.raw.dialing);
                dialingPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                // The descriptor can be closed once setDataSource has returned.
                afd.close();
                dialingPlayer.prepare();
                dialingPlayer.setVolume(0.8f, 0.8f);
            } catch (Exception e) {
                Logger.debug(e);
            }

            dialingPlayer.setLooping(true);
            dialingPlayer.start();
        }
    }

    @Override
    public synchronized final void stopDialing() {
        Logger.debug("SipAudioManager - Stop dialing");
        if (dialingPlayer != null) {
            try {
                // Stop comes before release, and the field is cleared so startDialing can create a
                // fresh player; any exception here is ignored.
                dialingPlayer.stop();
                dialingPlayer.release();
                dialingPlayer = null;
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public final void playMessageTone() {
        Uri ringtone;
        Ringtone audioFile;

        ringtone = VippieApplication.getSettings().getMessageRingtoneUri();

        // With no configured message ringtone nothing plays; the fallback below applies only to a
        // URI that cannot be resolved.
        if (ringtone != null) {
            audioFile = RingtoneManager.getRingtone(context, ringtone);

            if (audioFile == null) {
                // fallback to the default notification tone if not found
                audioFile = RingtoneManager.getRingtone(context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }

            if (audioFile != null) {
                audioFile.play();
            }
        }
    }

    @Override
    public final void setSpeakerOn(boolean active) {
        // Failures are logged and not thrown, as in setBluetoothOn and setEchoCancellation.
        try {
            SipManager.getService().setSpeakerOn(active);
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    @Override
    public final boolean isSpeakerOn() {
        // Reports false whenever the service call fails, so callers cannot tell "off" from
        // "unreachable"; isBluetoothOn behaves the same way.
        boolean ret = false;
        try {
            ret = SipManager.getService().isSpeakerOn();
        } catch (Exception ignore) {
        }
        return ret;
    }

    @Override
    public final void setBluetoothOn(boolean enabled) {
        try {
            SipManager.getService().setBluetoothOn(enabled);
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    @Override
    public final boolean isBluetoothOn() {
        boolean ret = false;
        try {
            ret = SipManager.getService().isBluetoothOn();
        } catch (Exception ignore) {
        }
        return ret;
    }

    @Override
    public final void setEchoCancellation(int control) {
        try {
            SipManager.getService().setEchoCancellation(control);
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    @Override
    public final void initialize(SipStack registration) {
        super.initialize(registration);
    }

    @Override
    public final void release() {
        super.release();
    }
}
