/*
 * Handles contact cursors on load and on refresh in the same way, posting each to the activity's
 * UI thread, where CursorChangeRunnable passes it to the contacts adapter.
 */
package com.cynelix.mobile.settings.social;

import android.database.Cursor;

import com.cynelix.mobile.service.socialhub.CursorListener;

final class ContactCursorListener implements CursorListener {
	
	final SocialHubActivity activity;

	ContactCursorListener(SocialHubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
		refreshCursor(cursor);
	}

	@Override
	public void onCursorRefreshed(Cursor cursor) {
		refreshCursor(cursor);
	}

	private void refreshCursor(Cursor cursor) {
		activity.runOnUiThread(new CursorChangeRunnable(this, cursor));
	}
}
