/*
 * Keeps the six views of one account row, filled through the setters. The fields are
 * package-private, so code in this package reads them directly without getters.
 */
package com.cynelix.mobile.settings.social;

import android.widget.ImageView;
import android.widget.TextView;

final class AccountRowHolder {

	public void setAvatarView(final ImageView avatarView) {
		this.avatarView = avatarView;
	}

	public void setSubtitleView(final TextView subtitleView) {
		this.subtitleView = subtitleView;
	}

	public void setNameView(final TextView nameView) {
		this.nameView = nameView;
	}

	public void setPresenceText(final TextView presenceText) {
		this.presenceText = presenceText;
	}

	public void setPresenceIcon(ImageView presenceIcon) {
		this.presenceIcon = presenceIcon;
	}
	public void setProviderIcon(ImageView providerIcon) {
		this.providerIcon = providerIcon;
	}

	ImageView avatarView;
	TextView subtitleView;
	TextView nameView;
	TextView presenceText;
	ImageView presenceIcon;
	ImageView providerIcon;
}
