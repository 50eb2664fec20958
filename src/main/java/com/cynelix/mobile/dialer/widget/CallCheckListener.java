/*
 * Copies a row checkbox's new state into its CallItem's checked flag, then tells the owning
 * adapter that the selection changed.
 */
package com.cynelix.mobile.dialer.widget;

import android.widget.CompoundButton;

final class CallCheckListener implements CompoundButton.OnCheckedChangeListener {

	final CallListAdapter adapter;
	final CallItem item;
	
	CallCheckListener(CallListAdapter adapter, CallItem item) {
	
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		item.checked = isChecked;
		adapter.onSelectionChanged(item);
	}
}
