/*
 * Manages the Java side of call audio for the native SIP layer. It fixes an 8 kHz mono 16-bit
 * format, sizes the record and play buffers once in the static initializer, and drives
 * AudioManager mode, mute, speaker and stream volume around a call. The private lifecycle is init
 * (buffers, player, AudioManager), then start (routing, recorder thread, player), then stop
 * (reverses routing), then close (drops the AudioManager). Captured frames go from sRecorder
 * through sendAudio to PJSIPWrapper.sendAudio. Playback uses an AudioPlayer built with a
 * NativeAudioSink. Per-model string lists switch device-specific behaviour.
 */
package com.jalvatra.pjsipwrapper;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.util.DeviceInfo;
import com.jalvatra.util.Logger;

public class PJSIPAudio {

    /**
     * A device counts as high-end only when its reported CPU mips is strictly greater than this
     * value. That makes yieldCurrentThread sleep longer and makes deviceSupportsHighSampleRate
     * return true.
     */
    private static final float HIGH_END_DEVICE_MIPS_THRESHOLD = 800.0f;

    /**
     * Set by init and nulled by close. start, stop, setMute on OpenSL, setSpeaker and
     * isSpeakerEnable all dereference it, so they must run between those two calls.
     */
    static AudioManager sAudioManager;

    static AudioRecord sRecorder;
    static short[] sRecordBuffer;
    static short[] sRecordNullBuffer;
    /**
     * When true, sendAudio transmits the zero-filled sRecordNullBuffer instead of the captured
     * samples.
     */
    static boolean sMute;

    /**
     * Fixed by init; start and stop read these flags to decide whether the recorder and the player
     * take part.
     */
    private static boolean sRecord;
    /**
     * Set by setSpeaker on workaround devices when the speaker state changes, exposed by
     * isResetRecordingScheduled and cleared by start.
     */
    static boolean sResetRecording;

    private static boolean sPlay;
    private static AudioPlayer sPlayer;

    static AudioSender sSender;

    /**
     * Cleared by stopRecorder; while it is true, initRecorder does not reallocate the buffers.
     */
    protected static boolean sRecording;

    /**
     * Ordered from highest to lowest rate; selectSafeSampleRate walks it backwards, so the lowest
     * supported rate wins.
     */
    private static final int[] SAMPLE_RATES =
            { 44100, 22050, 16000, 11025, 8000, };

    /**
     * Static fields initialize in textual order, so SAMPLE_RATE must come before MUL and
     * FRAME_SIZE, and all three are set before the static block below uses them. The rate is 8000,
     * which gives MUL 1 and FRAME_SIZE 160 samples.
     */
    static final int SAMPLE_RATE = selectBestSampleRate();
    private static final int MUL = SAMPLE_RATE / 8000;

    // 160 samples per 8 kHz of sample rate (20 ms)
    static final int FRAME_SIZE = 160 * MUL;

    // AEC tail length
    private static int sAECTail = 0;

    /**
     * devices on which OpenSL audio is not used
     */
    private static final String[] OPENSL_BLOCKED_DEVICES =  {
        "gt-i9000",
        "gt-p1000",
        "gt-p1010",
        "gt-i9100",
        "nexus s",
        "nexus s 4g",
        "sch-i510",
        "sch-i520",
        "adr6400l",
        "thunderbolt",
        "gt-p7510",
        "m18a"
    };

    /**
     * devices on which a high sample rate is not used
     */
    private static final String[] HIGH_SAMPLE_RATE_BLOCKED_DEVICES = {
    };

    /**
     * A listed model makes deviceSupportsHighSampleRate return true unless the model is also in
     * the blocked list.
     */
    private static final String[] HIGH_SAMPLE_RATE_DEVICES = {
        "gt-i9000",
        "gt-p1000",
        "nexus s",
        "nexus s 4g",
        "htc evo 3d",
        "pg86100",
        "gt-i9100",
        "sch-i510",
        "sch-i520",
        "adr6400l",
        "thunderbolt"
    };

