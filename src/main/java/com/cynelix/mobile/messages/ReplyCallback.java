/*
 * Resolves the formatted peer address and, when it is accepted, sends the reply there with the
 * stored send flag; rejected addresses are only logged.
 */
package com.cynelix.mobile.messages;

import com.jalvatra.util.Logger;

final class ReplyCallback implements AddressCallback {
	
	private final AddressResolver resolver;
	final MessagesActivity activity;
	private boolean send;
	
	ReplyCallback(MessagesActivity activity) {
		this.activity = activity;
		this.resolver = new AddressResolver();
	}
	
	public final synchronized void resolveAndReply(boolean send) {
		this.send = send;
		
		AddressResolver resolver = this.resolver;
		String address = MessagesActivity.formatAddress(activity, activity.peerAddress);
		// resolve is static and synchronous, so onResolved runs inside this locked method and
		// reads the send value just set.
		resolver.resolve(address, ReplyCallback.this);
	}

	@Override
	public final void onResolved(String address) {
		MessagesActivity.sendReply(activity, address, this.send);
	}

	@Override
	public final void onUnresolved(String address) {
		Logger.error("MessagesActivity - unresolved address: " + address);
	}
}
