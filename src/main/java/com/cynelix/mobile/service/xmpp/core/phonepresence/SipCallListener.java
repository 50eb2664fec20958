/*
 * Reports SIP call lifecycle events to PhonePresenceManager. An incoming call, an outgoing call or
 * a conference start sets presence 5, and a call end or conference end sets 2. Confirmation,
 * ringing, transfer and active-call changes are ignored.
 */
package com.cynelix.mobile.service.xmpp.core.phonepresence;

import com.jalvatra.sip.Call;
import com.jalvatra.sip.CallListener;
import com.jalvatra.sip.ConferenceCall;
import com.jalvatra.sip.SipUri;

final class SipCallListener implements CallListener {

	final PhonePresenceManager owner;

	SipCallListener(PhonePresenceManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onCallConfirmed(Call call) {}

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
	 * Media, DTMF and video changes leave presence alone; only onCallEnded and onConferenceEnd set 2 again.
	 */
	@Override
	public final void onMediaStateChanged(Call call, int mediaState) {}

	@Override
	public final void onCallDTMF(Call call, String digits) {}

	@Override
	public final void onCallVideoMode(Call call, int videoMode) {}

	@Override
	public final void onActiveCallChanged(Call call) {}

	@Override
	public final void onCallTransfer(Call call, SipUri to) {}

	@Override
	public final void onCallTransferCalls(Call call, Call to) {}

	@Override
	public final void onConferenceStart(ConferenceCall event) {
		owner.changePresence(5);
	}

	@Override
	public final void onConferenceEnd(ConferenceCall event) {
		owner.changePresence(2);
	}

}
