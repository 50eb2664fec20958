package com.jalvatra.sip;

/**
 * Account handed to SipStack.register. Each field holds the setting of its name, as
 * registerSipProfile reads it; SipManager passes allowContactRewrite on as the video flag.
 */
public class SipAccountInfo {
    public String username;
    public String password;
    public String proxy;
    public int port = 5060;
    public String authUser;
    public String displayName;
    public String outboundProxy;
    public boolean allowContactRewrite;
}
