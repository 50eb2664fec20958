/*
 * Registers an XmppSentListener with the XMPP service when built, and sends each message on its
 * own new thread, so sends may run concurrently and finish in any order.
 */
package com.cynelix.mobile.messages;

import com.cynelix.mobile.VippieApplication;

public final class XmppSender {
	
	private final XmppSentListener listener;

	public XmppSender() {
		this.listener = new XmppSentListener(this);
		VippieApplication.getXmppService().addEventListener(this.listener);
	}
	
	public final void sendMessage(String to, String body, long accountId) {
		SendXmppThread thread = new SendXmppThread(this, to, body, accountId);
		thread.start();
	}
}
