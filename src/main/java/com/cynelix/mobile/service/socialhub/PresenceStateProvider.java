/*
 * Queues conversation queries, thread searches and thread deletions through the inherited execute.
 * The constructor subscribes a ListRefreshListener to the XMPP service, and shutdown removes it
 * before the executor shuts down. load, refresh and clearSearch queue the same conversation query.
 * search stores its text before queuing a thread load. removeContact calls the service directly.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.xmpp.XmppConnectionManager;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;

/**
 * Feeds the social hub list: hub cursors are queried on the worker and handed to the listener,
 * again on every XMPP change.
 */
public class PresenceStateProvider extends TaskExecutor {
    CursorListener listener;
    /**
     * Last search text; empty means no search, and clearSearch resets it.
     */
    String threadKey = "";
    MessageListProvider messageProvider;
    private XmppConnectionManager xmpp;
    private final SocialHubEventListener refreshListener = new ListRefreshListener(this);

    public PresenceStateProvider() {
        xmpp = VippieApplication.getXmppService();
        xmpp.addSocialHubListener(refreshListener);
    }

    public final void setListener(CursorListener listener) {
        this.listener = listener;
    }

    public final void load() {
        // The task takes the listener as it is now, so setListener must come before load.
        execute(new ConversationQueryTask(this, listener));
    }

    public final void refresh() {
        execute(new ConversationQueryTask(this, listener));
    }

    public final void search(String text) {
        threadKey = text;
        execute(new ThreadLoadTask(this, text));
    }

    public final void clearSearch() {
        threadKey = "";
        execute(new ConversationQueryTask(this, listener));
    }

    public final void removeContact(ChatThread thread) {
        xmpp.removeContact(thread);
    }

    public final void deleteThread(ChatThread thread) {
        execute(new DeleteThreadTask(this, thread));
    }

    public final ConnectionState getPresenceState(long accountId) {
        ConnectionState state = xmpp.getAccountState(accountId);
        // An account the service has no state for reads as DISCONNECTED rather than null.
        return state != null ? state : ConnectionState.DISCONNECTED;
    }

    @Override
    public final void shutdown() {
        // Removed before the executor shuts down, so XMPP changes stop reaching this provider
        // first.
        xmpp.removeSocialHubListener(refreshListener);
        super.shutdown();
    }
}
