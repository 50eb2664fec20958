/*
 * Receives chat and normal message packets from the Smack connection. Each one with a non-empty
 * sender and body is passed to the owning client's listeners as an XmppMessage.
 */
package com.cynelix.mobile.service.xmpp.connection;

import com.cynelix.mobile.service.xmpp.XmppMessage;
import com.cynelix.mobile.util.StringUtil;
import com.jalvatra.util.Logger;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

final class ChatMessageListener implements PacketListener {
    final AsmackConnection owner;
    
    ChatMessageListener(AsmackConnection owner)
    {
        this.owner = owner;
    }

    /**
     * Matches packets of type chat or normal, which is what makes the Message cast in
     * processPacket hold.
     */
    public static PacketFilter chatFilter(){
        return new OrFilter(new MessageTypeFilter(Message.Type.chat), new MessageTypeFilter(Message.Type.normal));
    }

    @Override public final void processPacket(Packet packet) {
        Message message = (Message) packet;
        Logger.debug(String.format("XMPP asmack - message packet received type: %s sender: %s body: %s", 
                message.getType(), message.getFrom(),message.getBody()));
        String body = message.getBody();
        String from = message.getFrom();
        // Messages with an empty sender or an empty body are dropped without notifying anyone.
        if(StringUtil.isEmpty(from)) return;
        if(StringUtil.isEmpty(body)) return;
        XmppMessage xmppMessage = new XmppMessage(from, body);
        owner.listeners.onMessage(owner, xmppMessage);
    }
}
