/*
 * Turns Android call-state changes into presence changes on the owning PhonePresenceManager: an
 * idle line sets presence 2, while a ringing or off-hook line sets 5.
 */
package com.cynelix.mobile.service.xmpp.core.phonepresence;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneCallListener extends PhoneStateListener {
	final PhonePresenceManager owner;

	PhoneCallListener(PhonePresenceManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		// Any other state value leaves presence unchanged.
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			owner.changePresence(2);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:
			owner.changePresence(5);
			break;
		}
	}
}
