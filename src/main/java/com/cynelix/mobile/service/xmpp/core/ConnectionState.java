/*
 * Connection states an account can move through, including a separate error state.
 */
package com.cynelix.mobile.service.xmpp.core;

public enum ConnectionState {
	DISCONNECTED,
	CONNECTION_ERROR,
	CONNECTING,
	AUTHENTICATING,
	CONNECTED;
}
