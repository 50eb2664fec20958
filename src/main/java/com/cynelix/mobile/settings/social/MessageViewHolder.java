/*
 * Holds the four child views of a message row so that bindView can set them without searching the
 * layout again; the holder on a separator row keeps all four null.
 */
package com.cynelix.mobile.settings.social;

import android.widget.ImageView;
import android.widget.TextView;

final class MessageViewHolder {

	ImageView avatar;
	
	TextView address;
	
	TextView text;
	
	TextView date;
	
	public void setAvatar(ImageView avatar) {
		this.avatar = avatar;
	}
	
	public void setAddress(TextView address) {
		this.address = address;
	}
	
	public void setText(TextView text) {
		this.text = text;
	}
	
	public void setDate(TextView date) {
		this.date = date;
	}
	
}
