/*
 * Holds the photo hash from a presence's avatar update and writes it back as XML.
 */
package com.cynelix.mobile.service.xmpp.connection;

import org.jivesoftware.smack.packet.PacketExtension;

/** The vcard-temp:x:update element of a presence: the avatar's SHA-1. */
final class VCardUpdateExtension implements PacketExtension {
	private final String hash;

	VCardUpdateExtension(String hash) {
		this.hash = hash;
	}

	final String getHash() {
		return hash;
	}

	@Override
	public String getElementName() {
		return "x";
	}

	@Override
	public String getNamespace() {
		return "vcard-temp:x:update";
	}

	@Override
	public String toXML() {
		// A null hash yields an empty x element with no photo child.
		return "<x xmlns=\"vcard-temp:x:update\">" + (hash == null ? "" : "<photo>" + hash + "</photo>") + "</x>";
	}
}
