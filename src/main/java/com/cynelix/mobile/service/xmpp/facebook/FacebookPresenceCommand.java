/*
 * Presence command that builds a Facebook session from the account's stored token and expiry. An
 * empty status is reported straight to the listener; a non-empty status is posted to the user's
 * feed asynchronously, and PresenceCallback reports the change when the post completes. The
 * XmppClient argument is not used, and an invalid session only logs a warning without reporting
 * anything.
 */
package com.cynelix.mobile.service.xmpp.facebook;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import android.os.Bundle;

import com.cynelix.mobile.service.xmpp.command.PresenceCommand;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;
import com.cynelix.mobile.service.xmpp.core.ListenerBroadcaster;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.jalvatra.util.Logger;

public final class FacebookPresenceCommand extends PresenceCommand {

	public FacebookPresenceCommand(XmppAccount account, int presence,
			String statusMessage) {
		super(account, presence, statusMessage);
	}

	@Override
	public final void execute(XmppClient client, ListenerBroadcaster listener) {
		Logger.info(String.format("Facebook connection - sending presence: %d status: %s", Integer.valueOf(presence), statusMessage));
		// A new session is built on every execution, and its validity is judged from the stored
		// expiry time and token.
		Facebook session = new Facebook("YOUR_FACEBOOK_APP_ID");
		session.setAccessExpires(getAccount().getExpirationTime());
        session.setAccessToken(getAccount().getToken());
        if (session.isSessionValid()) {
        	// An empty status is reported back directly, anything else is posted to the feed
        	if(statusMessage == null || statusMessage.equals("")){
        		listener.onAccountPresenceChanged(getAccount(), presence, statusMessage);
        		return;
        	}
        	
	AsyncFacebookRunner request = new AsyncFacebookRunner(session);
	Bundle params = new Bundle();
	params.putString("message", statusMessage);
	// The request runs asynchronously, so execute returns before the post completes. Failures are
	// only logged by FacebookErrorHandler, so listeners hear nothing when a post fails.
	request.request("me/feed", params, "POST", new PresenceCallback(this, listener) );
	} 
	 else
	 {
		Logger.warn("Seems that session token has expited!");
	}
	
	}

	@Override
	public final String toString() {
		return String.format("Presence: %d Status: %s", Integer.valueOf(presence), statusMessage);
	}

}
