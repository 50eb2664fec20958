/*
 * Stores call records as rows of the calllog table and reads them back newest first, notifying
 * registered observers after each insert. The single instance is created lazily on the first
 * getInstance call.
 */
package com.cynelix.mobile.callslog;

import android.content.ContentValues;
import android.database.Cursor;

import com.cynelix.mobile.DatabaseHelper;
import com.jalvatra.account.AccountObserver;
import com.jalvatra.calllog.CallLogStore;
import com.jalvatra.calls.CallRecord;
import com.jalvatra.util.Uri;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Call log over the calllog table of DatabaseHelper; the date is kept in milliseconds.
 */
public final class CallLogStoreImpl implements CallLogStore {

	private static CallLogStoreImpl instance;

	private final CopyOnWriteArraySet<AccountObserver> observers = new CopyOnWriteArraySet<AccountObserver>();

	private CallLogStoreImpl() {
	}

	public static synchronized CallLogStore getInstance() {
		if (instance == null)
			instance = new CallLogStoreImpl();
		return instance;
	}

	@Override
	public void addEntry(Uri number, int type, long duration, Date date) {
		ContentValues values = new ContentValues();
		// Keeps only the user part of the URI when it has one, and otherwise its whole text.
		values.put("number", number.getUser() != null ? number.getUser() : number.toString());
		values.put("type", type);
		values.put("duration", duration);
		// The date is written as text, so a plain text sort would put "999" after "1000"; getCalls
		// therefore sorts on CAST(date AS INTEGER).
		values.put("date", String.valueOf(date.getTime()));
		DatabaseHelper.getDatabase().insert("calllog", null, values);
		for (AccountObserver observer : observers)
			observer.onCallLogChanged();
	}

	@Override
	public CallRecord[] getCalls() {
		// Rows with the same date fall back to the higher id first, so the later insert comes
		// first.
		Cursor c = DatabaseHelper.getDatabase().query("calllog", new String[] { "number", "type", "duration", "date" },
				null, null, null, null, "CAST(date AS INTEGER) DESC, id DESC");
		CallRecord[] calls = new CallRecord[c.getCount()];
		// The array is sized from the cursor count, and each moveToNext fills the next slot.
		for (int i = 0; c.moveToNext(); i++)
			calls[i] = new CallRecord(c.getString(0), c.getInt(1), c.getLong(2), new Date(c.getLong(3)));
		c.close();
		return calls;
	}

	@Override
	public void registerObserver(AccountObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterObserver(AccountObserver observer) {
		observers.remove(observer);
	}
}
