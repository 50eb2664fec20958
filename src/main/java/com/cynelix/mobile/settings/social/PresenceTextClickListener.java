/*
 * Button handler for PresenceTextDialog.
 */
package com.cynelix.mobile.settings.social;

import android.content.DialogInterface;
import android.widget.EditText;

import com.cynelix.mobile.R;
import com.cynelix.mobile.service.xmpp.XmppPresence;

final class PresenceTextClickListener implements DialogInterface.OnClickListener {

	final PresenceTextDialog owner;

	PresenceTextClickListener(PresenceTextDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Only the save button acts; cancel does nothing here, and the dialog closes as usual. The
		// new text is paired with the account's current availability, and the account itself is
		// not changed. When there is no callback, nothing happens.
		case DialogInterface.BUTTON_POSITIVE:
			
			EditText inp = (EditText) owner.dialogView
					.findViewById(R.id.account_presence_status);
			String text = inp.getText().toString();
			
			if (owner.callback != null) {
				XmppPresence presence = new XmppPresence(owner.account.getJid(),
						owner.account.getPresence(), text);
				owner.callback.onPresenceChanged(owner.account, presence);
			}
			break;
		}
	}
}
