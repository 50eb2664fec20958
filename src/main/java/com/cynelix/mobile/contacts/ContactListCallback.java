package com.cynelix.mobile.contacts;

import java.util.List;

/**
 * One source of contact list rows, called in turn by ContactLoaderThread.
 */
public interface ContactListCallback
{

	/**
	 * Adds this source's rows.
	 * 
	 * @param items
	 *            the list the rows are added to
	 * @param flags
	 *            the address types listed
	 */
	void loadContacts( List items, int flags );
}
