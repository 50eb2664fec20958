package com.jalvatra.sip;

/**
 * Events of the SIP manager: opened, ready (service bound), closed, registration started and
 * registration result (code, previous code, info).
 */
public interface SipStackListener {
    void onOpen(SipStack stack);

    void onReady();

    void onClose();

    void onRegistrationStarted();

    void onRegistrationResult(int code, int previousCode, String[] info);
}
