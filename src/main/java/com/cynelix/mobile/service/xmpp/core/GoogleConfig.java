/*
 * Connection parameters for the gmail.com domain. The host is fixed, a login without a domain gets
 * @gmail.com added, and an empty inherited service name falls back to gmail.com.
 */
package com.cynelix.mobile.service.xmpp.core;

import com.cynelix.mobile.util.StringUtil;

final class GoogleConfig extends ConnectionParams {
	
	public GoogleConfig(String userName, String domain, int port, String password) {
		super(userName, domain, port, password);
	}
	
	@Override
	public final String getLogin() {
		String jid = super.getLogin();
		// append the gmail domain when the account name has none
		int pos = jid.indexOf("@");
		
		if ( pos < 0 ) {
			jid += "@gmail.com";
		}
		return jid;
	}
	
	@Override
	public final String getHost() {
		return "talk.google.com";
	}
	
	
	@Override
	public final String getServiceName() {
		String name = super.getServiceName();
		if(StringUtil.isEmpty(name)) {
			name = "gmail.com";
		} 
		return name;
	}

}
