/*
 * Plays downlink audio on its own thread. run builds a mono 16-bit voice-call AudioTrack and then
 * drives playback through a Looper whose Handler posts PLAY to itself, so each PLAY pulls one
 * frame from player.sink, writes it and queues the next. Control messages from other threads share
 * that queue, so they interleave between frames. Before publishing the handler, startup checks
 * player.running under the player lock, and the track is released only after the Looper returns.
 */
package com.jalvatra.pjsipwrapper;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvatra.util.Logger;

/**
 * Plays what the sink gives on the voice call stream. Runs a Looper so that the player's handler
 * takes 3 stop, 4 set volume (dB in arg1), 5 volume up, 6 volume down between frames.
 */
final class PlayerThread extends Thread {
    /**
     * Message code for one frame; it differs from the control codes 3 to 6.
     */
    private static final int PLAY = 7;
    private final AudioPlayer player;
    private AudioTrack track;
    /**
     * Current gain in dB, which setVolume keeps in -30..0; it starts at 0.
     */
    private int volume;

    PlayerThread(AudioPlayer player) {
        super("PJSIPAudio player");
        this.player = player;
    }

    @Override
    public void run() {
        // Must run before the Handler is created, because the Handler binds to this thread's
        // Looper.
        Looper.prepare();
        short[] frame = new short[PJSIPAudio.FRAME_SIZE];
        try {
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, PJSIPAudio.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, player.bufferSize, AudioTrack.MODE_STREAM);
            track.play();
        } catch (Exception e) {
            Logger.error("PJSIPAudio player error: " + e);
            // Without a track the Looper never starts and player.handler is never set.
            return;
        }
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        // Drops the queued frame so no write follows the stop; the Looper keeps
                        // running.
                        removeMessages(PLAY);
                        track.stop();
                        break;
                    case 4:
                        setVolume(msg.arg1);
                        break;
                    case 5:
                        setVolume(volume + 3);
                        break;
                    case 6:
                        setVolume(volume - 3);
                        break;
                    case PLAY:
                        player.sink.consume(frame);
                        track.write(frame, 0, frame.length);
                        // The self-post keeps the frame loop going, and the blocking stream-mode
                        // write paces it.
                        sendEmptyMessage(PLAY);
                        break;
                    default:
                        break;
                }
            }
        };
        // Checking running and publishing the handler under the player lock makes the pair atomic
        // for other code that holds the same lock.
        synchronized (player) {
            if (player.running) {
                player.handler = handler;
                handler.sendEmptyMessage(PLAY);
            } else {
                // Quitting before loop() makes loop() return at once, so release still runs.
                Looper.myLooper().quit();
            }
        }
        Looper.loop();
        track.release();
    }

    private void setVolume(int dB) {
        // Clamps the value: volume up from 0 asks for 3 and stays 0, and -33 becomes -30.
        volume = Math.max(-30, Math.min(0, dB));
        // Converts dB to linear amplitude: -6 dB gives 10^(-0.3) ≈ 0.501, and -30 dB gives about
        // 0.0316.
        float gain = (float) Math.pow(10, volume / 20.0);
        track.setStereoVolume(gain, gain);
    }
}
