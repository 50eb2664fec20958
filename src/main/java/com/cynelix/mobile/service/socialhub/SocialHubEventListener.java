/*
 * Base class for XMPP event listeners, with an empty body for every event. Subclasses such as
 * SocialHubEventForwarder, ListRefreshListener and PresenceChangeListener override only the events
 * they handle, and anything not overridden is ignored.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.cynelix.mobile.service.xmpp.XmppVCard;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;

public class SocialHubEventListener {
    public void onStateChanged() {
    }

    public void onAccountPresenceChanged(XmppAccount account, int presence, String status) {
    }

    public void onRefresh() {
    }

    public void onPresenceChanged(XmppPresence xmppPresence) {
    }

    public void onVCardReceived(XmppAccount xmppAccount, XmppVCard xmppVCard) {
    }

    public void onContactsChanged() {
    }

    /**
     * Of the subclasses, only PresenceChangeListener and ListRefreshListener act on this.
     */
    public void onMessagesChanged() {
    }

    public void onAccountStateChanged(XmppAccount xmppAccount, ConnectionState state, XmppError error) {
    }

}
