/*
 * Provider keyed by the facebook.com domain in XmppConfigFactory; it builds FacebookConfig objects
 * from the given credentials, domain and port.
 */
package com.cynelix.mobile.service.xmpp.core;

public final class FacebookProvider extends ServerConfigProvider {
	
	@Override
	public final ConnectionParams createConfig(String userName, String domain, int port, String password) {
		return new FacebookConfig(userName, domain, port, password);
	}

	
	@Override
	public final String getDomain() {
		return "facebook.com";
	}

}
