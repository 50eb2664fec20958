package com.jalvatra.settings;

/**
 * Read access to account, transport and media settings. Only the user agent has a setter.
 */
public interface SettingsProvider {
    String getUsername();

    String getAuthName();

    String getDomain();

    String getPassword();

    String getServerHost();

    int getVideoBitrate();

    String getDisplayName();

    /**
     * Ids are those named by TransportNames: 0 UDP, 1 TCP, 2 TLS.
     */
    int getTransport();

    String getProxy();

    boolean isAutoRegister();

    boolean isEncrypted();

    boolean isFirstRun();

    int getNatTraversal();

    boolean isDtmfInband();

    int getSessionTimeout();

    int getMessageType();

    int getNativeCallMode();

    int getCallSecurityMode();

    boolean isNativeCallLog();

    String getStunServer();

    boolean isServiceAutoStart();

    int getDtmfMode();

    String getLogSenderEmail();

    String getUserAgent();

    void setUserAgent(String userAgent);

    int getVideoFramerate();

    IntRange getVideoSize();

    int getRtpPortBase();

    String getContactUri();

    String getRealm();

    int getExpiry();

    int getQValue();

    int getSipPort();

    boolean isRegistered();

    void prepareNetworkSettings();

    void prepareAccounts();

    void storeSettings();
}
