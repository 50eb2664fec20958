/*
 * Opens a PresenceTextDialog for the account of the clicked view. The view's tag must be an
 * AccountItem, and the chosen text comes back through PresenceSelectedListener.
 */
package com.cynelix.mobile.settings.social;

import android.view.View;

final class OpenPresenceTextClickListener implements View.OnClickListener {
	final AccountListAdapter adapter;

	OpenPresenceTextClickListener(AccountListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		new PresenceTextDialog(adapter.getContext(), ((AccountItem) v.getTag()).getAccount(), new PresenceSelectedListener(this)).show();
	}
}
