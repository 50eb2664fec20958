/*
 * Sends the typed message to the open contact.
 */
package com.cynelix.mobile.settings.social;

import android.view.View;

import com.cynelix.mobile.VippieApplication;

final class SendMessageClickListener implements View.OnClickListener {
	
	private final SocialHubMessagesActivity activity;

	public SendMessageClickListener(SocialHubMessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String text = activity.messageInput.getText().toString();

		// Empty input is ignored. If the contact's account is not reported online, an error is
		// shown and the input is kept. Otherwise the message is sent by JID and account id, and
		// then the keyboard is hidden and the input cleared.
		if (text != null && text.length() != 0) {
			
			if (!activity.messagesService.isContactOnline(activity.currentContact.getAccountId())) {
				SocialHubMessagesActivity.showNotRegisteredError(activity);
				return;
			}
			
			VippieApplication.getMessagesHelper().sendMessage(
					activity.currentContact.getJid(), text,
					activity.currentContact.getAccountId());
			SocialHubMessagesActivity.hideKeyboardAndClearInput(activity);
		}
	}

}
