/*
 * Holds the currently opened chat thread and keeps its message list current. The constructor
 * registers a MessageEventListener with the message store and a PresenceChangeListener with the
 * XMPP service. Their events, together with openThread and deleteMessage, queue tasks on the
 * single worker inherited from TaskExecutor. Results reach the ConversationListener from that
 * worker, except presence updates, which come straight from the XMPP listener.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.xmpp.XmppConnectionManager;
import com.jalvatra.messages.MessageListener;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.messages.StoredMessage;

public class MessageListProvider extends TaskExecutor {
    final static String TAG = MessageListProvider.class.getSimpleName();
    /**
     * Package-private so the task and listener classes can reach it. Set it before openThread,
     * because a reload that runs while it is null drops its result.
     */
    ConversationListener listener;
    private MessageListener dbListener;
    private SocialHubEventListener presenceListener;
    /**
     * Read by tasks and listeners at run time; null means no thread is open, and reload tasks then
     * do nothing.
     */
    ChatThread currentThread;

    private XmppConnectionManager xmpp;
    private MessageStore messageStore;

    public MessageListProvider() {
        dbListener = new MessageEventListener(this);
        presenceListener = new PresenceChangeListener(this);

        xmpp = VippieApplication.getXmppService();
        xmpp.addSocialHubListener(presenceListener);

        messageStore = VippieApplication.getMessagesStore();
        messageStore.registerListener(dbListener);
    }

    public final void setListener(ConversationListener listener) {
        this.listener = listener;
    }

    /**
     * The field is set before any task is queued. The thread update runs before the reload, and
     * the reload queues one more update after delivering its cursor.
     */
    public final void openThread(ChatThread thread) {
        this.currentThread = thread;
        markThreadRead(thread);
        execute(new ConversationReloadTask(this));
    }

    final void markThreadRead(ChatThread thread) {
        execute(new ThreadUpdateTask(this, thread));
    }

    public final boolean isContactOnline(long threadId) {
        return xmpp.isAccountConnected(threadId);
    }

    public final void deleteMessage(StoredMessage message) {
        execute(new MessageDeleteTask(this, message));
    }

    /**
     * The worker is drained, with up to five seconds of waiting, before currentThread is cleared
     * and the listeners are removed. Tasks still running during the drain therefore see the open
     * thread and a non-null xmpp.
     */
    @Override
    public final void shutdown() {
        super.shutdown();
        this.currentThread = null;

        messageStore.unregisterListener(dbListener);

        if (xmpp != null) {
            xmpp.removeSocialHubListener(presenceListener);
            xmpp = null;
        }
    }

}