    private static final String[] VOLUME_ADJUSTMENT_BLOCKED_DEVICES = {
        "gt-p1010",
        "gt-i9100",
        "sgh-t959v"
    };

    /**
     * This list is empty, so getPredefinedAudioMode can only match MODE_NORMAL_DEVICES.
     */
    private static final String[] MODE_IN_CALL_DEVICES = {
    };

    private static final String[] MODE_NORMAL_DEVICES = {
        "gt-s5360"
    };

    /**
     * Both sizes are in samples and equal once the static block ends. They drive buffer allocation
     * and the latency getters.
     */
    private static int sPlayBufferSize;
    private static int sRecordBufferSize;

    static {
        // Only logs which candidate rates the recorder accepts; the result does not change
        // SAMPLE_RATE.
        checkSupportedSampleRates();

        // get recommended buffer size
        int playBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // twice the recommended size, but at least five frames
        playBufSize *= 2;
        // A negative error code from getMinBufferSize stays negative after doubling and is
        // replaced here by 800, which is five frames.
        playBufSize = Math.max(playBufSize, FRAME_SIZE * 5);
        // Rounds up to a multiple of FRAME_SIZE. For example, 1400 has remainder 120 and becomes
        // 1440. The outer modulo keeps an exact multiple such as 1280 unchanged instead of adding
        // 160.
        playBufSize += (FRAME_SIZE - playBufSize % FRAME_SIZE) % FRAME_SIZE;

        sPlayBufferSize = playBufSize;

        // get recommended buffer size
        int recBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // twice the recommended size, but at least five frames
        recBufSize *= 2;
        recBufSize = Math.max(recBufSize, FRAME_SIZE * 5);
        // Rounded the same way, so both sizes are multiples of FRAME_SIZE before the larger one is
        // taken.
        recBufSize += (FRAME_SIZE - recBufSize % FRAME_SIZE) % FRAME_SIZE;

        sRecordBufferSize = recBufSize;

        // both buffers use the larger of the two sizes
        sRecordBufferSize = sPlayBufferSize = Math.max(sPlayBufferSize, sRecordBufferSize);
    }

    /**
     * Returns a fixed 8000 without probing the device.
     */
    private static int selectBestSampleRate() {
        return 8000;
    }

    /**
     * Returns the lowest entry of SAMPLE_RATES that the recorder accepts, checking 8000 first; if
     * none passes, it still returns 8000.
     */
    private static int selectSafeSampleRate() {
        for (int i = SAMPLE_RATES.length - 1; i >= 0; i--) {
            final int rate = SAMPLE_RATES[i];
            if (isSampleRateSupported(rate)) {
                Logger.debug(String.format("PJSIPAudio sampleRate %d looks OK", rate));
                return rate;
            }
        }

        return SAMPLE_RATES[SAMPLE_RATES.length - 1];
    }

    private static int getSampleRate() {
        Logger.trace("PJSIPAudio.getSampleRate sr = " + SAMPLE_RATE);
        return SAMPLE_RATE;
    }

