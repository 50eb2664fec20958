package com.jalvatra.contacts;

import com.jalvatra.util.Uri;

/**
 * One address of a contact. Types: 1 SIP, 2 home, 3 mobile, 4 work, 5 XMPP, -1 other.
 */
public class ContactAddress {

	private final int type;
	private final Uri uri;

	public ContactAddress(int type, Uri uri) {
		this.type = type;
		this.uri = uri;
	}

	public final int getType() {
		return type;
	}

	public final Uri getUri() {
		return uri;
	}
}
