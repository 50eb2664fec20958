/*
 * Sends a pending message to the conversation's peer over SIP. sendTo stores its argument and
 * resolves the formatted peer address; onResolved uses the stored value both to find the pending
 * message and as the text sent with that message's id. Without registration it posts an error text
 * to the activity's handler (what=4) and flags the message 32 (failed).
 */
package com.cynelix.mobile.messages;

import android.os.Message;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.messages.StoredMessage;
import com.jalvatra.util.Logger;

final class SendCallback implements AddressCallback {
	
	private final AddressResolver resolver;
	final MessagesActivity activity;
	private String address;
	
	SendCallback(MessagesActivity activity) {
		this.activity = activity;
		this.resolver = new AddressResolver();
	}
	
	public final synchronized void sendTo(String address) {
		this.address = address;

		AddressResolver resolver = this.resolver;
		String target = MessagesActivity.formatAddress(activity, activity.peerAddress);
		resolver.resolve(target, SendCallback.this);
	}

	@Override
	public final void onResolved(String address) {
		StoredMessage message = MessagesActivity.findPendingMessage(activity, this.address);
		if (message != null) {
			
			if (VippieApplication.getSipManager().isRegistered()) {
				Logger.info(String.format("Sending message to: %s", address));
				try {
					// String concatenation turns a null field into the text "null"; any exception
					// from the send is logged, not rethrown.
					boolean result = MessagesActivity.sendSipMessage(activity, "" + this.address, message.getMessageId());
					Logger.info(String.format("SIP message sent: %b", result));
				} catch (Exception ex) {
					Logger.warn("Error while sending message: " + ex);
				}
			} else {
				Logger.warn(String.format("Sending message to %s failed: not registered", address));
				String error = activity.getResources().getString(R.string.regstate_default_error);
				// Posting through the handler shows the Toast on the handler's thread, whatever
				// thread this callback runs on.
				Message msg = activity.handler.obtainMessage(4, error);
				activity.handler.sendMessage(msg);

				long messageId = message.getMessageId();
				int flags = 32;
				VippieApplication.getMessagesStore().updateMessageFlags(messageId, flags);
			}
		}
	}

	@Override
	public final void onUnresolved(String address) {
		Logger.error("MessagesActivity - unresolved address: " + address);
	}
}
