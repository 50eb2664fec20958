/*
 * Drives the in-call screen from the calls manager's events. Each event override first calls its
 * base version, then posts message 1 carrying the call to show, or null, to the CallingHandler.
 * showCall rebuilds the list from the manager, chooses the shown call and sets labels, buttons and
 * video from that call's state. The static instance lets handleCallEnded finish whichever screen
 * is open, and run re-posts itself every second to refresh the duration. A button click acts on
 * shownCall and then redraws through showCall.
 */
package com.cynelix.mobile.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.dialer.widget.CallItemAdapter;
import com.cynelix.mobile.dialer.widget.CameraPreview;
import com.cynelix.mobile.dialer.widget.Dialpad;
import com.cynelix.mobile.dialer.widget.VideoContent;
import com.cynelix.mobile.dialer.widget.VideoView;
import com.cynelix.mobile.util.NotificationHelper;
import com.jalvatra.sip.AbstractAudioManager;
import com.jalvatra.sip.Call;
import com.jalvatra.sip.ConferenceCall;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-call screen: the calls in a list, the shown call with its state and duration, the call
 * controls, the DTMF keypad and the video of a video call. It closes when the last call ends.
 */
public final class CallingActivity extends BaseCallingActivity implements View.OnClickListener, Runnable {

	/**
	 * Each id here gets this activity as its click listener in onCreate, and onClick's switch
	 * handles these same ids.
	 */
	private static final int[] BUTTONS = { R.id.calling_answer, R.id.calling_hangup, R.id.calling_hold,
			R.id.calling_mute, R.id.calling_speaker, R.id.calling_keypad, R.id.calling_transfer,
			R.id.calling_join, R.id.calling_conference, R.id.calling_video };

	/**
	 * Set in onCreate and cleared in onDestroy only while it is still this activity, so an older
	 * screen being destroyed cannot unset a newer one.
	 */
	private static CallingActivity instance;

