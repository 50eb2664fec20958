/*
 * A roster view built over a Smack Roster. The constructor attaches a RosterChangeListener so that
 * later roster events update this list, and createPresence reads presence from the same roster.
 */
package com.cynelix.mobile.service.xmpp.connection;

import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.cynelix.mobile.service.xmpp.XmppRoster;
import com.cynelix.mobile.service.xmpp.XmppRosterItem;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

public final class RosterContacts extends XmppRoster {
    Roster roster;
    private final RosterListener rosterListener = new RosterChangeListener(this);

    public RosterContacts(Roster roster) {
        this.roster = roster;
        roster.addRosterListener(rosterListener);
    }

    /**
     * Redeclared here so that AsmackConnection, which is in this package, can call addItem while
     * filling the roster.
     */
    @Override protected final void addItem(XmppRosterItem item) {
        super.addItem(item);
    }

    @Override public final XmppPresence createPresence(String jid){
        Presence xmppPresence = roster.getPresence(jid);
        // When the roster holds no presence for the JID, the result is code -1 with an empty
        // status.
        int presence = -1;
        String status ="";
        if (xmppPresence != null)
        {
            presence = PresenceMapper.toType(xmppPresence);
            status = xmppPresence.getStatus();
        }
        return new XmppPresence(jid, presence, status);
    }
}
