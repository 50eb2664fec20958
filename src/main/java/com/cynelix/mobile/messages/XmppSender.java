package com.cynelix.mobile.messages;

import com.cynelix.mobile.VippieApplication;

public final class XmppSender {
	
	private final XmppSentListener listener;

	/**
	 * Every construction adds another listener to the XMPP service.
	 */
	public XmppSender() {
		this.listener = new XmppSentListener(this, (byte) 0);
		VippieApplication.getXmppService().addEventListener(this.listener);
	}
	
	/**
	 * Returns at once; storing and sending happen on a new thread.
	 */
	public final void sendMessage(String to, String body, long messageId) {
		SendXmppThread thread = new SendXmppThread(this, to, body, messageId);
		thread.start();
	}
}
