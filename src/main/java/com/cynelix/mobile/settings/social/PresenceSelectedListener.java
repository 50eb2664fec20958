/*
 * Callback that forwards a presence change, together with its account, to the SocialHubApi held by
 * the opener's adapter.
 */
package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppPresence;

final class PresenceSelectedListener implements PresenceChangeCallback {
	final OpenPresenceTextClickListener opener;

	PresenceSelectedListener(OpenPresenceTextClickListener opener) {
		this.opener = opener;
	}

	@Override
	public final void onPresenceChanged(XmppAccount acc, XmppPresence pres) {
		opener.adapter.accountManager.setPresence(acc, pres);
	}
}
