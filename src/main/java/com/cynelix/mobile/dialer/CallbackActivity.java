/*
 * Drives a callback request. The user enters a source and a destination number, typed or picked
 * from contacts, and chooses a connection type. The accept button hands these, with the saved
 * username and password, to the CallbackManager from the session helper. setControlsEnabled keeps
 * the form and the two bottom-bar buttons in step: while a request runs, only the end button is
 * usable. Stopping uses stop, a 100 ms pause and release, both from the end button and in
 * onDestroy. setStatus, showError and resetCallbackUi are package-private, so classes in the same
 * package can update the screen.
 */
package com.cynelix.mobile.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.api.callback.CallbackListener;
import com.cynelix.mobile.api.callback.CallbackManager;
import com.cynelix.mobile.contacts.ContactsActivity;
import com.cynelix.mobile.contacts.ContactsActivityMode;
import com.cynelix.mobile.settings.AppSettings;
import com.cynelix.mobile.widget.BottomBar;
import com.cynelix.mobile.widget.BottomBarListener;
import com.cynelix.mobile.widget.Button;
import com.jalvatra.util.Logger;
import com.jalvatra.util.Uri;

public class CallbackActivity extends Activity implements BottomBarListener {
	private static final int[] buttonIds = new int[] { R.id.btn_callback_accept, R.id.btn_callback_endcall };

	private BottomBar bottomBar;

	TextView statusText;

	private EditText sourceNumberEdit, destNumberEdit;
	private Button acceptButton, endCallButton, sourceNumberButton, destNumberButton;
	private Spinner connectionTypeSpinner;

	private CallbackManager callbackManager;

	Handler handler = new CallbackHandler(this);

	private CallbackListener callbackListener = new CallbackEventForwarder(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check if manager exists
		callbackManager = VippieApplication.getSessionHelper().getCallbackManager();
		// Without a callback manager the screen closes before inflating the layout; the null check
		// in onDestroy covers this case.
		if (callbackManager == null) {
			finish();
			return;
		}
		// set content
		setContentView(R.layout.callback);
		setTitle(R.string.callback_title);

		statusText = (TextView) findViewById(R.id.callback_status_text);

		sourceNumberEdit = (EditText) findViewById(R.id.callback_edit_number_src);
		destNumberEdit = (EditText) findViewById(R.id.callback_edit_number_dst);

		sourceNumberButton = (Button) findViewById(R.id.callback_btn_number_src);

		destNumberButton = (Button) findViewById(R.id.callback_btn_number_dst);

		connectionTypeSpinner = (Spinner) findViewById(R.id.callback_type_select);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.callback_connection_type_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		connectionTypeSpinner.setAdapter(adapter);

		bottomBar = (BottomBar) findViewById(R.id.callback_bottom_bar);
		// The bar calls back into onBottomBarInflated, which is where acceptButton and
		// endCallButton are assigned. Code that uses those buttons relies on the bar having
		// inflated first.
		bottomBar.setListener(this);

		sourceNumberButton.setOnClickListener(new CallbackCallClickListener(this));
		destNumberButton.setOnClickListener(new CallbackCallbackClickListener(this));

		callbackManager.addListener(callbackListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (callbackManager != null) {
			// Only a running request is stopped and released, with a 100 ms pause between stop and
			// release.
			if (callbackManager.isRunning()) {
				callbackManager.stop();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Logger.debug(e);
				}
				callbackManager.release();
			}
			// The listener is removed whether or not a request was running.
			callbackManager.removeListener(callbackListener);
			callbackManager = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			// The hardware call key acts as the accept button only while accept is enabled, and
			// the key is consumed either way.
			if (acceptButton.isEnabled()) acceptButton.performClick();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1 fills the source field and 2 the destination, so pickContact must be
			// called with one of these codes. Other codes or a cancelled pick go to the
			// superclass.
			case 1:
				setNumberFromContact(sourceNumberEdit, data);
				return;
			case 2:
				setNumberFromContact(destNumberEdit, data);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// opens the contacts list to pick a phone number
	void pickContact(int requestCode) {
		Intent intent = new Intent(this, ContactsActivity.class);
		ContactsActivity.setMode(ContactsActivityMode.PICK_PHONE_NUMBER, intent);
		startActivityForResult(intent, requestCode);
	}

	private static void setNumberFromContact(EditText edit, Intent data) {
		// The picked contact arrives as a "uri" extra and only its user name is written into the
		// field. A missing extra is logged and the text is left unchanged.
		final Uri uri = (Uri) data.getParcelableExtra("uri");
		if (uri != null) {
			edit.setText(uri.getUserName());
		} else {
			Logger.error("No contact in activity result!");
		}
	}

	private void hideKeyboard(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	@Override
	public final void onBottomBarInflated(BottomBar bar) {
		acceptButton = (Button) bar.findViewById(R.id.btn_callback_accept);
		endCallButton = (Button) bar.findViewById(R.id.btn_callback_endcall);
		// Starts disabled because no request is running yet.
		endCallButton.setEnabled(false);
	}

	@Override
	public final void onBottomBarButtonClick(Button button) {
		switch (button.getId()) {
		case R.id.btn_callback_accept: {
			// The form is locked before the request starts, so the numbers cannot change while it
			// runs.
			setControlsEnabled(false);
			setStatus(R.string.callback_status_connecting);

			// Dashes are removed, so "555-12-34" becomes "5551234".
			final String src = stripDashes(sourceNumberEdit.getText().toString());
			final String dst = stripDashes(destNumberEdit.getText().toString());
			final AppSettings settings = VippieApplication.getSettings();
			final String user = settings.getUsername();
			final String pass = settings.getPassword();
			// Spinner positions start at zero, so the first entry is sent as connection type 1 and
			// the second as 2.
			final int connectionType = connectionTypeSpinner.getSelectedItemPosition() + 1;
			callbackManager.start(user, pass, src, dst, connectionType);
			break;
		}
		case R.id.btn_callback_endcall: {
			setControlsEnabled(true);
			// The cast selects the String overload, so the status text is cleared.
			setStatus((String) null);

			callbackManager.stop();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.debug(e);
			}
			callbackManager.release();
			break;
		}
		}
	}

	@Override
	public final int getBottomBarLayout() {
		return R.layout.bottom_bar_callback;
	}

	@Override
	public final int[] getBottomBarButtonIds() {
		return buttonIds;
	}

	void setStatus(String msg) {
		statusText.setText(msg);
	}

	void setStatus(int msgId) {
		statusText.setText(msgId);
	}

	void resetCallbackUi() {
		// Re-enables the form without touching the status text, unlike the end button, which also
		// clears it.
		setControlsEnabled(true);
	}

	void showError(String msg) {
		setStatus(msg);
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	void setControlsEnabled(boolean enable) {
		acceptButton.setEnabled(enable);
		endCallButton.setEnabled(!enable);
		// The soft keyboard is hidden for both number fields only when the form is locked.
		if (!enable) {
			hideKeyboard(sourceNumberEdit);
			hideKeyboard(destNumberEdit);
		}

		sourceNumberButton.setEnabled(enable);
		destNumberButton.setEnabled(enable);
		connectionTypeSpinner.setEnabled(enable);

		sourceNumberEdit.setEnabled(enable);
		destNumberEdit.setEnabled(enable);
	}

	private static String stripDashes(String number) {
		return number.replaceAll("-", "");
	}
}
