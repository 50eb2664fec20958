package com.jalvatra.sip;

/**
 * Keeps the registration going and carries the voicemail (MWI) notices.
 */
public interface Registrar {
    /** start */
    void initialize(SipStack manager);

    /** stop */
    void release();

    /** registers the account that the settings hold, unless registered or registering */
    void start();

    void addListener(VoicemailListener listener);

    void removeListener(VoicemailListener listener);

    VoicemailNotice getCurrentEvent();
}
