/*
 * Wraps a Smack VCard so callers read its jid and avatar through XmppVCard.
 */
package com.cynelix.mobile.service.xmpp.connection;

import com.cynelix.mobile.service.xmpp.XmppVCard;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

/** A loaded Smack vCard seen as an XmppVCard. */
final class VCardAdapter extends XmppVCard {
	private final VCard vCard;
	private final String jid;

	VCardAdapter(VCard vCard, String jid) {
		this.vCard = vCard;
		this.jid = jid;
	}

	@Override
	public String getJid() {
		// Uses the sender's bare address, without its resource, when the vCard has a sender;
		// otherwise it uses the jid passed in.
		return vCard.getFrom() != null ? StringUtils.parseBareAddress(vCard.getFrom()) : jid;
	}

	@Override
	public String getAvatarHash() {
		return vCard.getAvatarHash();
	}

	@Override
	public byte[] getAvatarData() {
		return vCard.getAvatar();
	}
}
