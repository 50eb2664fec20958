package com.cynelix.mobile.contacts;

import android.database.ContentObserver;

import com.jalvatra.util.Logger;

/**
 * Contact content observer. Invalidates the repository cache on changes.
 */
final class ContactsContentObserver extends ContentObserver {

	/** The repository. */
	final ContactsRepository repository;

	/**
	 * Instantiates a new contacts content observer.
	 * 
	 * @param repository
	 *            the repository
	 */
	public ContactsContentObserver(ContactsRepository repository) {
		// With no handler, onChange runs on the thread that delivers the notification, not the
		// main thread.
		super(null);
		this.repository = repository;
	}

	/**
	 * On change.
	 * 
	 * @param selfChange
	 *            the self change
	 * 
	 */
	@Override
	public final void onChange(final boolean selfChange) {
		super.onChange(selfChange);

		Logger.info("ContactsContentObserver.onChange()");
		// The cache is invalidated before notifying, so listeners that read contacts cause a fresh
		// fill.
		repository.invalidateCache();
		repository.notifyListeners();
	}
}
