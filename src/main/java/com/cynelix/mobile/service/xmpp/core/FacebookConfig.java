/*
 * Connection parameters that keep the caller's login, domain, port and password but always report
 * a fixed chat host.
 */
package com.cynelix.mobile.service.xmpp.core;

final class FacebookConfig extends ConnectionParams {
	
	public FacebookConfig(String userName, String domain, int port, String password) {
		super(userName, domain, port, password);
	}	
	
	@Override
	public final String getHost() {
		return "chat.facebook.com";
	}

}
