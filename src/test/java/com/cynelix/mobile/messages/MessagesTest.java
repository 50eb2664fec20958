/*
 * Tests the conversation screen and the threads list against the app's message store, reading
 * results both from VippieApplication.getMessagesStore() and from rows built by the lists'
 * adapters. open builds a conversation for an address with MESSAGES_TYPE 0, keeps its controller
 * so a test can pause it, and pumps the host before returning. Sending, the echo and the receipts
 * are asynchronous, so checks poll with host.waitFor; thread lists a conversation's stored
 * messages and outgoing picks the one whose sent state is 1. Tests that need the account call
 * host.register; the others run unregistered, which the resend test uses to make a send fail.
 */
package com.cynelix.mobile.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelix.mobile.AppHost;
import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.contacts.AddressBookTest;
import com.cynelix.mobile.messages.widget.MessageThreadsList;
import com.jalvatra.messages.MessageThread;
import com.jalvatra.messages.StoredMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Vector;

/**
 * The conversation and threads screens against the SIP stand-in, which echoes a message to the
 * own address (alice on 127.0.0.1, stubs/sip-accounts.txt) back as an incoming one.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@Rule
	public final AppHost host = new AppHost();
	/**
	 * Kept so a test can pause the screen after setup, as the threads-list test does.
	 */
	private ActivityController<MessagesActivity> controller;

	private MessagesActivity open(String address) {
		// EXTRA_ADDRESS picks the peer and MESSAGES_TYPE the kind of thread; the chat test passes
		// 1 instead of 0.
		Intent intent = new Intent(host.app, MessagesActivity.class).putExtra("EXTRA_ADDRESS", address).putExtra("MESSAGES_TYPE", 0);
		controller = Robolectric.buildActivity(MessagesActivity.class, intent).setup();
		host.pump();
		return controller.get();
	}

	private static void type(MessagesActivity activity, String text) {
		((EditText) activity.findViewById(R.id.messages_input)).setText(text);
	}

	private static Vector thread(String address) {
		// Returns a raw Vector of the kind-0 messages for the address; callers cast each element
		// to StoredMessage.
		return VippieApplication.getMessagesStore().findMessages(0, address);
	}

	private static StoredMessage outgoing(String address) {
		// Returns the first message whose sent state is 1, or null when there is none, as
		// emptyMessageCannotBeSent expects.
		for (Object o : thread(address)) if (((StoredMessage) o).getSentState() == 1) return (StoredMessage) o;
		return null;
	}

	/** the status line of each row as the list shows it */
	private static String rowText(MessagesActivity activity, int position, int id) {
		ListView list = activity.getListView();
		// A null convertView makes the adapter inflate a new row; callers pick the date, address
		// or text field by id.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void sentMessageIsStoredSentAndDeliveredAndTheEchoShows() {
		host.register("alice", "alice-pw");
		final MessagesActivity activity = open("alice");
		// With alice registered the header reads account_registered.
		assertEquals(host.app.getString(R.string.account_registered), ((TextView) activity.findViewById(R.id.messages_header_state)).getText().toString());
		type(activity, "hello");
		activity.findViewById(R.id.messages_send).performClick();
		// The message is in the store as soon as send is clicked, and the input is cleared.
		StoredMessage stored = outgoing("alice");
		assertEquals("hello", stored.getBody());
		assertEquals("", ((EditText) activity.findViewById(R.id.messages_input)).getText().toString());

		// sent (200), delivered (the echo's receipt) and displayed (the open screen read the echo)
		assertTrue(host.waitFor(10000, () -> outgoing("alice").getFlags() == (1 | 4 | 8 | 16) && activity.getListView().getCount() == 2));
		// Row 0 is the own message, whose date line begins with messages_displayed and whose
		// address shows messages_me; row 1 is the echo from alice.
		assertTrue(rowText(activity, 0, R.id.messages_list_row_date).startsWith(host.app.getString(R.string.messages_displayed)));
		assertEquals(host.app.getString(R.string.messages_me), rowText(activity, 0, R.id.messages_list_row_address));
		assertEquals("hello", rowText(activity, 1, R.id.messages_list_row_text));
		assertEquals("alice", rowText(activity, 1, R.id.messages_list_row_address));
		// The echo is stored read because the screen was showing the conversation when it arrived.
		assertTrue(((StoredMessage) thread("alice").get(1)).isRead());
	}

	@Test
	public void echoShowsInThreadsListAsUnreadAndOpensItsConversation() {
		host.register("alice", "alice-pw");
		MessagesActivity activity = open("alice");
		type(activity, "a message longer than thirty-two characters");
		activity.findViewById(R.id.messages_send).performClick();
		// Pausing before the echo arrives means no open screen reads it, so the outgoing flags
		// stop at 1|4|8 = 13, without 16, and the echo stays unread.
		controller.pause();
		assertTrue(host.waitFor(10000, () -> thread("alice").size() == 2 && outgoing("alice").hasFlag(8)));
		assertEquals(1 | 4 | 8, outgoing("alice").getFlags());

		MsgThreadsActivity threads = Robolectric.buildActivity(MsgThreadsActivity.class).setup().get();
		final MessageThreadsList list = (MessageThreadsList) threads.findViewById(R.id.messages_threads_list);
		assertTrue(host.waitFor(10000, () -> list.getCount() == 1));
		View row = list.getAdapter().getView(0, null, list);
		TextView name = (TextView) row.findViewById(R.id.messages_threads_list_row_address);
		// Both messages form one thread for alice, shown as "alice (2)" with the name in bold
		// while it has an unread message.
		assertEquals("alice (2)", name.getText().toString());
		assertEquals(Typeface.BOLD, name.getTypeface().getStyle() & Typeface.BOLD);
		// The 43-character body is cut after 32 characters, "a message longer than thirty-two",
		// and then "..." is appended.
		assertEquals("a message longer than thirty-two...", ((TextView) row.findViewById(R.id.messages_threads_list_row_thumbnail)).getText().toString());
		assertEquals(View.GONE, threads.findViewById(R.id.messages_threads_empty).getVisibility());

		// A tap opens the conversation for that thread's address with MESSAGES_TYPE 0.
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("alice", next.getStringExtra("EXTRA_ADDRESS"));
		assertEquals(0, next.getIntExtra("MESSAGES_TYPE", -1));
	}

	@Test
	public void threadsListRowReusedForAChatThreadDropsTheContactPhoto() {
		long id = AddressBookTest.addContact("Bob", "555111");
		// The photo row has to name the raw contact, so its id is looked up from the contact id
		// addContact returned.
		Cursor raw = host.app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "_id" },
				"contact_id = ?", new String[] { String.valueOf(id) }, null);
		raw.moveToFirst();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 2x2 bitmap compressed to PNG supplies the photo bytes stored as a Photo data row.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues photo = new ContentValues();
		photo.put(ContactsContract.Data.RAW_CONTACT_ID, raw.getLong(0));
		photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, png.toByteArray());
		host.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
		raw.close();
		// A kind-0 message to Bob's number and a kind-1 message from carol make two threads, one
		// with a contact photo and one without.
		VippieApplication.getMessagesStore().storeMessage(LocalMessage.create(0, "555111", "hi bob", new Date()));
		VippieApplication.getMessagesStore().storeMessage(LocalMessage.create(1, "carol@localhost", "from the chat", new Date()));

		MsgThreadsActivity threads = Robolectric.buildActivity(MsgThreadsActivity.class).setup().get();
		final MessageThreadsList list = (MessageThreadsList) threads.findViewById(R.id.messages_threads_list);
		assertTrue(host.waitFor(10000, () -> list.getCount() == 2));
		// The order of the two threads is not fixed by the test, so it finds the kind-0 thread's
		// position and uses 1 - sip for the other.
		final int sip = list.getThread(0).getKind() == 0 ? 0 : 1;
		final View row = list.getAdapter().getView(sip, null, list);
		final ImageView icon = (ImageView) row.findViewById(R.id.messages_threads_list_row_icon);
		// the photo loads in the background: the row shows it once it is there
		assertTrue(host.waitFor(5000, () -> {
			// The same row is passed back as convertView on each poll until its icon is no longer
			// the default ic_list_contact.
			list.getAdapter().getView(sip, row, list);
			return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.ic_list_contact;
		}));
		// Rebinding that row to the chat thread must reset the icon to ic_list_contact, so a
		// recycled row keeps no earlier contact's photo.
		list.getAdapter().getView(1 - sip, row, list);
		assertEquals(R.drawable.ic_list_contact, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void peerIdBeyondIntComesBackWholeAndAThreadWithoutMessagesHasNoUnread() {
		// 5000000000 is above Integer.MAX_VALUE (2147483647); cut to an int it would read
		// 705032704, so the store must keep the confirmation id as a long.
		VippieApplication.getMessagesStore().storeMessage(new LocalMessage(-1L, 0, "bob", "hi", new Date(), 0, 5000000000L));
		assertEquals(5000000000L, ((StoredMessage) thread("bob").get(0)).getConfirmationId());
		// A thread built from null holds no messages, so hasUnread must be false.
		assertFalse(new MessageThread(null, 0).hasUnread());
	}

	@Test
	public void sendingWhileUnregisteredMarksFailedAndSaysSoThenResendWorks() {
		MessagesActivity activity = open("bob");
		// Without register the header reads account_not_registered.
		assertEquals(host.app.getString(R.string.account_not_registered), ((TextView) activity.findViewById(R.id.messages_header_state)).getText().toString());
		type(activity, "hi bob");
		activity.findViewById(R.id.messages_send).performClick();
		host.pump();
		assertEquals(host.app.getString(R.string.regstate_default_error), ShadowToast.getTextOfLatestToast());
		// A failed send leaves flags 1|32 = 33 and a regstate_default_error toast, and the row's
		// date line begins with send_error.
		assertEquals(1 | 32, outgoing("bob").getFlags());
		assertTrue(host.waitFor(5000, () -> activity.getListView().getCount() == 1));
		assertTrue(rowText(activity, 0, R.id.messages_list_row_date).startsWith(host.app.getString(R.string.send_error)));

		// a tap on the failed message sends it again once registered; bob is known to the server
		host.register("alice", "alice-pw");
		assertEquals(host.app.getString(R.string.account_registered), ((TextView) activity.findViewById(R.id.messages_header_state)).getText().toString());
		// Tapping the failed row sends that message again.
		shadowOf(activity.getListView()).performItemClick(0);
		assertTrue(host.waitFor(10000, () -> outgoing("bob").hasFlag(4)));
		activity.refresh(); // as on resume: the list is read again from the store
		assertTrue(host.waitFor(5000, () -> rowText(activity, 0, R.id.messages_list_row_date).startsWith(host.app.getString(R.string.messages_sent))));
	}

	@Test
	public void xmppConversationReadsItsOwnTableAndCannotBeWrittenTo() {
		// A kind-1 message is stored before the screen opens with MESSAGES_TYPE 1, so the screen
		// must read it from the chat messages.
		VippieApplication.getMessagesStore().storeMessage(LocalMessage.create(1, "carol@localhost", "from the chat", new java.util.Date()));
		Intent intent = new Intent(host.app, MessagesActivity.class).putExtra("EXTRA_ADDRESS", "carol@localhost").putExtra("MESSAGES_TYPE", 1);
		final MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
		assertTrue(host.waitFor(5000, () -> activity.getListView().getCount() == 1));
		assertEquals("from the chat", rowText(activity, 0, R.id.messages_list_row_text));
		// The footer holding the input is hidden, so a chat conversation offers no way to write.
		assertEquals(View.GONE, activity.findViewById(R.id.messages_footer).getVisibility());
	}

	@Test
	public void emptyMessageCannotBeSent() {
		MessagesActivity activity = open("bob");
		View send = activity.findViewById(R.id.messages_send);
		// Send stays disabled while the input is empty or only spaces, and a click on it then
		// stores nothing.
		assertFalse(send.isEnabled());
		type(activity, "   ");
		assertFalse(send.isEnabled());
		send.performClick();
		host.pump();
		assertNull(outgoing("bob"));
		type(activity, "x");
		assertTrue(send.isEnabled());
	}
}
