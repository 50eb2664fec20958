/*
 * Converts Smack presence packets into XmppPresence values that carry the app's numeric presence
 * codes.
 */
package com.cynelix.mobile.service.xmpp.connection;

import com.cynelix.mobile.service.xmpp.XmppPresence;

import org.jivesoftware.smack.packet.Presence;

/**
 * Smack presence to the app's codes, the inverse of AsmackConnection.setPresence.
 */
final class PresenceMapper {

	static XmppPresence toXmppPresence(Presence presence) {
		return new XmppPresence(presence.getFrom(), toType(presence), presence.getStatus());
	}

	/**
	 * Anything not available gives 0. Available gives 2 with no mode or a plain one, 3 for away, 4
	 * for chat, 5 for dnd and 6 for xa.
	 */
	static int toType(Presence presence) {
		if (presence.getType() != Presence.Type.available)
			return 0;
		Presence.Mode mode = presence.getMode();
		if (mode == null)
			return 2;
		switch (mode) {
		case away: return 3;
		case chat: return 4;
		case dnd: return 5;
		case xa: return 6;
		default: return 2;
		}
	}
}
