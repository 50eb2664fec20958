/*
 * Caches the five views of a contact row. ContactCursorAdapter sets them once in newView and
 * stores the holder as the view's tag, so bindView can refill a recycled row without looking the
 * views up again.
 */
package com.cynelix.mobile.settings.social;

import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder {

	private ImageView avatarView;
	private TextView nameView;
	private TextView presenceText;
	private ImageView presenceIcon;
	/**
	 * Shown only when the thread has unread messages.
	 */
	private TextView unreadCount;

	public ImageView getAvatarView() {
		return avatarView;
	}

	public void setAvatarView(ImageView avatarView) {
		this.avatarView = avatarView;
	}

	public TextView getNameView() {
		return nameView;
	}

	public void setNameView(TextView nameView) {
		this.nameView = nameView;
	}

	public TextView getPresenceText() {
		return presenceText;
	}

	public void setPresenceText(TextView presenceText) {
		this.presenceText = presenceText;
	}

	public ImageView getPresenceIcon() {
		return presenceIcon;
	}

	public void setPresenceIcon(ImageView presenceIcon) {
		this.presenceIcon = presenceIcon;
	}

	public TextView getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(TextView unreadCount) {
		this.unreadCount = unreadCount;
	}

}
