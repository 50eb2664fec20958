package com.cynelix.mobile.contacts;

import java.util.List;

/**
 * The listener interface for receiving contactList events.
 */
public interface ContactListCallback
{

	/**
	 * On contacts selected.
	 * 
	 * @param selectedItems
	 *            the selected items
	 * @param resultCode
	 *            the result code
	 */
	void onContactsSelected( List selectedItems, int resultCode );
}
