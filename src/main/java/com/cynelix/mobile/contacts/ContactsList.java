package com.cynelix.mobile.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list of contact rows with filtering. A row tap goes to the row's listener, its action icon
 * opens the row (details, or adding an unsaved number).
 */
public final class ContactsList extends FrameLayout {

	final ContactListAdapter adapter;
	private final ListView listView;

	public ContactsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new ContactListAdapter(context);
		// ListView reads the view-type count once, when the adapter is set.
		adapter.registerViewType(ContactListItem.class);
		adapter.registerViewType(XmppListItem.class);
		adapter.setActionListener(new ContactActionClickListener(this));
		listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ContactItemClickListener(this));
		addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public ListView getListView() {
		return listView;
	}

	public ContactListAdapter getAdapter() {
		return adapter;
	}

	public void setFilter(String filter) {
		adapter.applyFilter(filter);
	}

	public void setItems(ContactItem[] items) {
		adapter.setItems(items);
	}

	public void clear() {
		adapter.setItems(null);
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public void applyMatcher(ContactMatcher matcher) {
		adapter.forEachItem(matcher);
	}

	/** Opens the details of a contact row, or lets the dialer add its number. */
	void openItem(ContactItem item) {
		if (item instanceof ContactListItem)
			((ContactListItem) item).handler.onActionClicked(((ContactListItem) item).getContact());
	}
}
