package com.cynelix.mobile.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;

import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Address book over ContactsContract (SDK 5 and later). Keys are the provider's lookup keys.
 */
final class ContactsRepositoryV5 extends ContactsRepository {

	private static final String[] contactColumns = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY };
	private static final String[] phoneColumns = new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE };

	@Override
	protected InputStream openPhoto(long id) {
		return Contacts.openContactPhotoInputStream(contentResolver,
				ContentUris.withAppendedId(Contacts.CONTENT_URI, id));
	}

	@Override
	public long getOwnId() {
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
	protected void fillCache(ContactsCache cache) {
		Map<Long, Contact> byId = new HashMap<Long, Contact>();
		Map<String, Contact> byKey = new HashMap<String, Contact>();
		ArrayList<Contact> all = new ArrayList<Contact>();
		Cursor c = contentResolver.query(Contacts.CONTENT_URI, contactColumns, null, null, Contacts.DISPLAY_NAME
				+ " COLLATE NOCASE");
		while (c.moveToNext()) {
			ContactRecord contact = new ContactRecord();
			contact.setContactId(c.getLong(0));
			contact.setDisplayName(c.getString(1));
			byId.put(contact.getId(), contact);
			byKey.put(c.getString(2), contact);
			all.add(contact);
		}
		c.close();
		c = contentResolver.query(Phone.CONTENT_URI, phoneColumns, null, null, null);
		while (c.moveToNext()) {
			Contact contact = byId.get(c.getLong(0));
			if (contact != null)
				contact.setNumber(c.getString(1), addressType(c.getInt(2)));
		}
		c.close();
		cache.contactsById = byId;
		cache.contactsByKey = byKey;
		cache.contactArray = all.toArray(new Contact[all.size()]);
		Logger.debug("ContactsRepositoryV5: " + all.size() + " contacts");
	}

	@Override
	protected Contact buildContact(long id, Contact contact) {
		Cursor c = contentResolver.query(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), contactColumns, null,
				null, null);
		ContactRecord record = null;
		if (c.moveToFirst()) {
			record = contact instanceof ContactRecord ? (ContactRecord) contact : new ContactRecord();
			record.setContactId(id);
			record.setDisplayName(c.getString(1));
		}
		c.close();
		if (record != null) {
			c = contentResolver.query(Phone.CONTENT_URI, phoneColumns, Phone.CONTACT_ID + "=?",
					new String[] { String.valueOf(id) }, null);
			while (c.moveToNext())
				record.setNumber(c.getString(1), addressType(c.getInt(2)));
			c.close();
		}
		return record;
	}

	@Override
	protected long idForKey(String key) {
		Cursor c = contentResolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID }, Contacts.LOOKUP_KEY + "=?",
				new String[] { key }, null);
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}

	@Override
	protected String keyForId(long id) {
		if (id < 0)
			return null;
		Cursor c = contentResolver.query(ContentUris.withAppendedId(Contacts.CONTENT_URI, id),
				new String[] { Contacts.LOOKUP_KEY }, null, null, null);
		String key = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return key;
	}

	@Override
	protected String keyForSip(String jid) {
		Cursor c = contentResolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(jid)),
				new String[] { PhoneLookup.LOOKUP_KEY }, null, null, null);
		String key = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return key;
	}

	@Override
	protected Uri getContentUri() {
		return Contacts.CONTENT_URI;
	}
}
