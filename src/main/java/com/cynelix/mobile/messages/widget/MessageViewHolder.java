/*
 * Caches the four views of a message row for MessageListAdapter to reuse.
 */
package com.cynelix.mobile.messages.widget;

import android.widget.ImageView;
import android.widget.TextView;

final class MessageViewHolder {
	public ImageView icon;
	public TextView address;
	public TextView text;
	public TextView date;
}
