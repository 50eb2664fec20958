package com.jalvatra.contacts;

/**
 * Told when the address book changes.
 */
public interface ContactsObserver {
	void onContactsChanged();
}
