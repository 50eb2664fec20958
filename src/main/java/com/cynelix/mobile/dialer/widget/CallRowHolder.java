/*
 * Caches a row's four child views so that getView can refill a recycled row without looking them
 * up again. It also keeps the adapter that created it.
 */
package com.cynelix.mobile.dialer.widget;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class CallRowHolder {

	public TextView numberView;
	public TextView stateView;
	public ImageView iconView;
	public CheckBox checkBox;

	final CallListAdapter adapter;

	CallRowHolder(CallListAdapter adapter) {
		this.adapter = adapter;
	}
}
