package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppPresence;

final class PresenceSelectedListener implements PresenceChangeCallback {
	final PresenceTextClickListener2 listener;

	PresenceSelectedListener(PresenceTextClickListener2 l) {
		listener = l;
	}

	@Override
	public final void onPresenceChanged(XmppAccount acc, XmppPresence pres) {
		listener.adapter.accountManager.setPresence(acc, pres);
	}
}
