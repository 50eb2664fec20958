package com.cynelix.mobile.contacts;

import android.view.ContextMenu;
import android.view.MenuItem;

/**
 * The listener interface for receiving contactMenu events.
 */
public interface ContactMenuListener
{

	/**
	 * Populate context menu.
	 * 
	 * @param item
	 *            the item
	 * @param menu
	 *            the menu
	 */
	void populateContextMenu( ContactItem item, ContextMenu menu );

	/**
	 * On context menu item.
	 * 
	 * @param item
	 *            the item
	 * @param index
	 *            the index
	 * @param menuItem
	 *            the menu item
	 * 
	 * @return true, if successful
	 */
	boolean onContextMenuItem( ContactItem item, int index, MenuItem menuItem );
}
