package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppPresence;

final class PresenceSelectedListener implements PresenceChangeCallback {
	final OpenPresenceTextClickListener listener;

	PresenceSelectedListener(OpenPresenceTextClickListener l) {
		listener = l;
	}

	@Override
	public final void onPresenceChanged(XmppAccount acc, XmppPresence pres) {
		listener.adapter.accountManager.setPresence(acc, pres);
	}
}
