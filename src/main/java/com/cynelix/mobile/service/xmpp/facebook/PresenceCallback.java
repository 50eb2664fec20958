/*
 * Completion callback for a status post. On success it reports the command's presence and status
 * to the broadcaster given at construction, ignoring the response body; failures go to the
 * inherited error methods.
 */
package com.cynelix.mobile.service.xmpp.facebook;

import com.cynelix.mobile.service.xmpp.core.ListenerBroadcaster;

final class PresenceCallback extends FacebookErrorHandler {

	final ListenerBroadcaster listener;
	
	PresenceCallback(final FacebookPresenceCommand command, ListenerBroadcaster listener) {
		super(command);

		this.listener = listener;
	}

	@Override
	public final void onComplete(final String response) {
		
		listener.onAccountPresenceChanged(command.getAccount(), command.presence, command.statusMessage);
	}

}
