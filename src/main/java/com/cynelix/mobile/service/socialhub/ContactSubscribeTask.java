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

    @Override
    public final void run() {
        // Only XmppException is caught, logged and swallowed, so the caller and the listener get
        // no failure notice. Other exceptions end the task on the worker.
        try {
            provider.xmpp.updateContact(entity, contact);
        } catch (XmppException e) {
            Logger.error(e);
            e.getError().getCode();
        }
    }
}
