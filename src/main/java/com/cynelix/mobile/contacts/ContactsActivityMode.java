package com.cynelix.mobile.contacts;

/**
 * BROWSE calls the tapped contact; PICK_PHONE_NUMBER returns its number as the "uri" extra.
 */
public enum ContactsActivityMode {
	BROWSE, PICK_PHONE_NUMBER
}
