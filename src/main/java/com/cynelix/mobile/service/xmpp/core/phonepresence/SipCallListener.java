package com.cynelix.mobile.service.xmpp.core.phonepresence;

import com.jalvatra.sip.Call;
import com.jalvatra.sip.CallListener;
import com.jalvatra.sip.CallStateEvent;
import com.jalvatra.sip.SipUri;

/**
 * Call-start callbacks set presence 5 and call-end callbacks set 2; all other callbacks do
 * nothing.
 */
final class SipCallListener implements CallListener {

	final PhonePresenceManager owner;

	SipCallListener(PhonePresenceManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onCallCreated(Call call) {}

	@Override
	public final void onIncomingCall(Call call) {
		owner.changePresence(5);
	}

	@Override
	public final void onOutgoingCall(Call call) {
		owner.changePresence(5);
	}

	@Override
	public final void onCallRinging(Call call) {}

	@Override
	public final void onCallEnded(Call call) {
		owner.changePresence(2);
	}

	/**
	 * Failure and error change no presence; only onCallEnded and onCallEventEnded set 2 again.
	 */
	@Override
	public final void onCallFailed(Call call, int errorCode) {}

	@Override
	public final void onCallIdChanged(Call call, String callID) {}

	@Override
	public final void onCallError(Call call, int errorCode) {}

	@Override
	public final void onCallUpdated(Call call) {}

	@Override
	public final void onRemoteUriChanged(Call call, SipUri remoteUri) {}

	@Override
	public final void onCallReplaced(Call oldCall, Call newCall) {}

	@Override
	public final void onCallEventStarted(CallStateEvent event) {
		owner.changePresence(5);
	}

	@Override
	public final void onCallEventEnded(CallStateEvent event) {
		owner.changePresence(2);
	}

}
