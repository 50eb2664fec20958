/*
 * Watches presence packets on the connection and forwards only subscription requests, with the
 * sender's address, to the owning client's onSubscriptionRequest listener.
 */
package com.cynelix.mobile.service.xmpp.connection;

import com.cynelix.mobile.util.StringUtil;
import com.jalvatra.util.Logger;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

final class PresenceListener implements PacketListener {
    final AsmackConnection owner;
    
    PresenceListener(AsmackConnection owner)
    {
        this.owner = owner;
    }

    public static PacketFilter subscriptionFilter(){
        // Accepts every presence type, which makes the cast in processPacket hold; processPacket
        // then does the narrowing to subscribe.
        return new PacketTypeFilter(Presence.class);
    }
    
    @Override public final void processPacket(Packet packet) {
        Presence presence = (Presence) packet;
        if (presence.getType() == Presence.Type.subscribe){
            String user = presence.getFrom();
            // A subscribe request that has no sender is ignored.
            if(StringUtil.isEmpty(user)) return;
            Logger.debug(String.format("XMPP asmack - subscription request arrived from: %s", user));
            owner.listeners.onSubscriptionRequest(owner, user);
        }
    }
}
