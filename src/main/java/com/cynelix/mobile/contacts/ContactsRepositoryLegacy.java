package com.cynelix.mobile.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import com.jalvatra.contacts.Contact;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Address book over android.provider.Contacts (before SDK 5). Keys are the people ids as text;
 * that API has no own contact.
 */
@SuppressWarnings("deprecation")
final class ContactsRepositoryLegacy extends ContactsRepository {

	private static final String[] peopleColumns = new String[] { People._ID, People.NAME };
	private static final String[] phoneColumns = new String[] { Phones.PERSON_ID, Phones.NUMBER, Phones.TYPE };

	@Override
	protected InputStream openPhoto(long id) {
		return People.openContactPhotoInputStream(contentResolver,
				ContentUris.withAppendedId(People.CONTENT_URI, id));
	}

	@Override
	public long getOwnId() {
		return -1;
	}

	@Override
	protected void fillCache(ContactsCache cache) {
		Map<Long, Contact> byId = new HashMap<Long, Contact>();
		Map<String, Contact> byKey = new HashMap<String, Contact>();
		ArrayList<Contact> all = new ArrayList<Contact>();
		Cursor c = contentResolver.query(People.CONTENT_URI, peopleColumns, null, null, People.NAME + " COLLATE NOCASE");
		while (c.moveToNext()) {
			ContactRecord contact = new ContactRecord();
			contact.setContactId(c.getLong(0));
			contact.setDisplayName(c.getString(1));
			byId.put(contact.getId(), contact);
			byKey.put(String.valueOf(contact.getId()), contact);
			all.add(contact);
		}
		c.close();
		c = contentResolver.query(Phones.CONTENT_URI, phoneColumns, null, null, null);
		while (c.moveToNext()) {
			Contact contact = byId.get(c.getLong(0));
			if (contact != null)
				contact.setNumber(c.getString(1), addressType(c.getInt(2)));
		}
		c.close();
		cache.contactsById = byId;
		cache.contactsByKey = byKey;
		cache.contactArray = all.toArray(new Contact[all.size()]);
	}

	@Override
	protected Contact buildContact(long id, Contact contact) {
		Cursor c = contentResolver.query(ContentUris.withAppendedId(People.CONTENT_URI, id), peopleColumns, null, null,
				null);
		ContactRecord record = null;
		if (c.moveToFirst()) {
			record = contact instanceof ContactRecord ? (ContactRecord) contact : new ContactRecord();
			record.setContactId(id);
			record.setDisplayName(c.getString(1));
		}
		c.close();
		if (record != null) {
			c = contentResolver.query(Phones.CONTENT_URI, phoneColumns, Phones.PERSON_ID + "=?",
					new String[] { String.valueOf(id) }, null);
			while (c.moveToNext())
				record.setNumber(c.getString(1), addressType(c.getInt(2)));
			c.close();
		}
		return record;
	}

	@Override
	protected long idForKey(String key) {
		try {
			return keyForId(Long.parseLong(key)) != null ? Long.parseLong(key) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	protected String keyForId(long id) {
		if (id < 0)
			return null;
		Cursor c = contentResolver.query(ContentUris.withAppendedId(People.CONTENT_URI, id),
				new String[] { People._ID }, null, null, null);
		String key = c.moveToFirst() ? String.valueOf(id) : null;
		c.close();
		return key;
	}

	@Override
	protected String keyForSip(String jid) {
		Cursor c = contentResolver.query(Uri.withAppendedPath(Phones.CONTENT_FILTER_URL, Uri.encode(jid)),
				new String[] { Phones.PERSON_ID }, null, null, null);
		String key = c.moveToFirst() ? String.valueOf(c.getLong(0)) : null;
		c.close();
		return key;
	}

	@Override
	protected Uri getContentUri() {
		return People.CONTENT_URI;
	}
}
