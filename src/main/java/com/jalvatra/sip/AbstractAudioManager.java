/*
 * Base for the platform audio manager. Subclasses supply the tones, speaker, Bluetooth and echo
 * control. This class keeps the SipStack given at initialize and stops all three call tones on
 * release.
 */
package com.jalvatra.sip;

public abstract class AbstractAudioManager {
    /**
     * Null until initialize; getRegistration returns it as stored.
     */
    private SipStack registration;

    public abstract boolean isBluetoothAvailable();

    public abstract boolean isBluetoothConnected();

    public abstract void startRinging();

    public abstract void stopRinging();

    public abstract void startRingback();

    public abstract void stopRingback();

    public abstract void startDialing();

    public abstract void stopDialing();

    public abstract void playMessageTone();

    public abstract void setSpeakerOn(boolean on);

    public abstract boolean isSpeakerOn();

    public abstract void setBluetoothOn(boolean on);

    public abstract boolean isBluetoothOn();

    public abstract void setEchoCancellation(int control);

    public void initialize(SipStack registration) {
        this.registration = registration;
    }

    public void release() {
        // Each stop is called unconditionally, so each must cope with a tone that never started.
        stopRinging();
        stopRingback();
        stopDialing();
    }

    public SipStack getRegistration() {
        return registration;
    }
}
