/*
 * Click handler for a row's presence icon. It reads the AccountItem stored in the icon's tag by
 * AccountListAdapter.getView and picks a presence label array by account type, with a separate
 * array for FACEBOOK. It then shows the labels in a dialog whose selection goes to a
 * PresenceChoiceListener for that account.
 */
package com.cynelix.mobile.settings.social;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;

import com.cynelix.mobile.R;
import com.cynelix.mobile.service.xmpp.XmppAccount;

final class StatusClickListener implements View.OnClickListener {
	final AccountListAdapter adapter;

	StatusClickListener(AccountListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		// The tag is refreshed on each bind, so it names the account the row currently shows.
		XmppAccount account = ((AccountItem) v.getTag()).getAccount();

		Resources r = adapter.getContext().getResources();
		String[] items = null;
		
		switch (account.getAccountType())	{	
		case FACEBOOK:
			items = r.getStringArray(R.array.xmpp_presence_fb);
			break;
		case GOOGLE:
			items = r.getStringArray(R.array.xmpp_presence);			
			break;
		default:
			items = r.getStringArray(R.array.xmpp_presence);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
		builder.setItems(items, new PresenceChoiceListener(adapter, r, account));
		builder.create().show();
	}
}
