/*
 * Holds the settings and state of one XMPP account and converts them to ContentValues for database
 * storage. Getters for string settings map null to an empty string, and equality, hashing and
 * toString build on those getters. createForAccountType produces a new account with defaults for
 * its type, to be completed with login and password through the setters.
 */
package com.cynelix.mobile.service.xmpp;

import android.content.ContentValues;

public final class XmppAccount {

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final String getHost() {
        return host != null ? host : "";
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final int getPort() {
        return port;
    }

    public final void setPort(final int port) {
        this.port = port;
    }

    /**
     * Private accessor called only by toString; the resource field is assigned only in
     * createForAccountType.
     */
    private String getResource() {
        return resource != null ? resource : "";
    }

    public final String getServiceName() {
        return serviceName != null ? serviceName : "";
    }

    public final void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public final String getLogin() {
        return login != null ? login : "";
    }

    public final void setLogin(final String login) {
        this.login = login;
    }

    public final String getPassword() {
        return password != null ? password : "";
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    /**
     * Sets a flag that takes no part in equality, hashing, toString or toContentValues.
     */
    public final void markRegistered() {
        registered = true;
    }

    public final int getPresence() {
        return presence;
    }

    public final void setPresence(int presence) {
        this.presence = presence;
    }

    public final String getPresenceText() {
        return presenceText != null ? presenceText : "";
    }

    public final void setPresenceText(String presenceText) {
        this.presenceText = presenceText;
    }

    public final String getJid() {
        return login != null && login.contains("@") ? login : String.format("%s@%s", new Object[] {
        login, host
        });
    }

    public final AccountType getAccountType() {
        return accountType;
    }

    public final void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final long getExpirationTime() {
        return expirationTime;
    }

    public final void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public final byte[] getAvatar() {
        return avatar;
    }

    public final void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final boolean isSslEnabled() {
        return sslEnabled;
    }

    public final void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    @Override
    public final String toString() {
        String resStr = !getResource().equals("") ? "/" + getResource() : "";
        String serviceStr = !getServiceName().equals("") ? " sn:" + getServiceName() : "";
        return String.format("%s@%s:%s%s%s", new Object[] {
        getLogin(), getHost(), port, resStr, serviceStr
        });
    }

    @Override
    public final int hashCode() {
        // Combines host, id, login and password, the same fields equals compares, so equal
        // accounts hash alike; the 64-bit id is folded to 32 bits by XOR of its two halves.
        int prime = 31;
        int result = 1;
        result = 31 * result + (getHost() == null ? 0 : getHost().hashCode());
        int i = (int) (id ^ id >>> 32);
        result = prime * result + i;
        result = prime * result + (getLogin() == null ? 0 : getLogin().hashCode());
        result = prime * result + (getPassword() == null ? 0 : getPassword().hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two accounts are equal when host, id, login and password all match as returned by the
        // getters, which map null to "", so an account with a null host equals one with an empty
        // host.
        boolean result = true;
        if (this != obj)
            if (obj == null)
                result = false;
            else if (getClass() != obj.getClass())
                result = false;
            else {
                XmppAccount other = (XmppAccount) obj;
                if (getHost() == null) {
                    if (other.getHost() != null)
                        return false;
                } else if (!getHost().equals(other.getHost()))
                    return false;
                if (id != other.id)
                    result = false;
                else {
                    if (getLogin() == null) {
                        if (other.getLogin() != null)
                            return false;
                    } else if (!getLogin().equals(other.getLogin()))
                        return false;
                    if (getPassword() == null) {
                        if (other.getPassword() != null)
                            return false;
                    } else if (!getPassword().equals(other.getPassword()))
                        return false;
                }
            }
        return result;
    }

    /**
     * Builds a storage row keyed by column name; id, resource and the registered flag are not
     * written. The account type is stored as its enum ordinal, so reordering AccountType constants
     * changes what stored rows mean, and a null type throws NullPointerException.
     */
    public final ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("account_type", Integer.valueOf(accountType.ordinal()));
        cv.put("login", getLogin());
        cv.put("passwd", getPassword());
        cv.put("host", getHost());
        cv.put("port", Integer.valueOf(port));
        cv.put("presence", Integer.valueOf(presence));
        cv.put("presence_text", getPresenceText());
        cv.put("service_name", getServiceName());
        cv.put("token", token);
        cv.put("expiration_time", Long.valueOf(expirationTime));
        cv.put("avatar", avatar);
        cv.put("name", name);
        cv.put("ssl_enabled", Integer.valueOf(sslEnabled ? 1 : 0));
        return cv;
    }

    /**
     * Creates an account with defaults for the given type: port 5222, presence 2 (shown with the
     * online icon by XmppPresence.getPresenceIcon), empty service name and resource
     * "mobileclient". Only GOOGLE enables SSL; types without a case keep a null host, which
     * getHost reports as "". A null type throws NullPointerException at the switch.
     */
    public static XmppAccount createForAccountType(AccountType type) {
        String host = null;
        boolean sslEnabled = false;
        switch (type) {
        case FACEBOOK:
            host = "facebook.com";
            break;

        case PREDEFINED:
            host = "xmpp.provider.example";
            break;

        case GOOGLE:
            host = "gmail.com";            
            sslEnabled = true;
            break;
        default:
            break;
        }

        XmppAccount account = new XmppAccount();
        account.setPresence(2);
        account.setAccountType(type);
        account.setHost(host);
        account.setPort(5222);
        account.setServiceName("");
        account.setSslEnabled(sslEnabled);
        account.resource = "mobileclient";
        return account;
    }

    private long id;
    private String host;
    private int port;
    private String resource;
    private String serviceName;
    private String login;
    private String password;
    private boolean registered;
    private int presence;
    private String presenceText;
    private String token;
    private long expirationTime;
    private AccountType accountType;
    private byte[] avatar;
    private String name;
    private boolean sslEnabled;
}
