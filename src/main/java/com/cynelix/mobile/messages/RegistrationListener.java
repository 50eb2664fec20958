package com.cynelix.mobile.messages;

import com.jalvatra.sip.PresenceListener;

final class RegistrationListener implements PresenceListener {
	
	final MessagesActivity activity;
	
	private RegistrationListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	RegistrationListener(MessagesActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void onRegistrationChanged() {
		activity.refreshRegistration();
	}

	/**
	 * Only onRegistrationChanged refreshes; losing registration does nothing here.
	 */
	@Override
	public final void onRegistrationLost() {
	}
}
