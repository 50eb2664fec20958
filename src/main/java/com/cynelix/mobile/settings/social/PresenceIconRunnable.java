package com.cynelix.mobile.settings.social;

final class MessageStatusRunnable implements Runnable {
	
	private final MessagesContactListener outer;
	private final int status;

	MessageStatusRunnable(MessagesContactListener outer, int icon) {
		this.outer = outer;
		// Holds a drawable resource id from XmppPresence.getPresenceIcon.
		this.status = icon;
	}

	@Override
	public void run() {
		outer.activity.titlePanel.setIconResource(status);
	}
}
