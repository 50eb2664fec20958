package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.MessageDispatcher;
import com.jalvatra.sip.RegistrationEvent;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Logger;

/**
 * Messages receiver class
 */
public class SipMessagesManager$MessagesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.cynelix.mobile.MESSAGE_RECEIVED".equals(action)) {
            String from = intent.getStringExtra("EXTRA_MESSAGE_FROM");
            String contentType = intent.getStringExtra("EXTRA_CONTENT_TYPE");
            String body = intent.getStringExtra("EXTRA_MESSAGE_BODY");
            String id = intent.getStringExtra("EXTRA_MESSAGE_ID");
            Logger.info("Message Received: form=" + from + " content-type: " + contentType + " body: " + body + " messageId=" + id);
            RegistrationEvent registration = VippieApplication.getSipManager();
            if (registration != null) {
                MessageDispatcher.dispatchIncoming(registration, new SipMessage(contentType, SipUri.parse(from), id, body));
            }
        }
        if ("com.cynelix.mobile.MESSAGE_SEND_STATUS".equals(action)) {
            intent.getStringExtra("EXTRA_MESSAGE_TO");
            long timestamp = intent.getLongExtra("EXTRA_MESSAGE_ID", -1L);
            int status = intent.getIntExtra("EXTRA_STATUS", -1);
            MessageStore store = VippieApplication.getMessagesStore();

            if (status >= 200 && status < 300) {
                store.updateMessageFlags(timestamp, 4);
            } else {
                store.updateMessageFlags(timestamp, 32);
            }
        }
    }
}
