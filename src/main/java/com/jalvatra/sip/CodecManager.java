package com.jalvatra.sip;

public abstract class CodecManager {
    private SipStack registration;

    public void initialize(SipStack registration) {
        this.registration = registration;
    }

    public void release() {
    }

    public abstract Codec[] getCodecs();

    public abstract void setCodecPriority(Codec codec);

    /** pushes the priority of every codec */
    public void updateCodecs() {
        for (Codec codec : getCodecs()) {
            setCodecPriority(codec);
        }
    }

    /** reads the codec settings and applies them */
    public void initCodecs() {
        updateCodecs();
    }

    public SipStack getRegistration() {
        return registration;
    }
}
