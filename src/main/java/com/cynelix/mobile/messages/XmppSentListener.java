package com.cynelix.mobile.messages;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppEventListenerAdapter;
import com.cynelix.mobile.service.xmpp.XmppMessage;
import com.jalvatra.messages.Message2;
import com.jalvatra.util.Logger;

/**
 * Listens for XMPP events for an XmppSender. onMessageSent reports that a queued outgoing message
 * was sent.
 */
final class XmppSentListener extends XmppEventListenerAdapter {
    final XmppSender listener;

    private XmppSentListener(XmppSender s) {
        listener = s;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    XmppSentListener(XmppSender s, byte b1)
    {
        this(s);
    }

    @Override
   public final void onMessageSent(XmppAccount acc, XmppMessage msg) {
        // xmpp message sent - mark the message as sent and store it
        Message2 message = (Message2)msg.getUserData();
        Logger.verbose(String.format("XMPP sender - message sent: %s", new Object[]
                    {
                        message
                    }));
        // MessageListAdapter shows flag 4 as "sent" unless flag 8 or 16 is also set. The store
        // update persists the flag.
        message.addFlags(4);
        VippieApplication.getMessagesStore().deleteMessage(message);
    }
}
