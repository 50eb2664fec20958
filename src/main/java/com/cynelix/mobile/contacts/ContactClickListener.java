package com.cynelix.mobile.contacts;

/**
 * The listener interface for receiving contactClick events.
 */
public interface ContactClickListener
{

	/**
	 * On contact clicked.
	 * 
	 * @param item
	 *            the item
	 */
	void onContactClicked( ContactItem item );
}
