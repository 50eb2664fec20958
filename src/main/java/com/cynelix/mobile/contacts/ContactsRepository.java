package com.cynelix.mobile.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.util.BitmapCallback;
import com.cynelix.mobile.util.DeviceInfo;
import com.cynelix.mobile.util.StringUtil;
import com.jalvatra.contacts.AddressBook;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsObserver;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Contacts repository. Provides registration for change listeners.
 */
public abstract class ContactsRepository implements AddressBook {

	/** The columns. */
	private static final String[] contactColumns = new String[] { "key", "sip_login", "sip_number" };

	/** The instance. */
	private static ContactsRepository instance;

	/** The content resolver. */
	protected ContentResolver contentResolver;

	private SQLiteDatabase database;
	private ContactsCache cache = new ContactsCache();
	private ContactsContentObserver observer;

	/**
	 * Copy-on-write, so a listener may add or remove listeners while being notified.
	 */
	private CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();

	/** What differs between the providers: see the constructor. */
	private String[] peopleColumns, phoneColumns;
	private Uri phonesUri, lookupUri;
	private String lookupKey;

	/**
	 * Init repository
	 */
	protected ContactsRepository() {
		// Only the first construction registers the observer and opens the database. instance is
		// assigned after the constructor returns, so the object built by getInstance takes this
		// branch.
		if (instance == null) {
			contentResolver = VippieApplication.getResolver();

			observer = new ContactsContentObserver(this);
			contentResolver.registerContentObserver(getContentUri(), true, observer);

			database = DatabaseHelper.getDatabase();
			invalidateCache();
		}
	}

	/**
	 * Init repository over a contacts provider: its people columns (id, name, key), its phones
	 * (uri, and columns person id, number and type) and its number lookup (uri and key column).
	 */
	protected ContactsRepository(String[] peopleColumns, Uri phonesUri, String[] phoneColumns, Uri lookupUri,
			String lookupKey) {
		this();
		this.peopleColumns = peopleColumns;
		this.phonesUri = phonesUri;
		this.phoneColumns = phoneColumns;
		this.lookupUri = lookupUri;
		this.lookupKey = lookupKey;
	}

	/**
	 * Gets the single instance of ContactsRepository.
	 * 
	 * @return single instance of ContactsRepository
	 */
	public static ContactsRepository getInstance() {
		// SDK 5 and later use ContactsRepositoryV5, older ones use ContactsRepositoryLegacy.
		synchronized (ContactsRepository.class) {
			if (instance == null)
				if (DeviceInfo.getSdkVersion() >= 5)
					instance = new ContactsRepositoryV5();
				else
					instance = new ContactsRepositoryLegacy();
		}

		return instance;
	}