	private final CallingHandler handler = new CallingHandler(this);
	private CallItemAdapter adapter;
	private TextView nameView, stateView, durationView;
	private Dialpad dialpad;
	private VideoContent videoContent;
	private VideoView remoteVideo;
	private CameraPreview localVideo;
	/**
	 * The call that the labels, buttons, duration and onClick refer to; only showCall sets it, and
	 * it is null when no listed call is left.
	 */
	private Call shownCall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base onCreate has already finished the activity, no views are set up and
		// adapter stays null; onPause, onDestroy and showCall test adapter for that reason.
		if (isFinishing()) {
			return;
		}
		instance = this;
		setContentView(R.layout.calling);
		nameView = (TextView)findViewById(R.id.calling_name);
		stateView = (TextView)findViewById(R.id.calling_state);
		durationView = (TextView)findViewById(R.id.calling_duration);
		dialpad = (Dialpad)findViewById(R.id.calling_dialpad);
		dialpad.setDialpadListener(new DigitInputListener(this));
		videoContent = (VideoContent)findViewById(R.id.calling_video_content);
		remoteVideo = (VideoView)findViewById(R.id.calling_video_remote);
		localVideo = (CameraPreview)findViewById(R.id.calling_video_local);
		adapter = new CallItemAdapter(this, new ArrayList(), new CallingEventListener(this));
		((ListView)findViewById(R.id.calling_calls_list)).setAdapter(adapter);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		showCall(findCall(getIntent()));
		// Starts the once-a-second duration refresh that run keeps going.
		handler.postDelayed(this, 1000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it, then shows the call it names.
		setIntent(intent);
		showCall(findCall(intent));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While calls remain and the screen only goes to the background, the call notification
		// gives a way back to it.
		if (!isFinishing() && adapter != null && getCallCount() > 0) {
			NotificationHelper.showCallNotification(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		// Stops the duration loop, which would otherwise go on re-posting itself for a destroyed
		// activity.
		handler.removeCallbacks(this);
		if (adapter != null) {
			remoteVideo.stop();
			localVideo.stop();
			adapter.release();
		}
		super.onDestroy();
	}

	/**
	 * Closes the calling screen once its last call is gone, and puts the registration notification
	 * back in place of the call notification.
	 */
	static void handleCallEnded() {
		// Reads the static once, so the check and finish act on the same activity.
		final CallingActivity activity = instance;
		if (activity != null && !activity.isFinishing()) {
			Logger.info("Calling: last call ended");
			NotificationHelper.showRegisterNotification(activity);
			activity.finish();
		}
	}

	/** The call whose id the intent names, else the current call. */
	private Call findCall(Intent intent) {
		// The extra is an int but call ids are strings, so the id is compared as text; a missing
		// extra becomes "-1", and when no call has that id the current call is used.
		final String id = String.valueOf(intent.getIntExtra("EXTRA_CALL_ID", -1));
		for (Object call : getCallsManager().getCalls()) {
			if (id.equals(((Call)call).getId())) {
				return (Call)call;
			}
		}
		return getCurrentCall();
	}

	/**
	 * Lists the live calls and shows the given one, or the current call when the given one is gone:
	 * name, state, duration, the controls its state allows and its video.
	 */
	void showCall(Call call) {
		if (adapter == null) {
			return;
		}
		// Calls in state 5 are left out of the list, out of the choice of shown call and out of
		// the counts for join and conference.
		final List calls = new ArrayList();
		for (Object c : getCallsManager().getCalls()) {
			if (((Call)c).getState() != 5) {
				calls.add(c);
			}
		}
		// When the asked call is null or not listed, the current call is used if listed, else the
		// first listed call, else null. Example: A and B listed, C asked for, B current, so B is
		// shown.
		if (call == null || !calls.contains(call)) {
			call = calls.contains(getCurrentCall()) ? getCurrentCall() : calls.isEmpty() ? null : (Call)calls.get(0);
		}
		shownCall = call;
		// With no call to show, only the list is updated and the video stopped; labels and buttons
		// keep their last values.
		adapter.update(calls);
		if (call == null) {
			showVideo(null);
			return;
		}
		final int state = call.getState();
		final boolean incoming = state == 1;
		final boolean active = state == 4;
		if (call instanceof ConferenceCall) {
			nameView.setText(R.string.calling_conference);
		} else {
			final String name = call.getInfo().getDisplayName();
			nameView.setText(name != null ? name : call.getInfo().getNumber());
		}
		// States 0 and 2 show dialing, 1 incoming and 3 ringing; any other state shows hold,
		// remote hold or active, checked in that order.
		stateView.setText(state == 0 || state == 2 ? R.string.call_state_dialing : incoming ? R.string.call_state_incoming
				: state == 3 ? R.string.call_state_ringing : call.isHeld() ? R.string.call_state_hold
				: call.isRemoteHeld() ? R.string.call_state_remote_hold : R.string.call_state_active);
		// Refreshes the duration at once rather than at the next tick.
		run();
		setButton(R.id.calling_answer, incoming, R.string.calling_answer);
		setButton(R.id.calling_hangup, true, incoming ? R.string.calling_decline : R.string.calling_hangup);
		setButton(R.id.calling_hold, active, call.isHeld() ? R.string.calling_resume : R.string.calling_hold);
		setButton(R.id.calling_mute, active, call.isMuted() ? R.string.calling_unmute : R.string.calling_mute);
		setButton(R.id.calling_speaker, !incoming, getAudioManager().isSpeakerOn() ? R.string.calling_speaker_off : R.string.calling_speaker);
		setButton(R.id.calling_keypad, active, R.string.calling_keypad);
		setButton(R.id.calling_transfer, active, R.string.calling_transfer);
		// Join and conference need the shown call in state 4 and at least one other listed call,
		// which getOtherCall then returns.
		setButton(R.id.calling_join, active && calls.size() > 1, R.string.calling_join);
		setButton(R.id.calling_conference, active && calls.size() > 1, R.string.calling_conference);
		setButton(R.id.calling_video, active && call.isVideoCall(), call.isVideoEnabled() ? R.string.calling_video_off : R.string.calling_video_on);
		// The keypad is hidden when the call leaves state 4, but is not reopened when it returns.
		if (!active) {
			dialpad.setVisibility(View.GONE);
		}
		// Video shows only for a state-4 call that has video; otherwise both video views stop and
		// the video area is hidden.
		showVideo(active && call.hasVideo() ? call : null);
	}

	private void showVideo(Call call) {
		if (call == null) {
			remoteVideo.stop();
			localVideo.stop();
			videoContent.setVisibility(View.GONE);
			return;
		}
		videoContent.setVisibility(View.VISIBLE);
		// Remote video plays only for a video call, and the camera sends only while video is
		// enabled; isPlaying and isSending stop an already running stream from being started
		// again.
		if (!call.isVideoCall()) {
			remoteVideo.stop();
		} else if (!remoteVideo.isPlaying(call)) {
			remoteVideo.start(call);
		}
		if (!call.isVideoEnabled()) {
			localVideo.stop();
		} else if (!localVideo.isSending(call)) {
			localVideo.start(call);
		}
	}

	private void setButton(int id, boolean visible, int textId) {
		final Button button = (Button)findViewById(id);
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
		button.setText(textId);
	}

	private AbstractAudioManager getAudioManager() {
		return VippieApplication.getSipManager().getAudioManager();
	}

	/** The second call of an attended transfer or conference: another live call. */
	private Call getOtherCall() {
		// Returns the first call, in the manager's order, that is not the shown one and not in
		// state 5, or null when there is none.
		for (Object call : getCallsManager().getCalls()) {
			if (call != shownCall && ((Call)call).getState() != 5) {
				return (Call)call;
			}
		}
		return null;
	}

	/** Shows the shown call's duration, every second. */
	@Override
	public void run() {
		// Removing first leaves one pending tick, even when showCall also calls run directly.
		handler.removeCallbacks(this);
		// The duration shows only in state 4; the field is blanked for any other state and when no
		// call is shown.
		if (shownCall != null && shownCall.getState() == 4) {
			durationView.setText(DateUtils.formatElapsedTime(shownCall.getDuration()));
		} else {
			durationView.setText("");
		}
		handler.postDelayed(this, 1000);
	}

	@Override
	public void onClick(View view) {
		final Call call = shownCall;
		// Clicks do nothing while no call is shown.
		if (call == null) {
			return;
		}
		try {
			switch (view.getId()) {
			case R.id.calling_answer:
				answerCall(call);
				break;
			case R.id.calling_hangup:
				getCallsManager().hangup(call);
				break;
			case R.id.calling_hold:
				// Hold goes through the handler: a held call sends message 2 and any other call
				// sends message 3.
				handler.sendEmptyMessage(call.isHeld() ? 2 : 3);
				break;
			case R.id.calling_mute:
				getCallsManager().setMute(call, !call.isMuted());
				break;
			case R.id.calling_speaker:
				getAudioManager().setSpeakerOn(!getAudioManager().isSpeakerOn());
				break;
			case R.id.calling_keypad:
				// Keypad and transfer return early, so showCall does not run after them.
				dialpad.setVisibility(dialpad.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				return;
			case R.id.calling_transfer:
				startTransfer(call);
				return;
			case R.id.calling_join:
				getCallsManager().transferToCall(call, getOtherCall());
				break;
			case R.id.calling_conference:
				getCallsManager().conference(call, getOtherCall());
				break;
			case R.id.calling_video:
				getCallsManager().setVideoEnabled(call, !call.isVideoEnabled());
				break;
			}
		} catch (Exception e) {
			// A failing action is only logged, and the screen is still redrawn below from the
			// calls' current state.
			Logger.error("Calling: " + e);
		}
		showCall(call);
	}

	private void post(Call call) {
		// Every event ends here as message 1, whose object is the call to show or null.
		handler.obtainMessage(1, call).sendToTarget();
	}

	@Override
	protected void onOutgoingCall(Call call) {
		super.onOutgoingCall(call);
		post(call);
	}

	@Override
	protected void onIncomingCall(Call call) {
		super.onIncomingCall(call);
		post(call);
	}

	@Override
	protected void onCallRinging(Call call) {
		super.onCallRinging(call);
		post(call);
	}

	@Override
	protected void onCallConfirmed(Call call) {
		super.onCallConfirmed(call);
		post(call);
	}

	@Override
	protected void onCallEnded(Call call) {
		super.onCallEnded(call);
		// When the shown call ends, null is posted so that showCall chooses another listed call;
		// otherwise the shown call stays.
		post(call == shownCall ? null : shownCall);
	}

	@Override
	protected void onMediaStateChanged(Call call, int mediaState) {
		super.onMediaStateChanged(call, mediaState);
		post(shownCall);
	}

	@Override
	protected void onCallVideoMode(Call call, int videoMode) {
		super.onCallVideoMode(call, videoMode);
		post(shownCall);
	}

	@Override
	protected void onActiveCallChanged(Call activeCall) {
		super.onActiveCallChanged(activeCall);
		post(activeCall);
	}

	@Override
	protected void onCallTransfer(Call transCall, SipUri trasferTo) {
		super.onCallTransfer(transCall, trasferTo);
		post(shownCall);
	}

	@Override
	protected void onCallTransferCalls(Call transCall, Call transTo) {
		super.onCallTransferCalls(transCall, transTo);
		post(shownCall);
	}

	@Override
	protected void onConferenceStart(ConferenceCall event) {
		super.onConferenceStart(event);
		post(event);
	}

	@Override
	protected void onConferenceEnd(ConferenceCall event) {
		super.onConferenceEnd(event);
		// Posting null lets showCall's fallback choose the call to show once the conference is
		// over.
		post(null);
	}
}
