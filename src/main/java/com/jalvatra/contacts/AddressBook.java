package com.jalvatra.contacts;

import android.content.Intent;
import android.graphics.Bitmap;

import com.cynelix.mobile.util.BitmapCallback;

/**
 * The address book: the phone's contacts with the SIP numbers the app saved for them.
 */
public interface AddressBook {

	void addListener(ContactsObserver listener);

	void removeListener(ContactsObserver listener);

	void saveContact(Contact contact);

	/** Removes the contact from the phone's address book; false when nothing was deleted. */
	boolean deleteContact(Contact contact);

	Intent getViewIntent(Contact contact);

	Intent getEditIntent(Contact contact);

	Intent getInsertIntent();

	Contact getOwnContact();

	Contact[] getAllContacts();

	Contact getContactById(long id, boolean useCache);

	/** The contact with this SIP login or number (or phone number); never null. */
	Contact getContactByJid(String jid, boolean useCache);

	/** The cached photo, or null while it loads; the callback hears of a loaded one. */
	Bitmap loadPhoto(Contact contact, BitmapCallback callback);
}
