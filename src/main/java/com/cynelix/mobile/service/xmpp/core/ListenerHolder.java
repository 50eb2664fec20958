/*
 * Holds the broadcaster for one handler's events, with a fallback when none is set, so getListener
 * never returns null. Both methods synchronize on the holder, so a reader sees the most recent
 * set.
 */
package com.cynelix.mobile.service.xmpp.core;

public final class ListenerHolder {

	/**
	 * The fallback is private and static, shared by all holders, and nothing here adds listeners
	 * to it. Events sent while no broadcaster is set reach no one.
	 */
	private static final ListenerBroadcaster defaultListener = new ListenerBroadcaster();
	private ListenerBroadcaster listener;

	public final synchronized void setListener(
			final ListenerBroadcaster newListener) {
		listener = newListener;
	}

	public final synchronized ListenerBroadcaster getListener() {
		return listener != null ? listener : defaultListener;
	}
}
