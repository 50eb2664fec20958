/*
 * Handles a choice in a presence list dialog by sending the new availability to the account
 * manager.
 */
package com.cynelix.mobile.settings.social;

import android.content.DialogInterface;
import android.content.res.Resources;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppPresence;

final class PresenceChoiceListener implements DialogInterface.OnClickListener {

	final Resources resources;
	final XmppAccount account;
	final AccountListAdapter owner;

	PresenceChoiceListener(AccountListAdapter owner, Resources res,
			XmppAccount acc) {
		this.owner = owner;
		this.resources = res;
		this.account = acc;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// `which` indexes the presence values for the account's type, so the dialog's items must
		// follow that array's order. The entry is parsed as an integer, and the account's current
		// presence text is kept.
		int availability = Integer.valueOf(AccountListAdapter
				.getPresenceValues(resources, account.getAccountType())[which]);

		owner.accountManager.setPresence(account, new XmppPresence(
				account.getJid(), availability, account
						.getPresenceText()));
	}
}
