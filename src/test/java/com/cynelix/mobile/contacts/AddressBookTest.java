/*
 * Tests the app's contact store and call log against Robolectric's contacts provider and the app's
 * own SQLite tables. setUp creates a host and empties the contacts and calllog tables. The static
 * helpers write a contact the way the system contacts app does and attach a SIP number through the
 * store, and ContactsScreensTest reuses them. The tests count change notifications through
 * listeners and check lookups by SIP number, phone number and contact id.
 */
package com.cynelix.mobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.cynelix.mobile.AppHost;
import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.calls.CallRecord;
import com.jalvatra.contacts.AddressBook;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsObserver;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

	private AppHost host;
	/**
	 * Counts onContactsChanged calls. It is a field so the anonymous listener can increment it.
	 */
	private int changes;

	@Before
	public void setUp() throws Exception {
		host = fresh();
	}

	@After
	public void tearDown() {
		// Stops the host after every test so the next one starts with a new host.
		host.stop();
	}

	/** A new app gets a new address book and an empty SIP number table and call log, as a new install would. */
	static AppHost fresh() throws Exception {
		AppHost host = new AppHost();
		// The host is created first, and then the database it reaches is emptied.
		DatabaseHelper.getDatabase().delete("contacts", null, null);
		DatabaseHelper.getDatabase().delete("calllog", null, null);
		return host;
	}

	/** Adds a contact to the phone's address book as the phone's own contacts app would. */
	public static long addContact(String name, String phone) {
		ContentResolver resolver = VippieApplication.getResolver();
		// An empty raw contact is inserted first. The row id parsed from the returned URI links
		// the name and phone data rows to it.
		long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, v);
		// A null phone gives a contact with a name only.
		if (phone != null) {
			// The values object is cleared before reuse; without this, the phone row would also
			// carry the display name columns.
			v.clear();
			v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
			v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			v.put(Phone.NUMBER, phone);
			v.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(ContactsContract.Data.CONTENT_URI, v);
		}
		// The aggregate contact id can differ from the raw id, so it is read back from the raw
		// contact row. The store's contacts report that id.
		android.database.Cursor c = resolver.query(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
				raw), new String[] { ContactsContract.RawContacts.CONTACT_ID }, null, null, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	/** Saves a SIP number for the contact through the app, as the details screen does. */
	static void saveSip(long id, String number) {
		AddressBook book = VippieApplication.getContactsStore();
		Contact contact = book.getContactById(id, false);
		contact.setSipUri(SipUri.parse(number));
		book.saveContact(contact);
	}

	@Test
	public void savedSipNumberIsFoundByNumberAndIdAndChangesAreNoticed() {
		AddressBook book = VippieApplication.getContactsStore();
		book.addListener(new ContactsObserver() {
			@Override
			public void onContactsChanged() {
				changes++;
			}
		});
		long id = addContact("Alice", "555123");
		// Inserting into the provider already notifies the store's listeners at least once, so the
		// counter is reset to measure the save on its own.
		assertTrue(changes > 0);
		changes = 0;
		saveSip(id, "1001");
		// Saving the SIP number notifies exactly once.
		assertEquals(1, changes);

		Contact byNumber = book.getContactByJid("1001", true);
		assertEquals(id, byNumber.getId());
		assertEquals("Alice", byNumber.getDisplayName());
		Contact byId = book.getContactById(id, true);
		assertEquals("1001", byId.getSipUri().getUser());
		assertEquals(1, byId.getPrimaryAddress().getType());
		// The SIP number gives a primary address of type 1, and the contact holds two addresses,
		// matching the saved SIP number and the phone number.
		assertEquals(2, byId.getAddresses().size());
		assertEquals(1, book.getAllContacts().length);

		// the phone number alone also finds the contact; an unknown number gives an unsaved one
		assertEquals(id, book.getContactByJid("555123", false).getId());
		Contact unknown = book.getContactByJid("777", false);
		// A negative id marks a contact the store does not hold. Its primary address still carries
		// the number that was looked up.
		assertTrue(unknown.getId() < 0);
		assertEquals("777", unknown.getPrimaryAddress().getUri().getUser());

		// a SIP address without a user part leaves the stored number as it is
		byId.setSipUri(SipUri.create(null, "127.0.0.1", null, null));
		book.saveContact(byId);
		// The create call passes a null user, and after saving, lookup by the earlier number 1001
		// still finds the contact.
		assertEquals(id, book.getContactByJid("1001", false).getId());

		// removing the SIP number, then the contact, is noticed and forgotten
		byId.setSipUri(null);
		book.saveContact(byId);
		// Once the SIP number is cleared, a lookup by it gives back an unsaved contact.
		assertTrue(book.getContactByJid("1001", false).getId() < 0);
		assertTrue(book.deleteContact(book.getContactById(id, false)));
		assertEquals(0, book.getAllContacts().length);
		// At least three notifications follow the reset: the two saves and the delete.
		assertTrue(changes >= 3);
	}

	@Test
	public void callLogReturnsEntriesNewestFirst() {
		// A one-element array lets the anonymous observer change a count held by a final local.
		final int[] noticed = new int[1];
		VippieApplication.getCallLogStore().registerObserver(new com.jalvatra.account.AccountObserver() {
			@Override
			public void onCallLogChanged() {
				noticed[0]++;
			}
		});
		long now = System.currentTimeMillis();
		// This is the older entry: type 1, duration 42, dated a minute (60000 ms) before now.
		VippieApplication.getCallLogStore().addEntry(SipUri.parse("sip:1001@127.0.0.1"), 1, 42, new Date(now - 60000));
		// A bare number with no sip scheme parses too, with 2002 as its user.
		VippieApplication.getCallLogStore().addEntry(SipUri.parse("2002"), 2, 0, new Date(now));
		CallRecord[] calls = VippieApplication.getCallLogStore().getCalls();
		assertEquals(2, calls.length);
		// The 2002 entry is dated now and comes first even though it was added second, so the
		// order follows date and not insertion.
		assertEquals("2002", calls[0].getNumber());
		assertEquals(2, calls[0].getType());
		assertEquals("1001", calls[1].getNumber());
		assertEquals(1, calls[1].getType());
		assertEquals(42, calls[1].getDuration());
		assertEquals(now - 60000, calls[1].getDate().getTime());
		// Each addEntry notifies the observer once.
		assertEquals(2, noticed[0]);
	}
}
