/*
 * Runs the in-call screens. On creation it keeps the screen awake with a wake lock and opens the
 * SIP stack. If no call exists, it hands over to the dialer. Otherwise it registers a call
 * listener and fetches media control, and onDestroy undoes what onCreate set up. Lifecycle
 * callbacks keep two static flags that other screens read through isCreated and isPaused. Call
 * transfer is a round trip: startTransfer remembers the call and opens the dialer in
 * number-picking mode, and the chosen number comes back through onNewIntent, which transfers the
 * remembered call. The protected on... hooks only log and can be overridden by subclasses.
 */
package com.cynelix.mobile.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.sip.Call;
import com.jalvatra.sip.CallListener;
import com.jalvatra.sip.ConferenceCall;
import com.jalvatra.sip.MediaControl;
import com.jalvatra.sip.SipStack;
import com.jalvatra.sip.SipCallException;
import com.jalvatra.sip.SipCallsManager;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Logger;

public abstract class BaseCallingActivity extends Activity {
	/**
	 * Static, so shared by every instance of every subclass; true from the start of onCreate until
	 * the end of onDestroy.
	 */
	private static boolean created = false;
	/**
	 * Starts true and is false only between an onResume and the next onPause.
	 */
	private static boolean paused = true;

	private CallListener callsListener = new CallingEventForwarder(this);
	private SipCallsManager callsManager;
	private MediaControl mediaControl;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Call chosen by startTransfer; it is used and then cleared when an ACTION_GET_NUMBER intent
	 * reaches onNewIntent.
	 */
	private Call transferCall;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set even when this instance finishes straight away below; only onDestroy clears it
		// again.
		created = true;
		super.onCreate(savedInstanceState);

