/*
 * Receives the outcome of an address check: accepted address or rejected address.
 */
package com.cynelix.mobile.messages;

public interface AddressCallback {
	
	void onResolved(String address);
	
	void onUnresolved(String address);
}
