package com.cynelix.mobile.service.xmpp.core;

import com.cynelix.mobile.util.StringUtil;

final class GoogleConfig extends ConnectionParams {
	
	public GoogleConfig(String userName, String domain, int port, String password) {
		super(userName, domain, port, password);
	}
	
	@Override
	public final String getBareJid() {
		String jid = super.getBareJid();
		// append the gmail domain when the account name has none
		int pos = jid.indexOf("@");
		
		if ( pos < 0 ) {
			jid += "@gmail.com";
		}
		return jid;
	}
	
	@Override
	public final String getBody() {
		return "talk.google.com";
	}
	
	
	@Override
	public final String getDisplayName() {
		String name = super.getDisplayName();
		// An empty display name falls back to "gmail.com".
		if(StringUtil.isEmpty(name)) {
			name = "gmail.com";
		} 
		return name;
	}

}
