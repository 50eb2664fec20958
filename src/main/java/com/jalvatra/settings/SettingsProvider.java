/*
 * Exposes typed getters for account credentials, the SIP server, port and transport, tunnel
 * endpoints, presence, call and messaging modes, and video bitrate, framerate and size, with the
 * video size returned as an IntRange. Alongside these reads, three methods take no arguments and
 * return nothing: they prepare network settings, prepare accounts and store settings.
 */
package com.jalvatra.settings;

/**
 * Read access to account, transport and media settings. Only the log sender e-mail has a setter.
 */
public interface SettingsProvider {
    String getUsername();

    String getTunnelLocalId();

    String getDisplayName();

    String getPassword();

    String getTunnelRemoteIp();

    int getVideoBitrate();

    String getAuthUserName();

    /**
     * 200 with echo cancellation on, 0 with it off.
     */
    int getEchoCancellation();

    String getSipServer();

    boolean isVibrationEnabled();

    boolean isKeyTonesEnabled();

    boolean isFirstRun();

    int getNatTraversal();

    boolean isTunnelEnabled();

    int getTunnelPort();

    int getMessageType();

    int getNativeCallMode();

    int getCallSecurityMode();

    boolean isNativeCallLog();

    String getPresenceStatus();

    boolean isServiceAutoStart();

    int getDtmfMode();

    String getLogSenderEmail();

    String getUserAgent();

    void setLogSenderEmail(String email);

    int getVideoFramerate();

    IntRange getVideoSize();

    int getTunnelRemotePort();

    String getOutboundProxy();

    String getVoiceNumber();

    int getTransport();

    int getPresence();

    int getSipPort();

    boolean isContactRewriteAllowed();

    void prepareNetworkSettings();

    void prepareAccounts();

    void storeSettings();
}