	/**
	 * Adds the listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	@Override
	public final void addListener(final ContactsObserver listener) {
		listeners.add(listener);
	}

	/**
	 * Removes the listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	@Override
	public final void removeListener(final ContactsObserver listener) {
		listeners.remove(listener);
	}

	/**
	 * Save contact's SIP number to the local contacts table.
	 * 
	 * @param contact
	 *            the contact
	 */
	@Override
	public final void saveContact(final Contact contact) {
		boolean notify = false;

		String key = keyForId(contact.getId());
		Cursor cursor = database.query(true, "contacts", new String[] { "key" }, "key LIKE ?", new String[] { key },
				null, null, null, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();

		SipUri uri = contact.getSipUri();

		// With a SIP URI the row is updated or inserted. Without one, an existing row is deleted.
		// Listeners hear only of these changes.
		if (uri != null) {
			if (exists) {
				String jid = uri.getUser();

				ContentValues values = new ContentValues();
				// A null user leaves sip_number unchanged on update and unset on insert.
				if (jid != null)
					values.put("sip_number", jid);

				if (values.size() != 0)
					database.update("contacts", values, "key LIKE ?", new String[] { key });
			} else {
				String jid = uri.getUser();

				ContentValues values = new ContentValues();
				values.put("key", key);
				if (jid != null)
					values.put("sip_number", jid);

				database.insert("contacts", null, values);
			}

			notify = true;
		} else if (exists) {
			deleteContact(key);
			notify = true;
		}

		if (notify) {
			invalidateCache();
			notifyListeners();
		}
	}

	/**
	 * Get intent to view single contact
	 * 
	 * @param contact
	 *            - contact for view
	 * @return the view intent
	 */
	@Override
	public final Intent getViewIntent(final Contact contact) {
		// The contact id is appended to the content URI, e.g. id 42 gives ".../42".
		final Uri uri = ContentUris.withAppendedId(getContentUri(), contact.getId());
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * Gets the edit intent.
	 * 
	 * @param contact
	 *            - contact to edit
	 * @return the edit intent
	 */
	@Override
	public final Intent getEditIntent(final Contact contact) {
		final Uri uri = ContentUris.withAppendedId(getContentUri(), contact.getId());
		return new Intent(Intent.ACTION_EDIT, uri);
	}

	/**
	 * Gets the insert intent.
	 * 
	 * @return the insert intent
	 */
	@Override
	public final Intent getInsertIntent() {
		return new Intent(Intent.ACTION_INSERT, getContentUri());
	}

	/**
	 * Gets the own contact.
	 * 
	 * @return the own contact
	 */
	@Override
	public final Contact getOwnContact() {
		return getContactById(getOwnId(), true);
	}

	/**
	 * Ensure cache
	 */
	private synchronized void ensureCached() {
		// Contacts come from fillCache first. SIP data from the local table is then laid over
		// them.
		if (!cache.cached) {

			Logger.info("ContactsRepository: Caching contacts...");
			final long start = System.currentTimeMillis();
			fillCache(cache);

			String key;
			long id;
			Contact contact;

			ContactsCache cache = this.cache;
			Cursor cursor = database.query(true, "contacts", contactColumns, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				key = cursor.getString(0);
				id = -1;

				// An id found through contactsByKey is preferred. idForKey is the fallback.
				if (cache.contactsByKey != null) {
					contact = (Contact) cache.contactsByKey.get(key);
					if (contact != null) {
						id = contact.getId();
					}
				}

				if (id < 0)
					id = idForKey(key);

				// A key with no cached contact yields null here, and fillContact then only acts on
				// a negative id.
				contact = (Contact) cache.contactsById.get(id);
				fillContact(cursor, key, id, contact);
			}

			cursor.close();
			// Set only after the loop completes. If filling throws, the next call fills the cache
			// again.
			cache.cached = true;

			Logger.info("ContactsRepository: Caching contacts took: " + (System.currentTimeMillis() - start) + "ms");
		}
	}

	/**
	 * Invalidate cache
	 */
	public final synchronized void invalidateCache() {
		// contactArray becomes empty rather than null, so direct readers still get an array.
		cache.cached = false;
		cache.contactsById = null;
		cache.contactsByKey = null;
		cache.contactArray = new Contact[0];
	}

	/**
	 * Gets all cached contacts.
	 * 
	 * @return the all contacts
	 */
	@Override
	public final Contact[] getAllContacts() {
		ensureCached();
		return cache.contactArray;
	}

	/**
	 * Gets contact info by contactId.
	 * 
	 * @param contactId
	 *            id of contact
	 * @param useCache
	 *            use cached result
	 * @return contact for specified contactId
	 */
	@Override
	public final Contact getContactById(long contactId, boolean useCache) {
		Contact contact = null;

		// When useCache is false or the cache is not filled, the lookup goes to the database.
		if (useCache && cache.cached)
			contact = (Contact) cache.contactsById.get(contactId);

		if (contact == null) {
			// A negative id returns null.
			if (contactId >= 0) {
				final String key = keyForId(contactId);
				// A contact that the address book no longer holds has no key: there is none.
				if (key == null)
					return null;

				// The built contact is returned even when the local table has no row, in which
				// case it gets no SIP URI from here.
				contact = buildContact(contactId, null);

				Cursor cursor = database.query(true, "contacts", contactColumns, "key LIKE ?", new String[] { key },
						null, null, null, null);
				if (cursor.moveToFirst()) {
					fillContact(cursor, key, contactId >= 0 ? contactId : idForKey(key), contact);
				}
				cursor.close();
			}
		}
		return contact;
	}

	/**
	 * Fill contact with the SIP number of the cursor row, or delete the row
	 * when the contact no longer exists.
	 * 
	 * @param c
	 *            - cursor contains contact row
	 * @param key
	 *            key of contact
	 * @param contactId
	 * @param contact
	 */
	private Contact fillContact(Cursor c, String key, long contactId, Contact contact) {
		// A negative id means the address-book contact is gone, so its local row is removed.
		if (contactId >= 0) {
			if (contact != null) {
				final String sip_login = c.getString(1), sip_number = c.getString(2);

				// A non-empty sip_number wins over sip_login. With sip_number "" and sip_login
				// "alice", "alice" is parsed.
				contact.setSipUri(SipUri.parse(sip_number != null && sip_number.length() != 0 ? sip_number
						: sip_login));
			}
		} else
			deleteContact(key);

		return contact;
	}

	/**
	 * Gets contact info by jid.
	 * 
	 * @param jid
	 *            the jid
	 * @param useCache
	 *            the use cache
	 * @return for specified jid
	 */
	@Override
	public final Contact getContactByJid(String jid, boolean useCache) {
		int connectionType = 1;
		ContactRecord contact;
		String key;

		// Matches the login, the number, or the number with a leading "+". For example, "123" also
		// finds "+123".
		Cursor cursor = database.query(true, "contacts", new String[] { "key" },
				"sip_login = ? OR sip_number = ? OR sip_number = ?", new String[] { jid, jid, "+" + jid },
				null, null, null, null);

		if (cursor.moveToFirst())
			key = cursor.getString(0);
		else
			key = null;

		cursor.close();

		// connectionType stays 1 only when no local row matched and keyForSip succeeded. Every
		// other path sets -1.
		if (key == null) {
			try {
				key = keyForSip(jid);
			} catch (Exception ex) {
				Logger.error(ex.getMessage());
				connectionType = -1;
			}
		} else
			connectionType = -1;

		// The cast requires buildContact to produce ContactRecord instances.
		if (key != null)
			contact = (ContactRecord) getContactById(idForKey(key), useCache);
		else
			contact = null;

		// Never returns null. An unknown jid yields a new ContactRecord that carries the jid as
		// its number.
		if (contact == null) {
			contact = new ContactRecord();
			if (!StringUtil.isEmpty(jid))
				ContactRecord.applyLookupResult(contact, jid, connectionType);
		}

		return contact;
	}

	/**
	 * Delete contact.
	 * 
	 * @param key
	 *            the key
	 */
	private void deleteContact(String key) {
		database.delete("contacts", "key LIKE ?", new String[] { key });
	}

	/**
	 * Delete the contact from the phone's address book, with its local SIP row.
	 * 
	 * @param contact
	 *            the contact
	 * @return true when the address book deleted it
	 */
	@Override
	public final boolean deleteContact(final Contact contact) {
		final String key = keyForId(contact.getId());
		if (key != null)
			deleteContact(key);
		return contact.getId() >= 0
				&& contentResolver.delete(ContentUris.withAppendedId(getContentUri(), contact.getId()), null, null) > 0;
	}

	/**
	 * Address type (2 home, 3 mobile, 4 work, -1 other) of a provider phone type (1 home, 2
	 * mobile, 3 work).
	 */
	protected static int addressType(int phoneType) {
		return phoneType >= 1 && phoneType <= 3 ? phoneType + 1 : -1;
	}

	/**
	 * Load contact's thumbnail image.
	 * 
	 * @param target
	 *            the target
	 * @param callback
	 *            the callback
	 * 
	 * @return the bitmap
	 */
	@Override
	public Bitmap loadPhoto(final Contact target, final BitmapCallback callback) {
		final long id = target.getId();
		if (id < 0)
			return null;
		synchronized (photos) {
			if (photos.containsKey(id))
				return photos.get(id);
			photos.put(id, null);
		}
		new Thread("ContactPhoto") {
			@Override
			public void run() {
				InputStream in = openPhoto(id);
				Bitmap photo = in != null ? BitmapFactory.decodeStream(in) : null;
				if (photo != null) {
					synchronized (photos) {
						photos.put(id, photo);
					}
					if (callback != null)
						callback.onBitmapLoaded(photo);
				}
			}
		}.start();
		return null;
	}

	/** Loaded photos by contact id; null while loading or when the contact has none. */
	private final Map<Long, Bitmap> photos = new HashMap<Long, Bitmap>();

	/**
	 * Opens the photo of the provider's contact with this id, or returns null when it has none.
	 */
	protected abstract InputStream openPhoto(long id);

	/**
	 * Gets the own id.
	 * 
	 * @return the own id
	 */
	public abstract long getOwnId();

	/**
	 * Fill cache.
	 * 
	 * @param cache
	 *            - cache
	 */
	protected void fillCache(ContactsCache cache) {
		Map<Long, Contact> byId = new HashMap<Long, Contact>();
		Map<String, Contact> byKey = new HashMap<String, Contact>();
		ArrayList<Contact> all = new ArrayList<Contact>();
		Cursor c = contentResolver.query(getContentUri(), peopleColumns, null, null, peopleColumns[1] + " COLLATE NOCASE");
		while (c.moveToNext()) {
			ContactRecord contact = new ContactRecord();
			contact.setContactId(c.getLong(0));
			contact.setDisplayName(c.getString(1));
			byId.put(contact.getId(), contact);
			byKey.put(c.getString(2), contact);
			all.add(contact);
		}
		c.close();
		c = contentResolver.query(phonesUri, phoneColumns, null, null, null);
		while (c.moveToNext()) {
			Contact contact = byId.get(c.getLong(0));
			if (contact != null)
				contact.setNumber(c.getString(1), addressType(c.getInt(2)));
		}
		c.close();
		cache.contactsById = byId;
		cache.contactsByKey = byKey;
		cache.contactArray = all.toArray(new Contact[all.size()]);
		Logger.debug("ContactsRepository: " + all.size() + " contacts");
	}

	/**
	 * Build contact.
	 * 
	 * @param id
	 *            - contact id
	 * @param contact
	 *            - new instance of contact
	 * @return the contact
	 */
	protected Contact buildContact(long id, Contact contact) {
		Cursor c = contentResolver.query(ContentUris.withAppendedId(getContentUri(), id), peopleColumns, null, null,
				null);
		ContactRecord record = null;
		if (c.moveToFirst()) {
			record = contact instanceof ContactRecord ? (ContactRecord) contact : new ContactRecord();
			record.setContactId(id);
			record.setDisplayName(c.getString(1));
		}
		c.close();
		if (record != null) {
			c = contentResolver.query(phonesUri, phoneColumns, phoneColumns[0] + "=?",
					new String[] { String.valueOf(id) }, null);
			while (c.moveToNext())
				record.setNumber(c.getString(1), addressType(c.getInt(2)));
			c.close();
		}
		return record;
	}

	/**
	 * Id for key.
	 * 
	 * @param key
	 *            - contact key
	 * @return long - contact id
	 */
	protected long idForKey(String key) {
		Cursor c = contentResolver.query(getContentUri(), new String[] { peopleColumns[0] }, peopleColumns[2] + "=?",
				new String[] { key }, null);
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}

	/**
	 * Key for id.
	 * 
	 * @param id
	 *            - contact id
	 * @return Contact key for specified contact id
	 */
	protected String keyForId(long id) {
		if (id < 0)
			return null;
		Cursor c = contentResolver.query(ContentUris.withAppendedId(getContentUri(), id),
				new String[] { peopleColumns[2] }, null, null, null);
		String key = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return key;
	}

	/**
	 * Key for sip.
	 * 
	 * @param jid
	 *            - jabber id
	 * @return key
	 */
	protected String keyForSip(String jid) {
		Cursor c = contentResolver.query(Uri.withAppendedPath(lookupUri, Uri.encode(jid)), new String[] { lookupKey },
				null, null, null);
		String key = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return key;
	}

	/**
	 * Get ContactsRepository content resource Uri
	 * 
	 * @return The Uri.
	 */
	protected abstract Uri getContentUri();

	/**
	 * Notify contact listeners.
	 */
	protected void notifyListeners() {
		// Iterates a snapshot, so listeners added or removed during callbacks do not affect this
		// pass.
		for (ContactsObserver co : (CopyOnWriteArraySet<ContactsObserver>) this.listeners)
			co.onContactsChanged();
	}
}
