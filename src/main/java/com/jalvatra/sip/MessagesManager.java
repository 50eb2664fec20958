/*
 * Base for SIP MESSAGE handling. It keeps the SipStack given at initialize, plays the message tone
 * on receipt, and passes sent messages to onMessageSent.
 */
package com.jalvatra.sip;

/**
 * SIP MESSAGE sending and receiving.
 */
public abstract class MessagesManager {
    private SipStack registration;

    public boolean sendMessage(SipMessage message, long timestamp) {
        // The base only reports the message as sent and always returns true.
        onMessageSent(message, timestamp);
        return true;
    }

    protected void onMessageReceived(SipMessage message) {
        // The tone is skipped before initialize or when there is no audio manager.
        AbstractAudioManager audio = registration != null ? registration.getAudioManager() : null;
        if (audio != null) {
            audio.playMessageTone();
        }
    }

    protected void onMessageSent(SipMessage message, long timestamp) {
    }

    protected void initialize(SipStack registration) {
        this.registration = registration;
    }

    protected void release() {
    }

    public SipStack getRegistration() {
        return registration;
    }
}
