/*
 * Static map from domain name to provider, filled once when the class loads. create picks the
 * provider whose domain matches exactly, otherwise the default one, and delegates construction to
 * it.
 */
package com.cynelix.mobile.service.xmpp.core;

import com.jalvatra.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates connection parameters, using a predefined provider for known domains.
 */

public final class XmppConfigFactory {
	private static final Map providers;
	private static final ServerConfigProvider defaultProvider;
	
	static{
		providers = new HashMap();
		defaultProvider = new ServerConfigProvider();
		registerProviders();
	}
	
	private static void registerProviders () {
		ServerConfigProvider provs[] = new ServerConfigProvider[] {
			new GoogleProvider(), 
			new FacebookProvider()
		}; 
		
		for(int i = 0;i < provs.length;i++) {
			ServerConfigProvider provider = provs[i];
			// Keys come from each provider's getDomain, giving gmail.com and facebook.com. A later
			// provider with the same domain would replace an earlier one.
			providers.put(provider.getDomain(), provider);
		}
	} 
	
	
	
	public static ConnectionParams create(String userName, String domain, int port, String password) {
		// The match is an exact HashMap key lookup. A domain such as Gmail.com, or null, finds no
		// entry and falls back to defaultProvider.
		ServerConfigProvider provider = (ServerConfigProvider)providers.get(domain);
		if(provider != null) {
			Logger.debug(String.format("XMPP - using predefined configuration for: %s", domain));
		} else {
			provider = defaultProvider;
		}
		return provider.createConfig(userName, domain, port, password);
	}
	

	
	
}
