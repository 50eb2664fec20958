package com.jalvatra.pjsipwrapper;

import android.media.AudioRecord;

import com.jalvatra.util.Logger;

/**
 * Reads the microphone frame by frame and hands each frame to the native layer while recording;
 * the recorder is created anew when a reset is scheduled (speaker switch on some devices).
 */
final class RecorderThread extends Thread {
    RecorderThread() {
        super("PJSIPAudio recorder");
    }

    @Override
    public void run() {
        PJSIPAudio.sRecording = true;
        try {
            while (PJSIPAudio.sRecording) {
                AudioRecord recorder = PJSIPAudio.createRecorder();
                PJSIPAudio.sRecorder = recorder;
                recorder.startRecording();
                while (PJSIPAudio.sRecording && !PJSIPAudio.isResetRecordingScheduled()) {
                    PJSIPAudio.sendAudio();
                    PJSIPAudio.yieldCurrentThread();
                }
                recorder.stop();
                recorder.release();
                PJSIPAudio.sResetRecording = false;
            }
        } catch (Exception e) {
            Logger.error("PJSIPAudio recorder error: " + e);
        }
        PJSIPAudio.sRecorder = null;
    }
}
