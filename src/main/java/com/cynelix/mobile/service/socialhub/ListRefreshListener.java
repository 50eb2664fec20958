/*
 * Registered as an XMPP event listener for PresenceStateProvider. It turns each handled event into
 * a fresh ConversationQueryTask on the owner's worker. Because a new task is built on each event,
 * every one reads the owner's current threadKey at run time. Each task passes owner.listener as it
 * stands when the event arrives.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.cynelix.mobile.service.xmpp.XmppVCard;
import com.jalvatra.util.Logger;

/**
 * Turns every XMPP event into a full conversation re-query on the owner's executor, so a burst of
 * events queues one query each. onAccountStateChanged is not overridden and stays a no-op.
 */
final class ListRefreshListener extends SocialHubEventListener {
    final PresenceStateProvider owner;

    ListRefreshListener(PresenceStateProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void onAccountPresenceChanged(XmppAccount account, int presence, String status) {
        // Each handler builds a new task instead of reusing one, because a task keeps the listener
        // it was given.
        owner.execute(new ConversationQueryTask(owner, owner.listener));
    }

    @Override
    public final void onPresenceChanged(XmppPresence xmppPresence) {
        Logger.info("SocialHubProvider: onPresenceChanged()");
        // Queued re-queries run one after another on the owner's single worker, so one presence
        // burst produces several sequential cursor deliveries.
        owner.execute(new ConversationQueryTask(owner, owner.listener));
    }

    @Override
    public final void onVCardReceived(XmppAccount xmppAccount, XmppVCard xmppVCard) {
        owner.execute(new ConversationQueryTask(owner, owner.listener));
    }

    @Override
    public final void onContactsChanged() {
        owner.execute(new ConversationQueryTask(owner, owner.listener));
    }

    @Override
    public final void onMessagesChanged() {
        owner.execute(new ConversationQueryTask(owner, owner.listener));
    }

    @Override
    public final void onStateChanged() {
        owner.execute(new ConversationQueryTask(owner, owner.listener));
    }

    @Override
    public final void onRefresh() {
        // A refresh goes through onCursorLoaded like the other events, not onCursorRefreshed.
        owner.execute(new ConversationQueryTask(owner, owner.listener));
    }
}
