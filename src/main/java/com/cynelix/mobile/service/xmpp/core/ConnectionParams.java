package com.cynelix.mobile.service.xmpp.core;

/**
 * Where and as whom an account connects. Subclasses override the getters for known providers.
 */
public class ConnectionParams {
	private final String login;
	private final String host;
	private final int port;
	private final String serviceName;

	public ConnectionParams(String login, String host, int port, String serviceName) {
		this.login = login;
		this.host = host;
		this.port = port;
		this.serviceName = serviceName;
	}

	public String getLogin() {
		return login;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getServiceName() {
		return serviceName;
	}
}
