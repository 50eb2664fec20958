/*
 * Routes an incoming SIP MESSAGE to the stack's messages manager, whose base handler plays the
 * message tone.
 */
package com.jalvatra.sip;

public final class MessageDispatcher {
    private MessageDispatcher() {
    }

    public static void dispatchIncoming(SipStack registration, SipMessage message) {
        registration.getMessagesManager().onMessageReceived(message);
    }
}
