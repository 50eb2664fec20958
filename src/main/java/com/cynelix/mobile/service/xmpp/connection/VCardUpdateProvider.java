/*
 * Turns a parsed vcard-temp:x:update element into a VCardUpdateExtension.
 */
package com.cynelix.mobile.service.xmpp.connection;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/** Parses vcard-temp:x:update, keeping the photo hash. */
final class VCardUpdateProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		String hash = null;
		int depth = parser.getDepth();
		// The parser starts on the x start tag. Reading stops at the end tag of that same depth
		// and leaves the parser there. Without a photo child, the hash stays null.
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "photo".equals(parser.getName()))
				hash = parser.nextText();
		}
		return new VCardUpdateExtension(hash);
	}
}
