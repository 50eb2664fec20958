package com.jalvatra.contacts;

import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A contact of the address book with its addresses. The SIP address (type 1) comes first and is
 * the primary one; a negative id means the contact is not saved.
 */
public class Contact {

	protected long id = -1;
	protected String displayName;

	private final List<ContactAddress> addresses = new ArrayList<ContactAddress>(4);
	private SipUri sipUri;
	private Object data;

	public Contact() {
	}

	public final long getId() {
		return id;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final Collection<ContactAddress> getAddresses() {
		return addresses;
	}

	/** The SIP address, else the first one; null without addresses. */
	public final ContactAddress getPrimaryAddress() {
		return addresses.isEmpty() ? null : addresses.get(0);
	}

	public final SipUri getSipUri() {
		return sipUri;
	}

	/** Replaces the SIP address; null removes it. */
	public final void setSipUri(SipUri uri) {
		for (Iterator<ContactAddress> it = addresses.iterator(); it.hasNext();)
			if (it.next().getType() == 1)
				it.remove();
		sipUri = uri;
		if (uri != null)
			addresses.add(0, new ContactAddress(1, uri));
	}

	public final Object getData() {
		return data;
	}

	public final void setData(Object data) {
		this.data = data;
	}

	/** Adds a number of the given address type. */
	public final void setNumber(String number, int type) {
		if (number == null || number.length() == 0)
			return;
		if (type == 1)
			setSipUri(SipUri.parse(number));
		else
			addresses.add(new ContactAddress(type, SipUri.parse(number)));
	}
}
