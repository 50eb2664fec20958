/*
 * Forwards each text edit to its SendButtonEnabler so the send button's state is recomputed; the
 * before and after hooks do nothing.
 */
package com.cynelix.mobile.messages;

import android.text.Editable;
import android.text.TextWatcher;

final class ButtonTextWatcher implements TextWatcher {
	
	final SendButtonEnabler owner;
	
	ButtonTextWatcher(SendButtonEnabler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		this.owner.updateButton();
	}
}
