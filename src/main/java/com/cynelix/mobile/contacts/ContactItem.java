package com.cynelix.mobile.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of a contacts list.
 */
public abstract class ContactItem {

	/** The row view, reusing convertView when given. */
	public abstract View getView(Context context, LayoutInflater inflater, View convertView, int maxItems);

	/** True when the row matches the query; a null query matches every row. */
	public abstract boolean filter(String query);

	public abstract ContactClickListener getListener();

	public abstract ContactMenuListener getMenuListener();

	static boolean contains(String text, String query) {
		return text != null && text.toLowerCase().contains(query.toLowerCase());
	}
}
