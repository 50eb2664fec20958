/*
 * Caches the five views of a thread row so MessageThreadsAdapter skips repeated lookups.
 */
package com.cynelix.mobile.messages.widget;

import android.widget.ImageView;
import android.widget.TextView;

final class ThreadViewHolder {
	public ImageView avatar;
	public ImageView statusIcon;
	public TextView address;
	public TextView thumbnail;
	public TextView date;
}
