/*
 * Listens to XMPP events for MessageListProvider. It forwards presence updates only for the
 * contact of the open thread and reloads the conversation when messages change.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppPresence;

final class PresenceChangeListener extends SocialHubEventListener {
    final MessageListProvider provider;

    PresenceChangeListener(MessageListProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onPresenceChanged(XmppPresence xmppPresence) {
        if (provider.currentThread != null) {
            // The match is an exact string comparison between the thread's stored jid and the
            // presence's bare jid.
            if (provider.currentThread.getJid().equals(xmppPresence.getBareJid())) {
                // This call runs on the XMPP event thread, not on the provider's worker.
                provider.listener.onPresenceChanged(xmppPresence);
            }
        }
    }

    @Override
    public final void onMessagesChanged() {
        provider.execute(new ConversationReloadTask(provider));
    }
}
