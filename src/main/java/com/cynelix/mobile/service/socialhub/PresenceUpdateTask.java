/*
 * Applies a presence change for one account through the XMPP manager on the SocialHubProvider
 * worker, after logging the bare jid, presence value and status text. No callback reports the
 * outcome.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.jalvatra.util.Logger;

final class PresenceUpdateTask implements Runnable {
    final SocialHubProvider provider;
    final XmppPresence presence;
    final XmppAccount entity;

    PresenceUpdateTask(SocialHubProvider provider, XmppPresence presence, XmppAccount entity) {
        this.provider = provider;
        this.presence = presence;
        this.entity = entity;
    }

    @Override
    public final void run() {
        Logger.info("Setting presence: " + presence.getBareJid() + ", status: " + presence.getPresence() + ", text: " + presence.getStatus());
        provider.xmpp.updatePresence(entity, presence);
    }
}
