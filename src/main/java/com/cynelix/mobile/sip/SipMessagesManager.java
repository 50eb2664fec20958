/*
 * Sends and receives SIP instant messages through the SIP service and tracks delivery reports.
 * Outgoing messages get the account proxy as their domain when the URI has none. Incoming bodies
 * of the form ~[type:id]text carry a report type and a confirmation id: type 1 is answered with a
 * type 2 report and then handled like a plain message, types 2 and 3 only update stored flags, and
 * everything else is stored, logged and notified. The nested MessagesReceiver turns service
 * broadcasts into incoming messages and into sent or failed flags.
 */
package com.cynelix.mobile.sip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.messages.LocalMessage;
import com.cynelix.mobile.messages.MessagesActivity;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.messages.StoredMessage;
import com.jalvatra.sip.MessageDispatcher;
import com.jalvatra.sip.MessagesManager;
import com.jalvatra.sip.SipStack;
import com.jalvatra.sip.SipAccountInfo;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Logger;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sip messages manager class
 */
public final class SipMessagesManager extends MessagesManager {

    protected SipMessagesManager() {
    }

    @Override
    public final boolean sendMessage(SipMessage message, long timestamp) {
        try {
            SipUri fromUri = message.getRemoteUri();
            if (fromUri.hasNoDomain()) {
                SipAccountInfo info = getRegistration().getAccountInfo();
                // The port is appended only when it differs from 5060: proxy P with port 5080
                // gives P:5080, and with port 5060 just P.
                String address = info.port == 5060 ? info.proxy : info.proxy + ":" + info.port;
                fromUri = SipUri.withDomain(fromUri, address);
            }
            boolean ret = SipManager.getService().sendMessage(message.getBody(), fromUri.toUriString(), message.getContentType(), message.getId(), Long.toString(timestamp));
            Logger.debug("SipMessagesManager message sent: " + ret);
            // The base sendMessage runs only when the service reported success, and the result is
            // true only if both succeed; any exception yields false.
            return ret && super.sendMessage(message, timestamp);
        } catch (Exception e) {
            Logger.debug(e);
        }
        return false;
    }

