/*
 * Resends a stored message to the conversation's peer: resolves the peer address, restamps and
 * saves the message, then sends it over SIP when registered. If the send fails or there is no
 * registration, the message gets flag 32 (failed) and the screen refreshes.
 */
package com.cynelix.mobile.messages;

import android.widget.Toast;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.messages.StoredMessage;
import com.jalvatra.util.Logger;

import java.util.Calendar;

final class ResendCallback implements AddressCallback {
	
	private final AddressResolver resolver;
	final MessagesActivity activity;
	private StoredMessage message;
	
	ResendCallback(MessagesActivity activity) {
		this.activity = activity;
		this.resolver = new AddressResolver();
	}
	
	public final synchronized void resend(StoredMessage message) {
		this.message = message;

		AddressResolver resolver = this.resolver;
		String address = MessagesActivity.formatAddress(activity, activity.peerAddress);
		// onResolved runs synchronously on this thread and may show a Toast, so resend needs a
		// thread with a Looper, such as the UI thread; a null message throws there.
		resolver.resolve(address, ResendCallback.this);
	}

	@Override
	public final void onResolved(String address) {
		boolean result = false;
		String text = this.message.getBody();
		// The new date is written back before sending, so that the send status, which may come
		// back at once, is not overwritten by this message's older flags.
		this.message.setDate(Calendar.getInstance().getTime());
		activity.messageStore.updateMessage(this.message);
		
		if (VippieApplication.getSipManager().isRegistered()) {
			result = MessagesActivity.sendSipMessage(activity, text, this.message.getMessageId());
			Logger.info(String.format("SIP message resent: %b", result));
		} else {
			String error = activity.getResources().getString(R.string.regstate_default_error);
			Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
		}
		
		// updateMessageFlags finds the message again by id in the SIP table and adds the flag.
		if (!result) activity.messageStore.updateMessageFlags(this.message.getMessageId(), 32);
		this.activity.refresh();
	}

	@Override
	public final void onUnresolved(String address) {
		Logger.error("MessagesActivity - unresolved address: " + address);
	}
}