    /**
     * Must run before start. It allocates the buffers and the player for the enabled directions,
     * then fetches the AudioManager that start and the routing methods use.
     */
    private static void init(boolean record, boolean play) {
        Logger.trace("PJSIPAudio.init() r=" + record + " p=" + play);
        logInfo();
        sRecord = record;
        sPlay = play;
        if (sRecord) {
            initRecorder();
        }
        if (sPlay) {
            initPlayer();
        }
        final Context appContext = VippieApplication.getAppContext();
        sAudioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    private static void logInfo() {
        Logger.warn(String.format("jniSoundSampleRate: %d", SAMPLE_RATE));
        Logger.warn(String.format("supportsOpenSL: %b openSLAllowed: %b", isOpenSL(), isOpenSLAllowed()));
        Logger.warn(String.format("highSampleRate: %b highSampleRateBlocked: %b",
                deviceSupportsHighSampleRate(), deviceHasBlockedHighSampleRate()));
        Logger.warn(String.format("mips: %f isHighEndDevice: %b", DeviceInfo.getCpuInfo().mips,
                isHighEndDevice()));
        Logger.warn(String.format("volumeAdjustment: %b", isVolumeAdjustmentNeeded()));
    }

    /**
     * After this runs, any call that needs sAudioManager throws NullPointerException until init
     * runs again.
     */
    private static void close() {
        Logger.trace("PJSIPAudio.close()");
        if (sRecord) {
        }
        if (sPlay) {
        }
        sAudioManager = null;
    }

    /**
     * Clears any pending recording reset and mutes music. It then forces the microphone and call
     * stream unmuted, the speaker off and the call volume to its maximum, logs the result, and
     * starts capture and playback for the directions chosen in init. The microphone unmute is
     * applied both before and after the mode change.
     */
    private static void start() {
        Logger.trace("PJSIPAudio.start()");
        sResetRecording = false;
        muteNonCallStreams();
        sAudioManager.setMicrophoneMute(false);
        setAudioMode();
        sAudioManager.setMicrophoneMute(false);
        sAudioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
        setMute(false);
        sAudioManager.setSpeakerphoneOn(false);

        final int maxVolume = sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        sAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);

        Logger.debug("PJSIPAudio Audio Manager settings before starting playing/recording...");
        logAudioManagerSettings();
        if (sRecord) {
            startRecorder();
        }
        if (sPlay) {
            startPlayer();
        }
    }

