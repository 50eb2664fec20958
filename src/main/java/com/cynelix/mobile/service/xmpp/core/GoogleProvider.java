/*
 * Provider keyed by the gmail.com domain; it builds GoogleConfig so connections get that host,
 * login and service name handling.
 */
package com.cynelix.mobile.service.xmpp.core;

public final class GoogleProvider extends ServerConfigProvider {

	
	@Override
	public final ConnectionParams createConfig(String userName, String domain, int port, String password) {
		return new GoogleConfig(userName, domain, port, password);
	}

	
	@Override
	public final String getDomain() {
		return "gmail.com";
	}

}