		// acquire WakeLock
		if (wakeLock == null) {
			Logger.debug("Calling: acquiring WakeLock");

			try {
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps it
				// bright while held. Any failure is only logged, so the activity still starts
				// without the lock.
				wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
						PowerManager.ACQUIRE_CAUSES_WAKEUP, "Vippie");
				wakeLock.acquire();
				
				Logger.info("Calling: acquired WakeLock");
			} catch (Exception e) {
				Logger.error("Calling: error acquiring WakeLock: " + e);
			}
		}

		final SipStack sipManager = VippieApplication.getSipManager();
		try {
			// An open failure is only logged; the calls manager is fetched regardless.
			sipManager.open();
		} catch (SipException e) {
			Logger.debug(e);
		}
		callsManager = sipManager.getCallsManager();

		// With no calls there is nothing to show, so this screen closes and the dialer opens
		// instead. In that branch the listener is not added and mediaControl stays null for this
		// instance.
		if (callsManager.getCallCount() == 0) {
			finish();
			openDialer();
		} else {
			callsManager.addCallListener(callsListener);
			mediaControl = sipManager.getMediaControl();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		paused = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// release WakeLock
		if (wakeLock != null) {
			Logger.debug("Calling: Releasing WakeLock");
			
			try {
				wakeLock.release();
				
				Logger.info("Calling: Released WakeLock");
			} catch (Exception e) {
				Logger.error("Calling: error releasing WakeLock: " + e);
			}

			// Nulled after release even when release threw, so the lock is not touched again.
			wakeLock = null;
		}

		// Runs even when onCreate never added the listener because no call existed at that time.
		callsManager.removeCallListener(callsListener);
		callsListener = null;
		callsManager = null;
		mediaControl = null;
		transferCall = null;
		
		created = false;
		super.onDestroy();
	}

	/*
	 * Check if new Intent is meant for CallTransfer
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent.getAction() != null) {
			if (intent.getAction().equals("ACTION_GET_NUMBER")) {
				String number = intent.getStringExtra("NUMBER");
				Logger.verbose("Calling.onNewIntent() Transfering Call to number: " + number);
				if (number != null) {
					// The number picked in the dialer, sent by BaseDialerActivity.returnNumber, is
					// parsed and passed through toProxiedSipUri, then the remembered call is
					// transferred to it. A transfer error is only logged.
					final SipUri uri = VippieApplication.toProxiedSipUri(SipUri.parse(number));
					final Call call = transferCall;
					Logger.info("Calling.transferCall: " + call + " to " + uri);
					try {
						callsManager.transfer(call, uri);
					} catch (SipCallException e) {
						Logger.debug(e);
					}
				}

				// Cleared even when no NUMBER extra came back, which happens when the dialer
				// returned an empty number, so an abandoned transfer does not linger.
				transferCall = null;
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// While calls remain, back sends the whole task to the background instead of destroying
		// the call screen.
		if (callsManager.getCallCount() <= 0) {
			finish();
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys go to the media control, whose return value tells Android whether the key
		// was consumed. The menu key is swallowed on key-down and handled in onKeyUp.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			return mediaControl.volumeUp();
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return mediaControl.volumeDown();
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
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

	protected final SipCallsManager getCallsManager() {
		return callsManager;
	}

	protected final int getCallCount() {
		return callsManager.getCallCount();
	}

	protected final int getCallState() {
		return callsManager.getCallState();
	}

	protected final boolean isCallActive() {
		return callsManager.isCallActive();
	}

	protected final MediaControl getMediaControl() {
		return mediaControl;
	}

	protected final Call getCurrentCall() {
		return callsManager.getCurrentCall();
	}

	/**
	 * Any exception from the calls manager is caught and logged at debug level, here and in
	 * answerCall; the caller does not see it.
	 */
	protected final void setCallOnHold(Call call, boolean onHold) {
		try {
			callsManager.setOnHold(call, onHold);
		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	protected final void answerCall(Call call) {
		try {
			callsManager.answer(call);
		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing dialer forward by closing activities above it.
	 * ACTION_NO_SPLASH makes BaseDialerActivity.handleIntent skip the splash screen.
	 */
	protected final void openDialer() {
		startActivity(new Intent(this, DialerActivity.class)
				.setAction("ACTION_NO_SPLASH")
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	protected final void startTransfer(Call call) {
		// Stored before the dialer opens, because the dialer's ACTION_GET_NUMBER mode sends the
		// chosen number back and onNewIntent then transfers this call.
		transferCall = call;
		startActivity(new Intent(this, DialerActivity.class)
				.setAction("ACTION_GET_NUMBER")
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}


	/**
	 * The event hooks from here down only log; subclasses override the ones they react to.
	 */
	protected void onOutgoingCall(Call call) {
		Logger.info("SipCallsManagerListener.onOutgoingCall: " + call);
	}

	protected void onIncomingCall(Call call) {
		Logger.info("SipCallsManagerListener.onIncomingCall: " + call);
	}

	protected void onCallRinging(Call call) {
		Logger.info("SipCallsManagerListener.onCallRinging: " + call);
	}

	protected void onCallConfirmed(Call call) {
		Logger.info("SipCallsManagerListener.onCallConfirmed: " + call);
	}

	protected void onCallEnded(Call call) {
		Logger.info("SipCallsManagerListener.onCallEnded: " + call);
	}

	protected void onMediaStateChanged(Call call, int mediaState) {
		Logger.info("SipCallsManagerListener.onMediaStateChanged: " + call + " mediaState=" + mediaState);
	}

	protected void onCallDTMF(Call call, String digits) {
		Logger.info("SipCallsManagerListener.onCallDTMF: " + call + " digits=" + digits);
	}

	protected void onCallVideoMode(Call call, int videoMode) {
		Logger.info("SipCallsManagerListener.onCallVideoMode: " + call + " video=" + videoMode);
	}

	protected void onActiveCallChanged(Call activeCall) {
		Logger.verbose("SipCallsManagerListener.onActiveCallChanged: " + activeCall);
	}

	protected void onCallTransfer(Call transCall, SipUri trasferTo) {
		Logger.verbose("SipCallsManagerListener.onCallTransfer: " + transCall + " to " + trasferTo);
	}

	protected void onCallTransferCalls(Call transCall, Call transTo) {
		Logger.verbose("SipCallsManagerListener.onCallTransfer: " + transCall + " and " + transTo);
	}

	protected void onConferenceStart(ConferenceCall event) {
		Logger.verbose("SipCallsManagerListener.onConferenceStart: " + event);
	}

	protected void onConferenceEnd(ConferenceCall event) {
		Logger.verbose("SipCallsManagerListener.onConferenceEnd: " + event);
	}

	/**
	 * Static, so another screen can ask whether a calling activity exists without holding a
	 * reference, as BaseDialerActivity.onBackPressed does through CallingActivity.
	 */
	public static final boolean isCreated() {
		return created;
	}

	public static final boolean isPaused() {
		return paused;
	}

	/**
	 * No operation; usable as an onClick handler that does nothing.
	 */
	public final void nop(View view) {
		// do nothing
	}
}
