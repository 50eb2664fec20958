/*
 * Wraps a Smack RosterEntry as an XmppRosterItem, reading the name and JID from the entry on each
 * call rather than copying them.
 */
package com.cynelix.mobile.service.xmpp.connection;

import com.cynelix.mobile.service.xmpp.XmppRosterItem;

import org.jivesoftware.smack.RosterEntry;

public final class RosterContact extends XmppRosterItem {
    private RosterEntry entry;

    public RosterContact(RosterEntry entry) {
        this.entry = entry;
    }
    @Override public final String getName() {
        return entry.getName();
    }
    @Override public final String getJid() {
        return entry.getUser();
    }
}
