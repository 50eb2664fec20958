/*
 * Tests the contact list, contact details and presence-request screens, starting each test from
 * the address book cleared by AddressBookTest.fresh. The open helper starts ContactsActivity and
 * waits until its list has the expected row count, because the contacts are loaded by a separate
 * loader and arrive later. Tests then act through views, shadows and dialogs and check the store,
 * the current call or the activity's result. ContextItem builds a context-menu item that carries
 * list row info, so a row's menu action can be invoked directly.
 */
package com.cynelix.mobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cynelix.mobile.AppHost;
import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.sip.Call;
import com.jalvatra.sip.PresenceManager;
import com.jalvatra.util.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AddressBookTest.fresh();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private ContactsActivity open(Intent intent, final int rows) {
		final ContactsActivity a = (ContactsActivity) host.open(intent);
		// items is checked before the count, so the count is only compared once a load has
		// delivered its results.
		assertTrue(host.waitFor(5000, () -> a.items != null && a.contactList.getAdapter().getCount() == rows));
		return a;
	}

	@Test
	public void contactsAreListedSearchNarrowsAndTapCallsSipNumber() {
		host.register("alice", "alice-pw");
		// Bob has a SIP number "bob" and no phone, while Carol has only a phone. The list shows
		// both.
		AddressBookTest.saveSip(AddressBookTest.addContact("Bob", null), "bob");
		AddressBookTest.addContact("Carol", "555123");
		ContactsActivity a = open(new Intent(host.app, ContactsActivity.class), 2);

		((EditText) a.findViewById(R.id.contacts_search)).setText("bo");
		ListView list = a.contactList.getListView();
		// The count is read straight after setText with no waiting, so typing must filter the
		// adapter at once. "bo" leaves only Bob.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bob", ((ContactListItem) list.getAdapter().getItem(0)).getContact().getDisplayName());

		// Tapping Bob's row calls his SIP number, and the test waits until the current call's
		// remote user is bob.
		shadowOf(list).performItemClick(0);
		assertTrue(host.waitFor(5000, () -> {
			Call call = VippieApplication.getSipManager().getCallsManager().getCurrentCall();
			return call != null && "bob".equals(call.getRemoteUri().getUser());
		}));
	}

	@Test
	public void searchExtendedAfterTheItemsAreSetAgainStillNarrows() {
		AddressBookTest.addContact("Bob", "555111");
		AddressBookTest.addContact("Carol", "555123");
		ContactsActivity a = open(new Intent(host.app, ContactsActivity.class), 2);
		EditText search = (EditText) a.findViewById(R.id.contacts_search);
		search.setText("b");
		// The same items are set again between the two filter texts, and the longer text "bo" must
		// still narrow the new list to Bob.
		a.contactList.setItems(a.items);
		search.setText("bo");
		assertEquals(1, a.contactList.getAdapter().getCount());
	}

	@Test
	public void loaderDestroyedWhileRunningEndsWithoutPosting() {
		final ContactLoaderThread[] loader = new ContactLoaderThread[1];
		// A one-element array lets the lambda refer to the loader, which a local could not do in
		// its own initializer. When the one callback is called, it destroys its own loader.
		loader[0] = new ContactLoaderThread(new Handler(Looper.getMainLooper()), 3, new ContactListCallback[] {
				(items, mode) -> loader[0].destroy() });
		// run is called directly on the test thread, so the test passes when it returns without
		// throwing.
		loader[0].run();
	}

	@Test
	public void pickModeReturnsTheChosenNumber() {
		long id = AddressBookTest.addContact("Alice", "555000");
		AddressBookTest.saveSip(id, "alice");
		Intent intent = new Intent(host.app, ContactsActivity.class);
		// The pick mode travels in the intent that starts the activity.
		ContactsActivity.setMode(ContactsActivityMode.PICK_PHONE_NUMBER, intent);
		ContactsActivity a = open(intent, 1);

		shadowOf(a.contactList.getListView()).performItemClick(0);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser offers both of Alice's numbers, and the result shows that item 1 is the
		// phone number 555000.
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(1);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The chosen number comes back under the "uri" extra of the result intent.
		Uri uri = shadowOf(a).getResultIntent().getParcelableExtra("uri");
		assertEquals("555000", uri.getUser());
	}

	@Test
	public void deleteAfterConfirmRemovesTheContact() {
		AddressBookTest.addContact("Bob", "555111");
		AddressBookTest.addContact("Carol", "555123");
		final ContactsActivity a = open(new Intent(host.app, ContactsActivity.class), 2);

		// Context item 3 on row 0 (Bob) only opens a confirmation, and the store still holds both
		// contacts until the positive button is pressed.
		a.onMenuItemSelected(0, new ContextItem(3, a.contactList.getListView(), 0));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, VippieApplication.getContactsStore().getAllContacts().length);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list refreshes after the delete without the test driving it, so the test waits for a
		// single row.
		assertTrue(host.waitFor(5000, () -> a.contactList.getAdapter().getCount() == 1));
		assertEquals("Carol", ((ContactListItem) a.contactList.getAdapter().getItem(0)).getContact().getDisplayName());
		assertEquals(1, VippieApplication.getContactsStore().getAllContacts().length);
	}

	@Test
	public void detailsSaveAnEditedSipNumberTheDialerFinds() {
		long id = AddressBookTest.addContact("Dave", "555222");
		// The details screen gets ACTION_EDIT and the contact id as an extra.
		Intent intent = new Intent(host.app, ContactInfoActivity.class).setAction(Intent.ACTION_EDIT).putExtra(
				ContactInfoActivity.EXTRA_CONTACT_ID, id);
		Activity details = host.open(intent);
		((EditText) details.findViewById(R.id.contact_info_sip)).setText("2002");
		details.findViewById(R.id.contact_info_button).performClick();
		// Saving finishes the screen. The new SIP number then finds the same contact id through
		// the store.
		assertTrue(details.isFinishing());
		assertEquals(id, VippieApplication.getContactsStore().getContactByJid("2002", true).getId());
	}

	@Test
	public void detailsOfAContactTheAddressBookNoLongerHoldsClose() {
		long id = AddressBookTest.addContact("Erin", "555333");
		// Deleting the aggregate contact through the provider leaves nothing for that id, so the
		// details screen finishes itself on opening.
		host.app.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), null, null);
		Activity details = host.open(new Intent(host.app, ContactInfoActivity.class).putExtra(
				ContactInfoActivity.EXTRA_CONTACT_ID, id));
		assertTrue(details.isFinishing());
	}

	@Test
	public void presenceRequestIsListedAndAccepted() {
		host.register("alice", "alice-pw");
		final PresenceManager presence = VippieApplication.getSipManager().getPresenceManager();
		final PresenceSubscriptions screen = (PresenceSubscriptions) host.open(new Intent(host.app,
				PresenceSubscriptions.class));
		final ListView list = (ListView) screen.findViewById(R.id.presence_list);
		// the stand-in server hands a subscription to a registered account back to it as a request
		presence.subscribe("sip:alice@127.0.0.1", true);
		// The request arrives later and shows as one row, whose item is the sender as a string.
		assertTrue(host.waitFor(5000, () -> list.getAdapter().getCount() == 1));
		String from = (String) list.getAdapter().getItem(0);

		shadowOf(list).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pumping runs the work posted by the accept, after which both the list and the manager's
		// pending count drop to zero.
		host.pump();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, presence.getPendingCount());
		assertTrue(from.contains("alice"));
	}

	/** A context-menu item of a list row, as the framework hands it to the activity. */
	private static final class ContextItem extends RoboMenuItem {
		/**
		 * The row info the activity receives with the item.
		 */
		private final ContextMenu.ContextMenuInfo info;

		ContextItem(int id, ListView list, int position) {
			super(id);
			// The row id is 0. The view is the list's child at the position, which matches the
			// adapter position only while the list is not scrolled.
			info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, 0);
		}

		@Override
		public ContextMenu.ContextMenuInfo getMenuInfo() {
			return info;
		}
	}
}
