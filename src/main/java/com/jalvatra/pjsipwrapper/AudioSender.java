package com.jalvatra.pjsipwrapper;

/**
 * Type of PJSIPAudio.sSender; the recorder thread sends the frames itself.
 */
final class AudioSender {
}
