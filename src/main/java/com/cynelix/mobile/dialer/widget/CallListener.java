package com.cynelix.mobile.dialer.widget;

import com.jalvatra.sip.Call;

/**
 * Told by the call list which call to show, and when its last call has gone.
 */
public interface CallListener {

	void showCall(Call call);
	void onCallEnded();
}
