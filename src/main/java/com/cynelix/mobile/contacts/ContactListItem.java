/*
 * A contacts-list row backed by one Contact, whose handler decides the photo, the icons and the
 * click and menu behaviour. getView fills a reused or new row view. filter matches the query
 * case-insensitively against the display name, then against the user part of each address; a null
 * query matches every row.
 */
package com.cynelix.mobile.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactAddress;

/**
 * Row of an address-book contact (or of a call log entry in the dialer): photo or type icon, name,
 * primary number and an action icon.
 */
public final class ContactListItem extends ContactItem {

	private final Contact contact;
	/**
	 * The same handler object is returned as both the click listener and the context-menu
	 * listener.
	 */
	final ContactActionHandler handler;

	private ContactListItem(Contact contact, ContactActionHandler handler) {
		this.contact = contact;
		this.handler = handler;
	}

	public static ContactListItem create(Contact contact, ContactActionHandler handler) {
		return new ContactListItem(contact, handler);
	}

	public Contact getContact() {
		return contact;
	}

	@Override
	public View getView(Context context, LayoutInflater inflater, View view, int maxItems) {
		// Inflated without a parent, so a new row is built only when no view is offered for reuse.
		if (view == null)
			view = inflater.inflate(R.layout.contact_list_item, null);
		((TextView) view.findViewById(R.id.contact_name)).setText(VippieApplication.resolveDisplayName(contact, null));
		// A contact with no primary address gets a blank number line.
		ContactAddress address = contact.getPrimaryAddress();
		((TextView) view.findViewById(R.id.contact_number)).setText(address != null ? address.getUri()
				.toDisplayString() : "");
		ImageView photoView = (ImageView) view.findViewById(R.id.contact_photo);
		// The photo is requested only when the handler says this contact shows one; if it does
		// not, or no bitmap comes back, the presence icon fills the slot.
		Bitmap photo = handler.showsPhoto(contact) ? handler.getPhoto(contact) : null;
		if (photo != null)
			photoView.setImageBitmap(photo);
		else
			photoView.setImageResource(handler.getPresenceIcon(contact));
		((ImageView) view.findViewById(R.id.contact_action)).setImageResource(handler.getActionIcon(contact));
		return view;
	}

	@Override
	public boolean filter(String query) {
		if (query == null || contains(contact.getDisplayName(), query))
			return true;
		for (ContactAddress address : contact.getAddresses())
			if (contains(address.getUri().getUser(), query))
				return true;
		return false;
	}

	@Override
	public ContactClickListener getListener() {
		return handler;
	}

	@Override
	public ContactMenuListener getMenuListener() {
		return handler;
	}
}
