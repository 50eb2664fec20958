/*
 * Renders one XMPP roster contact in the shared contact row layout, with the presence icon in the
 * photo slot and the action icon hidden, and matches the row against filter text by name or
 * address. Taps and menu events both go to the single ContactEventsListener given at construction.
 */
package com.cynelix.mobile.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppPresence;

/**
 * Row of an XMPP roster contact with its presence.
 */
public final class XmppListItem extends ContactItem {

	/**
	 * Not final, so update can swap in a newer contact; the presence given at construction stays
	 * as it was.
	 */
	private XmppContact contact;
	private final int presence;
	private final ContactEventsListener listener;

	XmppListItem(XmppContact contact, int presence, ContactEventsListener listener) {
		this.contact = contact;
		this.presence = presence;
		this.listener = listener;
	}

	public XmppContact getXmppContact() {
		return contact;
	}

	public void update(XmppContact contact) {
		this.contact = contact;
	}

	@Override
	public View getView(Context context, LayoutInflater inflater, View view, int maxItems) {
		if (view == null)
			view = inflater.inflate(R.layout.contact_list_item, null);
		// A null or empty name or status falls back to the URI's display string, so a contact with
		// neither shows its address on both lines.
		String name = contact.getName();
		((TextView) view.findViewById(R.id.contact_name)).setText(name != null && name.length() > 0 ? name : contact
				.getUri().toDisplayString());
		String status = contact.getStatus();
		((TextView) view.findViewById(R.id.contact_number)).setText(status != null && status.length() > 0 ? status
				: contact.getUri().toDisplayString());
		((ImageView) view.findViewById(R.id.contact_photo)).setImageResource(XmppPresence.getPresenceIcon(presence));
		view.findViewById(R.id.contact_action).setVisibility(View.GONE);
		return view;
	}

	@Override
	public boolean filter(String query) {
		// A null query matches every row; otherwise the name or the displayed address must contain
		// it, as tested by the base class's contains.
		return query == null || contains(contact.getName(), query) || contains(contact.getUri().toDisplayString(), query);
	}

	@Override
	public ContactClickListener getListener() {
		return listener;
	}

	@Override
	public ContactMenuListener getMenuListener() {
		return listener;
	}
}
