/*
 * Swaps a new cursor into the contacts adapter on the UI thread; CursorAdapter.changeCursor also
 * closes the previous cursor.
 */
package com.cynelix.mobile.settings.social;

import android.database.Cursor;

final class CursorChangeRunnable implements Runnable {

	private final ContactCursorListener outer;
	private final Cursor cursor;

	CursorChangeRunnable(ContactCursorListener outer, Cursor cursor) {
		this.outer = outer;
		this.cursor = cursor;
	}

	@Override
	public void run() {
		outer.activity.contactsAdapter.changeCursor(cursor);
	}

}
