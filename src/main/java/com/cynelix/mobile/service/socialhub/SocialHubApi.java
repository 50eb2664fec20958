package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppPresence;

/**
 * In SocialHubProvider every call except setListener and getAccountCount returns before the work is
 * done. Results arrive through SocialHubCallback.
 */
public interface SocialHubApi {
    void setListener(SocialHubCallback listener);

    int getAccountCount();

    void loadAccounts();

    void loadAccountState(XmppAccount entity);

    void addAccount(XmppAccount entity);

    void removeAccount(XmppAccount entity);

    void updateAccount(XmppAccount entity);

    void setPresence(XmppAccount entity, XmppPresence presence);

    void subscribeContact(XmppAccount entity, XmppContact contact);

    void shutdown();
}
