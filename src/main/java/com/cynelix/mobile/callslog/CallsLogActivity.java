/*
 * List screen over the call log store. The adapter is rebuilt in each onResume, so calls logged
 * while the screen was hidden appear on return. A tapped row's number is parsed as a SIP URI and
 * passed with the argument 1 to the application's number handler, and the URI is released
 * afterwards.
 */
package com.cynelix.mobile.callslog;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.calls.CallRecord;
import com.jalvatra.sip.SipUri;

/**
 * The calls with their type, contact name or number and time, newest first; a tap calls the
 * number back.
 */
public class CallsLogActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calls_log);
		setTitle(R.string.calls_log_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setListAdapter(new CallsLogAdapter(this, VippieApplication.getCallLogStore().getCalls()));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		CallRecord call = (CallRecord) l.getItemAtPosition(position);
		SipUri uri = SipUri.parse(call.getNumber());
		VippieApplication.handleNumber(this, uri, 1);
		uri.release();
	}
}
