/*
 * Receives an account together with its new presence, as built by PresenceTextClickListener.
 */
package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppPresence;

interface PresenceChangeCallback {
	public void onPresenceChanged(XmppAccount account, XmppPresence presence);
}
