/*
 * When run, sets the title panel icon of the activity reached through the given
 * MessagesContactListener to the stored resource id.
 */
package com.cynelix.mobile.settings.social;

final class PresenceIconRunnable implements Runnable {
	
	private final MessagesContactListener outer;
	private final int iconId;

	PresenceIconRunnable(MessagesContactListener outer, int icon) {
		this.outer = outer;
		// Holds a drawable resource id from XmppPresence.getPresenceIcon.
		this.iconId = icon;
	}

	@Override
	public void run() {
		outer.activity.titlePanel.setIconResource(iconId);
	}
}
