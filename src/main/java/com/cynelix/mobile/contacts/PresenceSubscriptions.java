/*
 * Lists the pending presence requests held by the SIP presence manager and lets the user answer
 * each one in a dialog. onCreate registers the activity as a presence listener and onDestroy
 * removes it again. Between the two, every subscription request and every answer reloads the whole
 * list from getPendingRequests, so the adapter mirrors the manager and is never edited row by row.
 */
package com.cynelix.mobile.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.sip.PresenceListener;
import com.jalvatra.sip.PresenceManager;

/**
 * The pending SIP presence subscription requests; a tap accepts or denies one.
 */
public class PresenceSubscriptions extends Activity implements PresenceListener, AdapterView.OnItemClickListener {

	private ArrayAdapter<String> adapter;
	private PresenceManager presence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presence_subscriptions);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.presence_list);
		// The empty view takes the list's place while no request is pending.
		list.setEmptyView(findViewById(R.id.presence_empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		presence = VippieApplication.getSipManager().getPresenceManager();
		presence.addListener(this);
		load();
	}

	@Override
	protected void onDestroy() {
		presence.removeListener(this);
		super.onDestroy();
	}

	private void load() {
		adapter.clear();
		adapter.addAll(presence.getPendingRequests());
	}

	@Override
	public void onPresenceChanged() {
	}

	@Override
	public void onSubscriptionRequest() {
		// The reload touches the adapter and its list view, so it is run on the UI thread whatever
		// thread delivers the callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				load();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both buttons share one listener: the positive button accepts the buddy, the negative one
		// denies it, and the list is reloaded after either. Closing the dialog without a button
		// answers nothing.
		final String buddy = adapter.getItem(position);
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				presence.answerRequest(buddy, which == DialogInterface.BUTTON_POSITIVE);
				load();
			}
		};
		new AlertDialog.Builder(this).setTitle(buddy).setMessage(R.string.presence_request_question)
				.setPositiveButton(R.string.presence_accept, answer).setNegativeButton(R.string.presence_deny, answer)
				.show();
	}
}
