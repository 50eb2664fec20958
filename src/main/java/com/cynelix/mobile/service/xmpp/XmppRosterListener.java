/*
 * Receives roster changes; the added and updated callbacks get the roster items passed to
 * XmppRoster, while removal gets the jid strings.
 */
package com.cynelix.mobile.service.xmpp;

import java.util.Collection;

public interface XmppRosterListener {    
    
    void onItemsAdded(XmppRoster roster, Collection jids);
    
    void onItemsUpdated(XmppRoster roster, Collection jids);
    
    void onItemsRemoved(Collection jids);
    
    void onPresenceChanged(XmppPresence xmppPresence);
}
