/*
 * Supplies the ContactsContract columns, the phone table and the phone lookup URI to the
 * ContactsRepository base, and adds photo loading by contact id, the id of the device owner's
 * profile and the contacts table URI on top of it.
 */
package com.cynelix.mobile.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;

import java.io.InputStream;

/**
 * Address book over ContactsContract (SDK 5 and later). Keys are the provider's lookup keys.
 */
final class ContactsRepositoryV5 extends ContactsRepository {

	ContactsRepositoryV5() {
		super(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY }, Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE }, PhoneLookup.CONTENT_FILTER_URI,
				PhoneLookup.LOOKUP_KEY);
	}

	@Override
	protected InputStream openPhoto(long id) {
		return Contacts.openContactPhotoInputStream(contentResolver,
				ContentUris.withAppendedId(Contacts.CONTENT_URI, id));
	}

	@Override
	public long getOwnId() {
		// Only the profile's _ID is read; the first row's id is returned, and -1 stays when the
		// query gives no cursor or no rows.
		Cursor c = contentResolver.query(Profile.CONTENT_URI, new String[] { Profile._ID }, null, null, null);
		long id = -1;
		if (c != null) {
			if (c.moveToFirst())
				id = c.getLong(0);
			c.close();
		}
		return id;
	}

	@Override
	protected Uri getContentUri() {
		return Contacts.CONTENT_URI;
	}
}
