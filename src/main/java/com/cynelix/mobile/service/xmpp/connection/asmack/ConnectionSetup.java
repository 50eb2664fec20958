package com.cynelix.mobile.service.xmpp.connection.asmack;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.VCardProvider;

/**
 * One-time Smack setup before the first connection: reply timeout and the vCard provider (on the
 * JVM smackx's smack.providers registers it too).
 */
public final class ConnectionSetup {
	private static boolean prepared;

	public static synchronized void prepare() {
		if (prepared)
			return;
		SmackConfiguration.setPacketReplyTimeout(15000);
		ProviderManager.getInstance().addIQProvider("vCard", "vcard-temp", new VCardProvider());
		prepared = true;
	}
}
