package com.cynelix.mobile.contacts;

import com.jalvatra.contacts.Contact;

/**
 * Makes the rows of address-book contacts and takes back the rows of a replaced list.
 */
public interface ContactRowFactory {

	ContactItem createItem(Contact contact, ContactRowCallbacks callbacks);

	void release(ContactItem[] items);
}
