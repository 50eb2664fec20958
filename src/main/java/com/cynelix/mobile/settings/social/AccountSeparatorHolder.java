/*
 * Caches the two text views of an account separator row: ContactCursorAdapter fills them in
 * newView and reads them in bindView.
 */
package com.cynelix.mobile.settings.social;

import android.widget.TextView;

final class AccountSeparatorHolder {

	private TextView mainText;
	private TextView additionalText;

	public void setMainText(final TextView mainText) {
		this.mainText = mainText;
	}

	public TextView getMainText() {
		return mainText;
	}

	public TextView getAdditionalText() {
		return additionalText;
	}

	public void setAdditionalText(final TextView additionalText) {
		this.additionalText = additionalText;
	}

}
