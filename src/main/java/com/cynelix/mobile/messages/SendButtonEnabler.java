/*
 * Keeps a button enabled only while every watched EditText holds non-blank text; with no fields
 * watched it stays enabled.
 */
package com.cynelix.mobile.messages;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SendButtonEnabler {
	
	private View button;
	private final Set editTexts = new CopyOnWriteArraySet();
	private final TextWatcher watcher = new ButtonTextWatcher(this);
	
	public SendButtonEnabler(View button) {
		this.button = button;
	}
	
	/**
	 * Rechecks at once so the button matches the new field's current text.
	 */
	public final void watch(EditText editText) {
		editText.addTextChangedListener(this.watcher);
		this.editTexts.add(editText);
		updateButton();
	}
	
	public final void unwatch(EditText editText) {
		if (this.editTexts.contains(editText)) {
			editText.removeTextChangedListener(this.watcher);
			this.editTexts.remove(editText);
			updateButton();
		}
	}
	
	/**
	 * Stops at the first field whose trimmed text is empty, so a field holding only spaces
	 * disables the button.
	 */
	final void updateButton() {
		boolean enable = true;
		
		Iterator iterator = this.editTexts.iterator();
		while (iterator.hasNext()) {
			EditText editText = (EditText) iterator.next();
			if (editText.getText().toString().trim().equals("")) {
				enable = false;
				break;
			}
		}
		
		if (enable) {
			this.button.setEnabled(true);
		} else {
			this.button.setEnabled(false);
		}
	}
}
