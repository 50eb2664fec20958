package com.cynelix.mobile.dialer.widget;

import com.jalvatra.sip.Call;

/**
 * One row of the in-call list: the call and whether its check box is ticked.
 */
public final class CallItem {

	public final Call call;
	public boolean checked;

	public CallItem(Call call) {
		this.call = call;
	}
}
