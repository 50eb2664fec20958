/*
 * Callbacks from SocialHubProvider. onAccountsLoaded, onAccountAdded, onAccountRemoved and
 * onAccountUpdated come from worker tasks. The remaining methods are forwarded from XMPP events by
 * SocialHubEventForwarder. onAccountStateChanged arrives by both routes.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppVCard;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;

import java.util.List;

public interface SocialHubCallback {
    void onContactsChanged();

    void onAccountsLoaded(List accounts);

    void onAccountUpdated();

    /**
     * Called only after the XMPP manager reports success for the add.
     */
    void onAccountAdded(XmppAccount entity);

    void onAccountRemoved(XmppAccount entity);

    void onAccountStateChanged(XmppAccount entity, ConnectionState state, XmppError error);

    void onAccountPresenceChanged(XmppAccount entity, int presence, String status);

    void onVCardReceived(XmppAccount entity, XmppVCard vcard);
}
