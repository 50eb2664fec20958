/*
 * Base for the dialer screens. It keeps a SIP stack listener for the activity's whole life and a
 * voicemail listener only while in the foreground. Every incoming intent goes through
 * handleIntent, and callNumber or callContact turns a dialed number or contact into a call.
 * handleIntent can switch the screen into number-picking mode, which
 * BaseCallingActivity.startTransfer uses. In that mode callNumber and callContact do not dial;
 * they send the number back to CallingActivity through returnNumber. The protected on... hooks are
 * empty and can be overridden.
 */
package com.cynelix.mobile.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.settings.SettingsManagerImpl;
import com.cynelix.mobile.settings.Settings;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.VoicemailNotice;
import com.jalvatra.sip.VoicemailListener;
import com.jalvatra.sip.SipStackListener;
import com.jalvatra.sip.SipStack;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Logger;

public class BaseDialerActivity extends Activity {
	private SipStack sipService;

	/**
	 * True only after an ACTION_GET_NUMBER intent, until returnNumber sends a number back or
	 * another intent arrives.
	 */
	private boolean getNumberMode = false;

	private SipStackListener sipListener = new DialerEventForwarder(this);
	private VoicemailListener voicemailListener = new VoicemailForwarder(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialer);

		sipService = VippieApplication.getSipManager();
		sipService.addListener(sipListener);

		// handle intent
		handleIntent(getIntent());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.debug("Register triggered by DaseDialerActivity.onResume");
		VippieApplication.registerIfPossible();
		// Added here and removed in onPause, so voicemail events reach the dialer only while it is
		// in the foreground. Registration is retried on every resume.
		sipService.getRegistrar().addListener(voicemailListener);
	}

	@Override
	protected void onPause() {
		super.onPause();

		sipService.getRegistrar().removeListener(voicemailListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		sipService.removeListener(sipListener);
	}


	@Override
	public void onBackPressed() {
		// If a calling screen exists, back returns to it when it is paused and does nothing when
		// it is showing. With no calling screen, the task goes to the background instead of
		// finishing the dialer.
		if (CallingActivity.isCreated()) {
			if (CallingActivity.isPaused()) {
				Intent intent = new Intent(this, CallingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed on key-down; onKeyUp opens the options menu.
		return isMenuKey(keyCode) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			openOptionsMenu();
			break;
		default:
			return super.onKeyUp(keyCode, msg);
		}
		return true;
	}

	protected boolean isMenuKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent.getAction() != null) {
			// store credentials passed with the intent
			String user = intent.getStringExtra("EXTRA_USER");
			// Credentials are saved only when both extras are present, and only for intents that
			// carry an action.
			String pass = intent.getStringExtra("EXTRA_PASS");
			if (user != null && pass != null) {
				Settings settings = VippieApplication.getSettings().getPreferences();
				settings.getEntry("settings_key_user_name").setValue(user);
				settings.getEntry("settings_key_password").setValue(pass);
				settings.save();
			}
			
			// Reset on every intent with an action, so any action other than ACTION_GET_NUMBER
			// leaves picking mode.
			getNumberMode = false;
			if (intent.getAction().equals("ACTION_GET_NUMBER")) {
				Logger.info("Dialer.onNewIntent: GetNumberMode = true");
				getNumberMode = true;
				return;
			} else if (intent.getAction().equals("ACTION_NO_SPLASH")) {
				return;
			}
		}
		
		// Reached for a null action or any action other than the two above, such as a plain
		// launch, so those show the splash screen.
		startActivity(new Intent(this, SplashActivity.class));
	}

	protected final SipStack getSipService() {
		return sipService;
	}

	protected final boolean isSipRegistered() {
		return sipService.isRegistered();
	}

	protected final boolean isSipActive() {
		return sipService.isActive();
	}

	protected final void callNumber(String number) {

		Logger.debug("Call thru state: "
				+ SettingsManagerImpl.getInstance().isCallthruEnabled());

		// Three paths. Normal mode with call-through off dials directly through handleNumber.
		// Picking mode always returns the number, even when call-through is on. Normal mode with
		// call-through on lets the user pick the call type in CallTypeChooseActivity.
		if (!getNumberMode
				&& !SettingsManagerImpl.getInstance().isCallthruEnabled()) {
			if (SipUri.isPlainNumber(number)) number = "" + number;
			final SipUri uri = SipUri.parse(number);
			VippieApplication.handleNumber(this, uri, 1);
			uri.release();
		} else {
			if (getNumberMode) {
				returnNumber(number);
			} else {
				Intent i = new Intent(BaseDialerActivity.this,
						CallTypeChooseActivity.class);
				i.putExtra("EXTRA_NUMBER", number);
				startActivity(i);
			}
		}
	}

	protected final void callContact(Contact contact) {
		if (!getNumberMode) {
			VippieApplication.dialContact(this, contact, 1);
		} else {
			// In picking mode only the user part of the contact's primary address is sent back.
			String number = contact.getPrimaryAddress().getUri().getUserName();
			returnNumber(number);
		}
	}

	protected final void callContactThru(Contact contact) {
		VippieApplication.dialContact(this, contact, 2);
	}

	protected void onSipConnected() {
	}

	protected void onSipDisconnected() {
	}

	protected void onSipUpdated() {
	}

	protected void onRegistrationResult(int code, int previousCode, String[] info) {
	}

	protected void onVoicemailPending(int count, int previous) {
	}

	protected void onVoicemailNotice(VoicemailNotice event) {
	}

	protected void onVoicemailCleared() {
	}


	private void returnNumber(String number) {
		Logger.info("DialerActivity: returnNumber: " + number);
		// Cleared first so the next dial from this screen places a real call.
		getNumberMode = false;

		final Intent intent = new Intent(this, CallingActivity.class);
		intent.setAction("ACTION_GET_NUMBER");
		// An empty or null number sends no NUMBER extra, and BaseCallingActivity.onNewIntent then
		// just drops the pending transfer.
		if (number != null && number.length() > 0) {
			intent.putExtra("NUMBER", number);
		}
		// REORDER_TO_FRONT brings an already running calling screen forward instead of stacking a
		// new one, so the number arrives through its onNewIntent.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * No operation; usable as an onClick handler that does nothing.
	 */
	public void nop(View view){
		// do nothing
	}
}
