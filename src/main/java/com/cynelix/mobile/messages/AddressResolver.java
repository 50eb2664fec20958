/*
 * Checks an address synchronously and calls back on the caller's thread; matches needs the whole
 * string to fit, so empty text or text starting with whitespace is unresolved.
 */
package com.cynelix.mobile.messages;

public final class AddressResolver {
	
	public static void resolve(String address, AddressCallback callback) {
		boolean isAddress = address.matches("^sip:\\S+@?[^@]*|\\S+@?[^@]*$");

		if (isAddress) callback.onResolved(address);
		else callback.onUnresolved(address);
	}
}
