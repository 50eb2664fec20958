/*
 * Passes presence changes on to the conversation screen so it can refresh its registration state.
 */
package com.cynelix.mobile.messages;

import com.jalvatra.sip.PresenceListener;

final class RegistrationListener implements PresenceListener {
	
	final MessagesActivity activity;
	
	RegistrationListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPresenceChanged() {
		activity.refreshRegistration();
	}

	/**
	 * Only onPresenceChanged refreshes; a subscription request does nothing here.
	 */
	@Override
	public final void onSubscriptionRequest() {
	}
}
