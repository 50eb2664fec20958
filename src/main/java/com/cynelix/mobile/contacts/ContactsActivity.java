/*
 * Hosts the contacts list and also serves as row factory, final list callback and contacts
 * observer. Each refresh sends message 2 and starts a ContactLoaderThread with the pick flags and
 * three callbacks in order: the address-book loader, the XMPP rows and this activity. loadContacts
 * sends message 3 and refresh sends message 4 through ContactsHandler. Helper classes call the
 * static methods with the activity to open details, edit, call, message, pick a number or confirm
 * a delete. Any dialog these open is kept so onDestroy can dismiss it.
 */
package com.cynelix.mobile.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.socialhub.SocialHubEventListener;
import com.cynelix.mobile.service.xmpp.core.XmppManagerImpl;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsObserver;
import com.jalvatra.util.Uri;

import java.util.List;

/**
 * The address book's contacts with SIP or phone numbers, and the XMPP roster contacts, with a
 * search box. A tap calls the contact, or in pick mode returns the chosen number as "uri".
 */
public class ContactsActivity extends Activity implements ContactRowFactory, ContactListCallback, ContactsObserver {

	private static final String EXTRA_MODE = "EXTRA_MODE";

	ContactsList contactList;
	ContactItem[] items;
	String filter;
	/**
	 * The factory is this activity, so every address-book row is a ContactListItem built by
	 * createItem.
	 */
	final ContactRowFactory rowFactory = this;
	final PhotoLoadCallback photoCallback = new PhotoLoadCallback(this);
	ContactsActivityMode pickMode = ContactsActivityMode.BROWSE;
	/** Address types listed: bit 1 SIP and phone numbers, bit 2 XMPP. */
	int pickFlags = 3;

	private final ContactsHandler handler = new ContactsHandler(this);
	private final ContactRowCallbacks callbacks = new ContactRowCallbacks(this);
	private final SipStatusListener sipListener = new SipStatusListener(this);
	private final SocialHubEventListener rosterListener = new SocialHubEventListener() {
		@Override
		public void onContactsChanged() {
			refreshContacts(ContactsActivity.this);
		}
	};
	private View progress;
	private Dialog dialog;

	public static void setMode(ContactsActivityMode mode, Intent intent) {
		intent.putExtra(EXTRA_MODE, mode.name());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mode = getIntent().getStringExtra(EXTRA_MODE);
		// setMode stores the enum name, and it is read back here; without the extra the screen
		// stays in BROWSE.
		if (mode != null)
			pickMode = ContactsActivityMode.valueOf(mode);
		// Picking a phone number narrows the listing to bit 1, which leaves out XMPP addresses.
		if (pickMode == ContactsActivityMode.PICK_PHONE_NUMBER)
			pickFlags = 1;
		setContentView(R.layout.contacts);
		contactList = (ContactsList) findViewById(R.id.contacts_list);
		progress = findViewById(R.id.contacts_progress);
		((EditText) findViewById(R.id.contacts_search)).addTextChangedListener(new SearchTextWatcher(this));
		// A long press on the list opens a context menu filled in by that row's menu listener.
		registerForContextMenu(contactList.getListView());
		// Contacts-store, presence and roster listeners are registered here and removed in
		// onDestroy; a contacts-store or roster change reloads the whole list.
		VippieApplication.getContactsStore().addListener(this);
		VippieApplication.getSipManager().getPresenceManager().addListener(sipListener);
		XmppManagerImpl.getInstance().addSocialHubListener(rosterListener);
		refreshContacts(this);
	}

	@Override
	protected void onDestroy() {
		VippieApplication.getContactsStore().removeListener(this);
		VippieApplication.getSipManager().getPresenceManager().removeListener(sipListener);
		XmppManagerImpl.getInstance().removeSocialHubListener(rosterListener);
		photoCallback.detach();
		// Dismisses any dialog still showing, so it is not left attached to the destroyed window.
		closeDialogs();
		super.onDestroy();
	}

	@Override
	public void onContactsChanged() {
		refreshContacts(this);
	}

	@Override
	public ContactItem createItem(Contact contact, ContactRowCallbacks callbacks) {
		return ContactListItem.create(contact, callbacks);
	}

	@Override
	public void release(ContactItem[] items) {
		// Nulls the old array's slots in place, so the replaced list no longer holds its rows.
		java.util.Arrays.fill(items, null);
	}

