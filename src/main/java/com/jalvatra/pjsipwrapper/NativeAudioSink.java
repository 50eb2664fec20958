/*
 * Passes each whole buffer to PJSIPWrapper.receiveAudio and returns its length.
 */
package com.jalvatra.pjsipwrapper;

final class NativeAudioSink implements AudioSink {
    @Override
    public int consume(short[] data) {
        PJSIPWrapper.receiveAudio(data, data.length);
        return data.length;
    }
}
