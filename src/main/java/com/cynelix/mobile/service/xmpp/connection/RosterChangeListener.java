/*
 * Keeps a RosterContacts list in step with Smack roster events. Added and updated JIDs are looked
 * up in the live roster and wrapped as RosterContact items. Deleted JIDs are passed straight to
 * removeItems. Presence changes are mapped through PresenceMapper and compared with the roster's
 * current presence before anyone is notified.
 */
package com.cynelix.mobile.service.xmpp.connection;

import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.cynelix.mobile.service.xmpp.XmppRosterItem;
import com.jalvatra.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

final class RosterChangeListener implements RosterListener {
    final RosterContacts owner;
    
    RosterChangeListener(RosterContacts owner)
    {
        this.owner = owner;
    }

    @Override public final void entriesAdded(Collection items) {
        Logger.debug(String.format("XMPP asmack roster - entries added: %d", items.size()));

        // Smack hands over the changed JIDs as strings, and each is resolved to its current
        // RosterEntry so that the wrapper reads the live name and address.
        Collection<XmppRosterItem> rosterItems = new ArrayList<XmppRosterItem>(items.size());
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            String jid = (String) iterator.next();
            RosterEntry rosterEntry = owner.roster.getEntry(jid);
            rosterItems.add(new RosterContact(rosterEntry));
        }

        owner.addItems(rosterItems);
    }

    @Override public final void entriesDeleted(Collection items) {
        Logger.debug(String.format("XMPP asmack roster - entries deleted: %d", items.size()));
        // Removal works from the JID strings themselves, with no roster lookup.
        owner.removeItems(items);
    }

    @Override public final void entriesUpdated(Collection items) {
        Logger.debug(String.format("XMPP asmack roster - entries updated: %d", items.size()));
        
        // Built the same way as in entriesAdded, but the result goes to updateItems.
        Collection<XmppRosterItem> rosterItems = new ArrayList<XmppRosterItem>(items.size());
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            String jid = (String) iterator.next();
            RosterEntry rosterEntry = owner.roster.getEntry(jid);
            rosterItems.add(new RosterContact(rosterEntry));
        }
        owner.updateItems(rosterItems);
    }

    @Override public final void presenceChanged(Presence xmppPresence) {
        String user = xmppPresence.getFrom();
        Logger.debug(String.format("XMPP asmack roster - presence changed jid: %s presence: %s(%s) status: %s", user, xmppPresence.getType(), xmppPresence.getMode(), xmppPresence.getStatus()));
        // Maps both the incoming packet and the roster's current presence for that user, then
        // calls notifyPresenceChanged with the roster's mapped value only when the two results
        // compare unequal with !=.
        Presence currentPresence = owner.roster.getPresence(user);
        XmppPresence newPresence = PresenceMapper.toXmppPresence(xmppPresence);
        XmppPresence curPresence = PresenceMapper.toXmppPresence(currentPresence);
        if (newPresence != curPresence)
        	owner.notifyPresenceChanged(curPresence);
    }
}