	/** Last of the loaders: the list is built, the progress ends. */
	@Override
	public void loadContacts(List items, int flags) {
		// Both arguments are ignored; only the end of loading is signalled.
		handler.sendEmptyMessage(3);
	}

	/** Redraws the rows. */
	void refresh() {
		handler.sendEmptyMessage(4);
	}

	void closeDialogs() {
		// Only a dialog that is showing is dismissed, but the reference is dropped in either case.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The pressed position indexes the adapter, so the row under the finger supplies its own
		// menu.
		ContactItem item = (ContactItem) contactList.getAdapter().getItem(
				((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		item.getMenuListener().populateContextMenu(item, menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		// Options-menu items carry no AdapterContextMenuInfo and go to the default handling.
		if (info == null)
			return super.onMenuItemSelected(featureId, menuItem);
		ContactItem item = (ContactItem) contactList.getAdapter().getItem(info.position);
		return item.getMenuListener().onContextMenuItem(item, featureId, menuItem);
	}

	static void refreshContacts(ContactsActivity activity) {
		activity.handler.sendEmptyMessage(2);
		new ContactLoaderThread(activity.handler, activity.pickFlags, new ContactListCallback[] {
				new ContactListLoader(activity.callbacks, activity.rowFactory), new XmppRowCallbacks(activity), activity }).start();
	}

	static void setProgressVisible(ContactsActivity activity, boolean visible) {
		// This changes a view, so callers must be on the UI thread.
		activity.progress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Lets helper classes reach the superclass menu handling, which they cannot call on the
	 * activity directly.
	 */
	static boolean handleMenuItem(ContactsActivity activity, int featureId, MenuItem menuItem) {
		return activity.superOnMenuItemSelected(featureId, menuItem);
	}

	private boolean superOnMenuItemSelected(int featureId, MenuItem menuItem) {
		return super.onMenuItemSelected(featureId, menuItem);
	}

	static void openDetails(ContactsActivity activity, Contact contact) {
		// Details open read-only; editContact differs only by ACTION_EDIT, which
		// ContactInfoActivity checks to start in edit mode.
		activity.startActivity(new Intent(activity, ContactInfoActivity.class).putExtra(ContactInfoActivity.EXTRA_CONTACT_ID,
				contact.getId()));
	}

	static void editContact(ContactsActivity activity, Contact contact) {
		activity.startActivity(new Intent(activity, ContactInfoActivity.class).setAction(Intent.ACTION_EDIT).putExtra(
				ContactInfoActivity.EXTRA_CONTACT_ID, contact.getId()));
	}

	static void callContact(ContactsActivity activity, Contact contact) {
		// callContact and sendMessage both use dialContact and differ only in the argument, 1 here
		// and 2 below.
		VippieApplication.dialContact(activity, contact, 1);
	}

	static void sendMessage(ContactsActivity activity, Contact contact) {
		VippieApplication.dialContact(activity, contact, 2);
	}

	/**
	 * activity holds the dialog, while owner supplies the pick flags and receives the chosen
	 * number through PhonePickListener.
	 */
	static void showNumberChoice(ContactsActivity activity, ContactsActivity owner, Contact contact) {
		ContactPhoneNumbers numbers = new ContactPhoneNumbers();
		numbers.loadLabels(owner, contact, owner.pickFlags);
		activity.dialog = new AlertDialog.Builder(activity).setTitle(VippieApplication.resolveDisplayName(contact, null))
				.setItems(numbers.getLabels(), new PhonePickListener(owner, numbers)).show();
	}

	static void pickNumber(ContactsActivity activity, Uri uri) {
		// Hands the number back to the starting activity under the extra "uri" and closes this
		// screen.
		activity.setResult(RESULT_OK, new Intent().putExtra("uri", uri));
		activity.finish();
	}

	static void confirmDelete(ContactsActivity activity, String name, DialogInterface.OnClickListener listener) {
		// The dialog is stored so closeDialogs can dismiss it; Cancel only closes it, and only OK
		// runs the listener.
		activity.dialog = new AlertDialog.Builder(activity).setTitle(R.string.menu_delete)
				.setMessage(activity.getString(R.string.contact_delete_confirm, name))
				.setPositiveButton(R.string.button_ok, listener).setNegativeButton(R.string.button_cancel, null).show();
	}
}
