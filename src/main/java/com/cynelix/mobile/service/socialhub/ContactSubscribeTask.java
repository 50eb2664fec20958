/*
 * Asks the XMPP manager to add a contact to one account, queued on the SocialHubProvider worker.
 * The task passes the account and contact through unchanged.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.jalvatra.util.Logger;

final class ContactSubscribeTask implements Runnable {
    final SocialHubProvider provider;
    final XmppAccount entity;
    final XmppContact contact;

    ContactSubscribeTask(SocialHubProvider provider, XmppAccount entity, XmppContact contact) {
        this.provider = provider;
        this.entity = entity;
        this.contact = contact;
    }

    /**
     * Any result of addContact is ignored, so callers cannot learn from this task whether the
     * subscription took effect.
     */
    @Override
    public final void run() {
        // Failures are logged by the XMPP manager; the listener gets no notice.
        provider.xmpp.addContact(entity, contact);
    }
}
