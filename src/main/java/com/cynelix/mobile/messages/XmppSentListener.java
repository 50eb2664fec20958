package com.cynelix.mobile.messages;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppEventListenerAdapter;
import com.cynelix.mobile.service.xmpp.XmppMessage;
import com.jalvatra.messages.StoredMessage;
import com.jalvatra.util.Logger;

/**
 * Listens for XMPP events for an XmppSender. onMessageSent reports that a queued outgoing message
 * was sent.
 */
final class XmppSentListener extends XmppEventListenerAdapter {
    final XmppSender sender;

    XmppSentListener(XmppSender sender) {
        this.sender = sender;
    }

    @Override
   public final void onMessageSent(XmppAccount acc, XmppMessage msg) {
        // xmpp message sent - mark the message as sent and store it
        StoredMessage message = (StoredMessage)msg.getUserData();
        Logger.verbose(String.format("XMPP sender - message sent: %s", new Object[]
                    {
                        message
                    }));
        // MessageListAdapter shows flag 4 as "sent" unless flag 8 or 16 is also set. The store
        // update persists the flag.
        message.addFlags(4);
        VippieApplication.getMessagesStore().updateMessage(message);
    }
}
