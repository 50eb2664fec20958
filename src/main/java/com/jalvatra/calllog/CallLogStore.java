package com.jalvatra.calllog;

import com.jalvatra.account.AccountObserver;
import com.jalvatra.calls.CallRecord;
import com.jalvatra.util.Uri;

import java.util.Date;

/**
 * The log of calls and messages.
 */
public interface CallLogStore {

	void addEntry(Uri number, int type, long duration, Date date);

	/** All entries, newest first. */
	CallRecord[] getCalls();

	void registerObserver(AccountObserver observer);

	void unregisterObserver(AccountObserver observer);
}
