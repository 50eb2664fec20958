/*
 * Writable Contact subclass letting this package set the id, display name and one looked-up number
 * with its address type.
 */
package com.cynelix.mobile.contacts;

import com.jalvatra.contacts.Contact;

public final class ContactRecord extends Contact
{

	ContactRecord()
	{
	}

	final void setContactId( long contactId )
	{
		id = contactId;
	}

	final void setDisplayName( String displayName )
	{
		this.displayName = displayName;
	}

	static void applyLookupResult( ContactRecord contact, String jid, int type )
	{
		contact.setNumber( jid, type );
	}
}
