/*
 * Fallback provider: it claims no domain and builds plain ConnectionParams, which subclasses
 * replace with domain-specific settings.
 */
package com.cynelix.mobile.service.xmpp.core;

public class ServerConfigProvider {

		
	public String getDomain() {
		return null;
	}
	
	public ConnectionParams createConfig(String userName, String domain, int port, String password) {
		return new ConnectionParams(userName, domain, port, password);
	}
}
