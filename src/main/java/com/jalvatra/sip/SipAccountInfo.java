package com.jalvatra.sip;

/**
 * Account handed to SipStack.register. The fields carry what registerSipProfile puts in
 * them: displayName the authentication user, domain the display name, registered the video flag.
 */
public class SipAccountInfo {
    public String username;
    public String password;
    public String proxy;
    public int port = 5060;
    public String displayName;
    public String domain;
    public String contactUri;
    public boolean registered;
}
