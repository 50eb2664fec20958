/*
 * Shows an XMPP contact passed as a parcelable extra and, in the edit modes, lets the user enter
 * its jid and name and return them. onCreate reads the mode from the request_code extra and hooks
 * up the bottom bar; onBottomBarInflated then fetches the buttons and shows or hides the edit
 * table. The left button ends with RESULT_OK, carrying a new contact and the account id only in
 * the edit modes.
 */
package com.cynelix.mobile.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppUri;
import com.cynelix.mobile.service.xmpp.core.XmppManagerImpl;
import com.cynelix.mobile.widget.BottomBar;
import com.cynelix.mobile.widget.BottomBarListener;
import com.cynelix.mobile.widget.Button;
import com.jalvatra.util.Logger;

/**
 * Request codes: 101 edits with an editable jid, 102 edits with a fixed jid,
 * 103 only shows the contact.
 */
public class XmppContactActivity extends Activity implements
		BottomBarListener {

	/**
	 * Marks the intent for mode 101, in which the jid field stays editable.
	 */
	public static void putEditModeExtra(Intent intent) {
		intent.putExtra("request_code", 101);
	}

	private static final int[] buttonIds = new int[] { R.id.btn_left,
			R.id.btn_right };
	private TextView nameView;
	private TableLayout editLayout;

	private EditText jidEdit;
	private EditText nameEdit;

	private BottomBar bottomBar;
	private Button leftButton;
	private Button rightButton;

	/**
	 * Show-only mode 103 is the default, and onCreate falls back to it again when the extra is
	 * absent.
	 */
	private int requestCode = 103;
	/**
	 * Stays -1 without an account_id extra; it selects the host and is echoed back in the result.
	 */
	private long accountId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xmpp_contact_info);

		nameView = (TextView) findViewById(R.id.contact_info_name);
		editLayout = (TableLayout) findViewById(R.id.contact_info_edit);
		jidEdit = (EditText) findViewById(R.id.jid_edt);
		nameEdit = (EditText) findViewById(R.id.name_edt);
		bottomBar = (BottomBar) findViewById(R.id.contact_info_bottom_bar);

		Intent intent = getIntent();
		requestCode = intent.getIntExtra("request_code", 103);

		XmppContact contact = getContact();
		if (contact != null)
			nameView.setText(contact.getName());

		accountId = intent.getLongExtra("account_id", -1);
		Logger.debug(String.format("Activity start in mode: %d", requestCode));

		// Every field that onBottomBarInflated reads, including requestCode and the edit views, is
		// assigned above this line.
		bottomBar.setListener(this);
	}

	@Override
	public final void onBottomBarButtonClick(Button button) {
		Intent intent;
		switch (button.getId()) {
		case R.id.btn_left:
			intent = new Intent();

			// Mode 103 matches no case here, so it still returns RESULT_OK but with an empty
			// intent.
			switch (requestCode) {
			case 101:
			case 102: {

				String jid = jidEdit.getText().toString();
				String selAccount = XmppManagerImpl.getInstance()
						.getAccountHost(accountId);
				// The typed jid is paired with the host of the account chosen by accountId.
				final XmppUri uri = new XmppUri(jid, selAccount);

				final String name = nameEdit.getText().toString();

				final XmppContact contact = new XmppContact(uri, name);
				intent.putExtra("contact", contact);
				intent.putExtra("account_id", accountId);
				break;
			}
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_right:
			// Finishing without setResult leaves the default result, RESULT_CANCELED.
			finish();
			break;
		}
	}

	@Override
	public final int[] getBottomBarButtonIds() {
		return buttonIds;
	}

	@Override
	public final int getBottomBarLayout() {
		return R.layout.bottom_bar_left_right;
	}

	@Override
	public final void onBottomBarInflated(BottomBar bar) {
		// The button fields are filled here, before setEditMode labels them.
		leftButton = (Button) bottomBar.findViewById(R.id.btn_left);
		rightButton = (Button) bottomBar.findViewById(R.id.btn_right);
		int code = requestCode;
		Logger.debug(String.format("Setting views for: %d", requestCode));

		// An unknown code matches no case, so the table visibility and button labels stay as laid
		// out.
		switch (code) {
		case 101:
			setEditMode(true);
			jidEdit.setEnabled(true);
			break;
		case 102:
			setEditMode(true);
			jidEdit.setEnabled(false);
			break;
		case 103:
			setEditMode(false);
			break;
		}
	}

	private XmppContact getContact() {
		Intent intent = getIntent();
		XmppContact contact = intent.getParcelableExtra("contact");

		return contact;
	}

	/**
	 * With a contact extra, both fields start from it; otherwise only the jid is filled, from the
	 * jid extra.
	 */
	private void setEditMode(boolean edit) {
		if (edit) {
			XmppContact contact = getContact();
			if (contact != null) {
				nameEdit.setText(contact.getName());
				jidEdit.setText(contact.getUri().getAddress());
			} else {
				Intent intent = getIntent();
				String jid = intent.getStringExtra("jid");

				jidEdit.setText(jid);
			}

			editLayout.setVisibility(View.VISIBLE);
		} else
			editLayout.setVisibility(View.GONE);

		leftButton.setText(R.string.button_ok);
		rightButton.setText(R.string.button_cancel);
	}
}
