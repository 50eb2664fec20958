/*
 * Adapts client-level callbacks to the application's event listener for one handler: it drops the
 * client argument and adds the handler's account. Error and disconnect callbacks from the client
 * are ignored here; those states reach the application through AccountEventRelay, which is given
 * to the connector. Each call looks the listener up afresh from ListenerHolder.
 */
package com.cynelix.mobile.service.xmpp.core;

import com.cynelix.mobile.service.xmpp.AvatarInfo;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppMessage;
import com.cynelix.mobile.service.xmpp.connection2.XmppClientListener;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;

final class ConnectionEventRelay implements XmppClientListener {

	final AccountHandler owner;

	ConnectionEventRelay(AccountHandler handler) {
		owner = handler;
	}

	@Override
	public final void onError(XmppClient client, XmppError error) {
	}

	@Override
	public final void onDisconnected(XmppClient client) {
	}

	@Override
	public final void onMessage(XmppClient client, XmppMessage message) {
		owner.listenerHolder.getListener().onMessageReceived(owner.account,
				message);
	}

	@Override
	public final void onSubscriptionRequest(XmppClient client, String jid) {
		owner.listenerHolder.getListener().onSubscriptionRequest(owner.account,
				jid);
	}

	@Override
	public final void onAvatarReceived(XmppClient client, AvatarInfo info,
			byte[] data) {
		owner.listenerHolder.getListener().onAvatarData(owner.account, info,
				data);
	}

	@Override
	public final void onIqReceived(XmppClient client, AvatarInfo info) {
		owner.listenerHolder.getListener().onAvatarInfo(owner.account, info);
	}

}
