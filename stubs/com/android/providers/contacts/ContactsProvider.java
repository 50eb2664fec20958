/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. A small SQLite store with the tables and columns the app's ContactsContract code
 * reads and writes: contacts, raw_contacts, data (names, phone numbers, photos), phone_lookup and
 * contact photos. Every write sends a change notice on ContactsContract.Contacts.CONTENT_URI.
 * Tests and the start register it as the system would:
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1, CONTACT = 2, CONTACT_PHOTO = 3, RAW_CONTACTS = 4, RAW_CONTACT = 5,
			DATA = 6, PHONES = 7, PHONE_LOOKUP = 8;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		matcher.addURI(a, "contacts", CONTACTS);
		matcher.addURI(a, "contacts/#", CONTACT);
		matcher.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
		matcher.addURI(a, "raw_contacts", RAW_CONTACTS);
		matcher.addURI(a, "raw_contacts/#", RAW_CONTACT);
		matcher.addURI(a, "data", DATA);
		matcher.addURI(a, "data/phones", PHONES);
		matcher.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT)");
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " account_name TEXT, account_type TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
						+ " data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
				db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
						+ " contacts.display_name AS display_name, contacts.lookup AS lookup FROM data"
						+ " JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
						+ " JOIN contacts ON raw_contacts.contact_id = contacts._id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String and(String where, String selection) {
		return selection == null || selection.length() == 0 ? where : where + " AND (" + selection + ")";
	}

	private static String[] args(String[] selectionArgs, String... first) {
		if (selectionArgs == null)
			return first;
		String[] all = new String[first.length + selectionArgs.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(selectionArgs, 0, all, first.length, selectionArgs.length);
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String table, where = selection;
		String[] whereArgs = selectionArgs;
		switch (matcher.match(uri)) {
		case CONTACTS:
			table = "contacts";
			break;
		case CONTACT:
			table = "contacts";
			where = and("_id = ?", selection);
			whereArgs = args(selectionArgs, uri.getLastPathSegment());
			break;
		case CONTACT_PHOTO:
			table = "view_data";
			where = and("contact_id = ? AND mimetype = ?", selection);
			whereArgs = args(selectionArgs, uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE);
			break;
		case RAW_CONTACTS:
			table = "raw_contacts";
			break;
		case RAW_CONTACT:
			table = "raw_contacts";
			where = and("_id = ?", selection);
			whereArgs = args(selectionArgs, uri.getLastPathSegment());
			break;
		case DATA:
			table = "view_data";
			break;
		case PHONES:
			table = "view_data";
			where = and("mimetype = ?", selection);
			whereArgs = args(selectionArgs, Phone.CONTENT_ITEM_TYPE);
			break;
		// Numbers match here only when the stored text equals the last path segment exactly,
		// unlike the Android provider, which compares phone numbers loosely, so a number formatted
		// differently (spaces, dashes) is not found.
		case PHONE_LOOKUP:
			table = "(SELECT contact_id AS _id, lookup, display_name, data1 AS number, data2 AS type FROM view_data"
					+ " WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')";
			where = and("number = ?", selection);
			whereArgs = args(selectionArgs, uri.getLastPathSegment());
			break;
		default:
			return null;
		}
		Cursor c = db.query(table, projection, where, whereArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Uri result;
		switch (matcher.match(uri)) {
		// Each raw contact gets a contact of its own with lookup key "key" plus its id (contact 7
		// gets key7); unlike Android, raw contacts are never aggregated into one contact.
		case RAW_CONTACTS: {
			ContentValues contact = new ContentValues();
			contact.putNull("display_name");
			long contactId = db.insert("contacts", null, contact);
			contact.clear();
			contact.put("lookup", "key" + contactId);
			db.update("contacts", contact, "_id = ?", new String[] { String.valueOf(contactId) });
			ContentValues raw = new ContentValues(values);
			raw.put("contact_id", contactId);
			result = ContentUris.withAppendedId(uri, db.insert("raw_contacts", null, raw));
			break;
		}
		case DATA:
			result = ContentUris.withAppendedId(uri, db.insert("data", null, values));
			updateNames(db);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		notifyChange();
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (matcher.match(uri) != DATA)
			throw new IllegalArgumentException("Unknown URI " + uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = db.update("data", values, selection, selectionArgs);
		updateNames(db);
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		switch (matcher.match(uri)) {
		case CONTACT: {
			String[] id = new String[] { uri.getLastPathSegment() };
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)", id);
			db.delete("raw_contacts", "contact_id = ?", id);
			count = db.delete("contacts", "_id = ?", id);
			break;
		}
		case DATA:
			count = db.delete("data", selection, selectionArgs);
			updateNames(db);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		notifyChange();
		return count;
	}

	/** A contact's display name is the name of its structured-name row. */
	private static void updateNames(SQLiteDatabase db) {
		// Only a structured-name row sets the display name; with none it becomes null, whereas
		// Android falls back to other data such as a phone number.
		db.execSQL("UPDATE contacts SET display_name = (SELECT d.data1 FROM data d JOIN raw_contacts r"
				+ " ON d.raw_contact_id = r._id WHERE r.contact_id = contacts._id AND d.mimetype = ? LIMIT 1)",
				new Object[] { StructuredName.CONTENT_ITEM_TYPE });
	}

	private void notifyChange() {
		Context context = getContext();
		context.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, unlike Android, which gives the MIME type of each contacts URI.
		return null;
	}
}
