/*
 * Declares the SIP stack's contract: opening and closing it, registering and unregistering an
 * account, reporting registration state, exposing its managers for calls, codecs, audio, messages,
 * presence and media, and adding or removing SipStackListener instances.
 */
package com.jalvatra.sip;

/**
 * The SIP manager.
 */
public interface SipStack {
    void open() throws SipManagerException;

    void close();

    void register(SipAccountInfo info) throws SipManagerException;

    void unregister() throws SipManagerException;

    void updateRegistrationState(int code, String[] info);

    SipCallsManager getCallsManager();

    CodecManager getCodecManager();

    AbstractAudioManager getAudioManager();

    MessagesManager getMessagesManager();

    Registrar getRegistrar();

    PresenceManager getPresenceManager();

    MediaControl getMediaControl();

    SipConfig getConfig();

    VoicemailNotice getCurrentEvent();

    boolean isRegistered();

    boolean isRegistering();

    boolean isActive();

    int getStatusCode();

    SipAccountInfo getAccountInfo();

    void addListener(SipStackListener listener);

    void removeListener(SipStackListener listener);
}