    @Override
    protected final void onMessageReceived(SipMessage message) {
        MessageStore store = VippieApplication.getMessagesStore();
        StoredMessage msg = null;

        // status messages look like ~[type:id]text
        Matcher m = Pattern.compile("^~\\[([0-9]+):([0-9]+)\\](.*)").matcher(message.getBody());
        if (m.find()) {
            // Example: ~[2:1234] gives report type 2, confirmation id 1234 and an empty body. A
            // body that does not start with this form is kept whole, with confirmation id -1.
            if (m.groupCount() == 3) {
                msg = new LocalMessage(-1L, 0, message.getRemoteUri().getUser(), m.group(3), message.getTime(), 0,
                        Long.parseLong(m.group(2)));
                msg.setImdnType(Integer.parseInt(m.group(1)));
            }
        } else {
            msg = new LocalMessage(-1L, 0, message.getRemoteUri().getUser(), message.getBody(), message.getTime(), 0, -1L);
        }
        switch (msg.getImdnType()) {
            case 1:
                SipUri fromUri = message.getRemoteUri();
                long timestamp = msg.getConfirmationId();

                // The reply echoes the received confirmation id as a type 2 report, such as
                // ~[2:1234], and is sent with timestamp -1.
                String imdnMessage = String.format("~[%d:%d]", 2, timestamp);
                if (!"".equals(msg.getAddress())) {
                    SipMessage imMessage = new SipMessage("text/plain", fromUri, null, imdnMessage);
                    Logger.debug("Sip messages manager: confirming incoming sms for: " + fromUri.toDisplayString());
                    sendMessage(imMessage, -1L);
                } else {
                    Logger.error("Sip messages manager: problem confirming incoming sms for: " + fromUri);
                }
                break;
            case 2:
                Logger.debug("Sip messages manager: update delivered sms for: " + msg.getAddress());
                // Report messages are not stored: updateMessageFlags is called with the
                // confirmation id and 8, or 16 for type 3, and the method returns before any
                // notification.
                store.updateMessageFlags(msg.getConfirmationId(), 8);
                return;
            case 3:
                Logger.debug("Sip messages manager: update displayed for: " + msg.getAddress());
                store.updateMessageFlags(msg.getConfirmationId(), 16);
                return;
            default:
                break;
        }
        store.storeMessage(msg);
        // Each stored incoming message also adds a call-log entry of type 0 with zero duration,
        // stamped with the current time.
        VippieApplication.getCallLogStore().addEntry(message.getRemoteUri(), 0, 0, new Date());

        Context context = VippieApplication.getAppContext();
        String address = message.getRemoteUri().getUser();
        String body = msg.getBody();
        Logger.debug("NotificationHelper: showMessageNotification");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MessagesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MESSAGES_TYPE", 0);
        intent.putExtra("EXTRA_ADDRESS", address);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so the notification opens the latest sender's conversation.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getText(R.string.message_notification_title) + ": " + address;
        // Bodies over 32 characters are cut to 29 plus three dots, 32 in all; a 40-character body
        // shows its first 29.
        String text = body != null && body.length() > 32 ? body.substring(0, 29) + "..." : body;
        Notification notification = new Notification(R.drawable.ic_stat_chat,
                context.getText(R.string.message_notification_ticked), System.currentTimeMillis());
        notification.setLatestEventInfo(context, title, text, contentIntent);
        try {
            // The fixed notification id 2 makes each new message replace the previous
            // notification; any error from notify is logged and ignored.
            notificationManager.notify(2, notification);
        } catch (Throwable e) {
            Logger.verbose(e);
        }
        super.onMessageReceived(message);
    }

    @Override
    protected final void onMessageSent(SipMessage message, long timestamp) {
        super.onMessageSent(message, timestamp);
    }

    @Override
    protected final void initialize(SipStack registration) {
        super.initialize(registration);
    }

    @Override
    protected final void release() {
        super.release();
    }

    /**
     * Messages receiver class
     */
    public static class MessagesReceiver extends BroadcastReceiver {

        /**
         * Two actions are handled. MESSAGE_RECEIVED builds a SipMessage and dispatches it through
         * the current SIP manager, dropping it when there is none. MESSAGE_SEND_STATUS flags the
         * stored message with the given id.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynelix.mobile.MESSAGE_RECEIVED".equals(action)) {
                String from = intent.getStringExtra("EXTRA_MESSAGE_FROM");
                String contentType = intent.getStringExtra("EXTRA_CONTENT_TYPE");
                String body = intent.getStringExtra("EXTRA_MESSAGE_BODY");
                String id = intent.getStringExtra("EXTRA_MESSAGE_ID");
                Logger.info("Message Received: form=" + from + " content-type: " + contentType + " body: " + body + " messageId=" + id);
                SipStack registration = VippieApplication.getSipManager();
                if (registration != null) {
                    MessageDispatcher.dispatchIncoming(registration, new SipMessage(contentType, SipUri.parse(from), id, body));
                }
            }
            if ("com.cynelix.mobile.MESSAGE_SEND_STATUS".equals(action)) {
                intent.getStringExtra("EXTRA_MESSAGE_TO");
                long timestamp = intent.getLongExtra("EXTRA_MESSAGE_ID", -1L);
                int status = intent.getIntExtra("EXTRA_STATUS", -1);
                MessageStore store = VippieApplication.getMessagesStore();

                // Only 2xx statuses count as sent (flag 4); anything else, including a missing
                // status read as -1, sets flag 32.
                if (status >= 200 && status < 300) {
                    store.updateMessageFlags(timestamp, 4);
                } else {
                    store.updateMessageFlags(timestamp, 32);
                }
            }
        }
    }
}