    private static void muteNonCallStreams(){
        sAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    private static void unmuteNonCallStreams(){
        sAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Picks the mode in priority order: a per-model override, then MODE_IN_COMMUNICATION, then
     * MODE_IN_CALL_NETWORK, both looked up by reflection, and finally MODE_IN_CALL. Workaround
     * devices stay in MODE_NORMAL instead of taking MODE_IN_CALL. A missing field makes a helper
     * throw RuntimeException, which is caught here so the next option is tried.
     */
    private static void setAudioMode() {
        int mode = AudioManager.MODE_NORMAL;
        boolean isModeSet = false;
        final int predefinedAudioMode = getPredefinedAudioMode();
        if (predefinedAudioMode >= 0) {
            mode = predefinedAudioMode;
            isModeSet = true;
        } else if (!isModeSet) {
            try {
                mode = getModeInCommunicationValue();
                isModeSet = true;
                Logger.debug("PJSIPAudio MODE_IN_COMMUNICATION present");
            } catch (Exception ex) {
                Logger.warn("Error while obtaining MODE_IN_COMMUNICATION: " + ex);
            }
        }

        if (!isModeSet) {
            try {
                mode = getModeInCallNetworkValue();
                isModeSet = true;
                Logger.debug("PJSIPAudio MODE_IN_CALL_NETWORK present");
            } catch (Exception ex) {
                Logger.warn("Error while obtaining MODE_IN_CALL_NETWORK: " + ex);
            }
        }

        if (!isModeSet) {
            if (!DeviceInfo.needsAudioWorkarounds()) {
                mode = AudioManager.MODE_IN_CALL;
            }
        }

        Logger.debug("PJSIPAudio setting audio mode to: " + mode);

        sAudioManager.setMode(mode);
    }

    /**
     * Returns -1 when the model is in neither list. MODE_IN_CALL_DEVICES is checked first, so a
     * model in both lists gets MODE_IN_CALL.
     */
    private static int getPredefinedAudioMode() {
        if (containsThisDevice(MODE_IN_CALL_DEVICES)) {
            return AudioManager.MODE_IN_CALL;
        } else if (containsThisDevice(MODE_NORMAL_DEVICES)) {
            return AudioManager.MODE_NORMAL;
        }

        return -1;
    }

    /**
     * A missing or unreadable field is logged and rethrown as RuntimeException for setAudioMode to
     * catch.
     */
    private static int getModeInCommunicationValue() {
        try {
            return AudioManager.class.getDeclaredField("MODE_IN_COMMUNICATION").getInt(AudioManager.class);
        } catch (Exception ex) {
            Logger.warn("PJSIPAudio MODE_IN_COMMUNICATION obtain error: " + ex);
            throw new RuntimeException(ex);
        }
    }

    private static int getAudioSource() {
        int audioSource = MediaRecorder.AudioSource.MIC;

        try {
            audioSource = MediaRecorder.AudioSource.class.getDeclaredField("VOICE_COMMUNICATION").getInt(MediaRecorder.AudioSource.class);
        } catch (Exception ex) {
            // VOICE_COMMUNICATION is looked up by reflection; MIC is used when it is missing
            Logger.debug("PJSIPAudio VOICE_COMMUNICATION feature are not present. Use default. Reason:" + ex.getMessage());
        }

        return audioSource;
    }

    private static int getModeInCallNetworkValue() {
        try {
            return AudioManager.class.getDeclaredField("MODE_IN_CALL_NETWORK").getInt(AudioManager.class);
        } catch (Exception ex) {
            Logger.warn("PJSIPAudio MODE_IN_CALL_NETWORK obtain error: " + ex);
            throw new RuntimeException(ex);
        }
    }

    private static void logAudioManagerSettings() {
        Logger.debug("PJSIPAudio audio mode: " + sAudioManager.getMode());
        Logger.debug("PJSIPAudio stream volume: " + sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        Logger.debug("PJSIPAudio stream max volume: " + sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        Logger.debug("PJSIPAudio mic mute: " + sAudioManager.isMicrophoneMute());
        Logger.debug("PJSIPAudio speakerphone on: " + sAudioManager.isSpeakerphoneOn());
        Logger.debug("PJSIPAudio wiredheadset on: " + sAudioManager.isWiredHeadsetOn());
    }

    /**
     * Reverses start: it ends capture and playback, turns the speaker off, clears mute, returns to
     * MODE_NORMAL and unmutes music. The AudioManager is kept; close releases it.
     */
    private static void stop() {
        Logger.trace("PJSIPAudio.stop()");
        if (sRecord) {
            stopRecorder();
        }
        if (sPlay) {
            stopPlayer();
        }
        setSpeaker(false);
        setMute(false);
        sAudioManager.setMode(AudioManager.MODE_NORMAL);
        unmuteNonCallStreams();
    }

    /**
     * Skips allocation while sRecording is true. sRecordNullBuffer is one frame of zeros that
     * stands in for captured audio while muted.
     */
    private static void initRecorder() {
        if (isRecording()) {
            Logger.error("PJSIPAudio: initPlayer(): Already inited");
        } else {
            Logger.debug(String.format("Recorder buffer size: %d", sRecordBufferSize));

            sRecordBuffer = new short[sRecordBufferSize];
            sRecordNullBuffer = new short[FRAME_SIZE];
        }
    }

    /**
     * Creates one AudioPlayer per init; stopPlayer nulls sPlayer, so the next init builds a fresh
     * one.
     */
    private static void initPlayer() {
        if (sPlayer != null) {
            Logger.error("PJSIPAudio: initPlayer(): Already inited");
        } else {
            Logger.debug(String.format("Player buffer size: %d", sPlayBufferSize));

            sPlayer = new AudioPlayer(sPlayBufferSize, new NativeAudioSink());
        }
    }

    /**
     * Builds a mono 16-bit recorder at SAMPLE_RATE that prefers the voice-communication source.
     * The shared record size is passed as the buffer-size argument.
     */
    static AudioRecord createRecorder() {
        Logger.info("Creating recorder - buffer size: " + sRecordBufferSize);
        return new AudioRecord(getAudioSource(),
                SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                sRecordBufferSize);
    }

    private static void checkSupportedSampleRates() {
        for (int r : SAMPLE_RATES) {
            Logger.debug(String.format("Sample rate: %d Hz : %b", r, isSampleRateSupported(r)));
        }
    }

    /**
     * getMinBufferSize returns a negative error code for parameters the device rejects, so only a
     * positive size counts as support.
     */
    private static boolean isSampleRateSupported(int rate) {
        final int recordBufSize = AudioRecord.getMinBufferSize(
                rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        return recordBufSize > 0;
    }

    private static void setRecording(boolean rec) {
        sRecording = rec;
    }

    private static boolean isRecording() {
        return sRecording;
    }

    private static void setResetRecording(boolean reset) {
        sResetRecording = reset;
    }

    static boolean isResetRecordingScheduled() {
        return sResetRecording;
    }

    private static void startRecorder() {
        new RecorderThread().start();
    }

    private static void startPlayer() {
        if (sPlayer != null) {
            sPlayer.start();
        }
    }

    /**
     * Sleeps 10 ms on high-end devices and 1 ms otherwise; an interrupt only ends the sleep early
     * and is discarded.
     */
    static void yieldCurrentThread() {
        try {
            Thread.sleep(getDefaultThreadSleepTime());
        } catch (InterruptedException ignored) {
        }
    }

    private static int getDefaultThreadSleepTime() {
        return isHighEndDevice() ? 10: 1;
    }

    /**
     * Only clears the flag; the recorder object itself is not touched here.
     */
    private static void stopRecorder() {
        setRecording(false);
    }

    /**
     * Nulls sPlayer in every case, so the volume methods return false afterwards.
     */
    private static void stopPlayer() {
        if (sPlayer != null) {
            sPlayer.stop();
        }
        sPlayer = null;
    }

    private static void closeRecorder() {

    }

    private static void closePlayer() {

    }

    /**
     * Reads one frame into the start of sRecordBuffer and always passes FRAME_SIZE samples on. A
     * short read is only logged, so the unread tail keeps samples from an earlier read. sRecorder
     * must already exist.
     */
    static void sendAudio() {
        int readSize = sRecorder.read(sRecordBuffer, 0, FRAME_SIZE);
        if (readSize != FRAME_SIZE) {
            Logger.warn("PJSIPAudio: read size != FRAME_SIZE");
        }

        if (sMute) {
            PJSIPWrapper.sendAudio(sRecordNullBuffer, FRAME_SIZE);
        } else {
            if (DeviceInfo.needsAudioWorkarounds()) {
                for (int i = 0; i < FRAME_SIZE; ++i) { // scale samples down by a factor of four
                    // The arithmetic shift rounds toward negative infinity: 1000 becomes 250 and
                    // -3 becomes -1, which is about 12 dB quieter.
                    sRecordBuffer[i] = (short) (sRecordBuffer[i] >> 2);
                }
            }

            PJSIPWrapper.sendAudio(sRecordBuffer, FRAME_SIZE);
        }
    }

    /**
     * These calls forward to the player. They return false when no player exists or when the
     * player has no handler yet.
     */
    public static boolean setVolume(int dB) {
        if (sPlayer != null) {
            return sPlayer.setVolume(dB);
        }
        return false;
    }

    public static boolean incVolume() {
        if (sPlayer != null) {
            return sPlayer.increaseVolume();
        }
        return false;
    }

    public static boolean decVolume() {
        if (sPlayer != null) {
            return sPlayer.decreaseVolume();
        }
        return false;
    }

    /**
     * sMute drives the zero-frame substitution in sendAudio; on OpenSL devices the system
     * microphone mute is set as well.
     */
    public static void setMute(boolean mute) {
        sMute = mute;
        if (isOpenSL()) {
            sAudioManager.setMicrophoneMute(mute);
        }
    }

    public static boolean isMuted() {
        return sMute;
    }

    /**
     * Acts only when the requested state differs from the current one. On workaround devices it
     * also schedules a recording reset, which stays pending until start clears it.
     */
    public static void setSpeaker(boolean speaker) {
        final boolean currentSpeakerMode = sAudioManager.isSpeakerphoneOn();
        Logger.debug(String.format("PJSIPAudio enabling speaker: %b currentlyEnabled: %b", speaker, currentSpeakerMode));

        if (speaker != currentSpeakerMode) {
            if (DeviceInfo.needsAudioWorkarounds()) {
                sAudioManager.setSpeakerphoneOn(speaker);
                setResetRecording(true);
            } else {
                sAudioManager.setSpeakerphoneOn(speaker);
            }
        } else {
            Logger.warn("PJSIPAudio speaker already in this state");
        }
    }

    public static boolean isSpeakerEnable() {
        return sAudioManager.isSpeakerphoneOn();
    }

    public static void setBluetoothEnable(boolean blEnable) {
    }

    /**
     * Stores the tail and forwards it to the native layer with 0 as the second argument.
     */
    public static void setAEC(int tail) {
        sAECTail = tail;
        PJSIPWrapper.setAEC(tail, 0);
    }

    /**
     * True only on API level 9 or later and when the model is not in OPENSL_BLOCKED_DEVICES.
     */
    public static boolean isOpenSL() {
        return DeviceInfo.getApiLevel() >= 9 && isOpenSLAllowed();
    }

    public static boolean isVolumeAdjustmentNeeded() {
        return false;
    }

    /**
     * Converts the buffer size in samples to milliseconds using integer division: 1280 samples at
     * 8000 Hz gives 160 ms. getRecLatency does the same for the record buffer.
     */
    public static int getPlayLatency() {
        int latency = (sPlayBufferSize * 1000) / SAMPLE_RATE;
        Logger.info("PJSIPAudio: play latency=" + latency);
        return latency;
    }

    public static int getRecLatency() {
        int latency = (sRecordBufferSize * 1000) / SAMPLE_RATE;
        Logger.info("PJSIPAudio: rec latency=" + latency);
        return latency;
    }

    public static boolean isOpenSLAllowed() {
        return !containsThisDevice(OPENSL_BLOCKED_DEVICES);
    }

    public static boolean deviceHasBlockedHighSampleRate() {
        return containsThisDevice(HIGH_SAMPLE_RATE_BLOCKED_DEVICES);
    }

    /**
     * The blocked list is checked first and wins. Otherwise a listed model or a high-end CPU gives
     * true.
     */
    public static boolean deviceSupportsHighSampleRate() {
        boolean supportsHighSampleRate;
        if (containsThisDevice(HIGH_SAMPLE_RATE_BLOCKED_DEVICES)) {
            supportsHighSampleRate = false;
        } else {
            supportsHighSampleRate = containsThisDevice(HIGH_SAMPLE_RATE_DEVICES);

            if (isHighEndDevice()) {
                supportsHighSampleRate = true;
            }
        }

        return supportsHighSampleRate;
    }

    public static boolean isHighEndDevice() {
        return DeviceInfo.getCpuInfo().mips > HIGH_END_DEVICE_MIPS_THRESHOLD;
    }

    /**
     * Does a substring match against the lower-cased Build.MODEL, so an entry also matches longer
     * names: "gt-i9100" matches the model "GT-I9100G". An empty list never matches.
     */
    private static boolean containsThisDevice(String[] devices) {
        boolean foundDevice = false;

        String deviceModel = Build.MODEL.toLowerCase();

        for (String currentDevice : devices) {
            if (deviceModel.contains(currentDevice)) {
                foundDevice = true;
                break;
            }
        }

        return foundDevice;
    }
}
