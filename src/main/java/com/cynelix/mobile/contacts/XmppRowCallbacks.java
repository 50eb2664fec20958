/*
 * Reads the roster from the hub_contact table into XmppListItem rows when the loading flags ask
 * for it, and handles those rows' taps and context menu. A tap and the one menu entry both close
 * the activity's dialogs and pass the contact's URI to the application's handleNumber; any other
 * menu entry goes to ContactsActivity.handleMenuItem.
 */
package com.cynelix.mobile.contacts;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppUri;

import java.util.List;

/**
 * Loads the XMPP roster contacts (hub_contact) as rows when flag bit 2 is set; a tap or the menu
 * opens messages with the contact.
 */
final class XmppRowCallbacks implements ContactEventsListener, ContactListCallback {

	private final ContactsActivity activity;

	XmppRowCallbacks(ContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void loadContacts(List list, int flags) {
		if ((flags & 2) == 0)
			return;
		// Rows come sorted by name, or by jid where the name is null, ignoring case. The cursor
		// columns are read by position, so the projection order must not change: column 3 is the
		// presence number and column 4 becomes the status text.
		Cursor c = DatabaseHelper.getDatabase().query("hub_contact",
				new String[] { "_id", "jid", "name", "presence", "presence_text" }, null, null, null, null,
				"coalesce(name, jid) COLLATE NOCASE");
		while (c.moveToNext())
			list.add(new XmppListItem(new XmppContact(c.getLong(0), XmppUri.parse(c.getString(1)), c.getString(2),
					c.getString(4)), c.getInt(3), this));
		c.close();
	}

	@Override
	public void onContactClicked(ContactItem item) {
		activity.closeDialogs();
		VippieApplication.handleNumber(activity, ((XmppListItem) item).getXmppContact().getUri(), 0);
	}

	@Override
	public void populateContextMenu(ContactItem item, ContextMenu menu) {
		XmppContact contact = ((XmppListItem) item).getXmppContact();
		menu.setHeaderTitle(contact.getName() != null ? contact.getName() : contact.getUri().toDisplayString());
		menu.add(0, 5, 0, R.string.menu_send_msg);
	}

	@Override
	public boolean onContextMenuItem(ContactItem item, int index, MenuItem menuItem) {
		// Only item id 5, the entry added in populateContextMenu, is handled here.
		if (menuItem.getItemId() != 5)
			return ContactsActivity.handleMenuItem(activity, index, menuItem);
		onContactClicked(item);
		return true;
	}
}
