/*
 * Ties both SIP calls and native phone calls to XMPP presence. Construction registers a
 * SipCallListener with the SIP calls manager and a PhoneCallListener with the system
 * TelephonyManager. Both listeners call back into changePresence, passing 5 when a call starts or
 * rings and 2 when it ends. changePresence pushes that value to the handler of each account whose
 * presence is currently 2 or 3. release unregisters both listeners; until it is called, they keep
 * calling into this manager.
 */
package com.cynelix.mobile.service.xmpp.core.phonepresence;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.core.AccountHandler;
import com.cynelix.mobile.service.xmpp.core.XmppManagerImpl;
import com.jalvatra.sip.SipCallsManager;
import com.jalvatra.util.Logger;

import java.util.Map;

public final class PhonePresenceManager {
	private SipCallListener sipListener = null;
	private PhoneCallListener phoneListener = null;
	private TelephonyManager telephonyManager;
	private final XmppManagerImpl xmppService;
	private SipCallsManager sipService;

	public PhonePresenceManager(XmppManagerImpl xmppService) {
		this.xmppService = xmppService;

		sipListener = new SipCallListener(this);
		sipService = VippieApplication.getSipManager().getCallsManager();
		sipService.addCallListener(sipListener);

		telephonyManager = (TelephonyManager)VippieApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneCallListener(this);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * The value comes from a listener and is sent unchanged; accounts in any presence state other
	 * than 2 or 3 are skipped.
	 */
	final void changePresence(int presence) {
		for (Map.Entry<XmppAccount,AccountHandler> me : xmppService.getAccountHandlers().entrySet()){
			AccountHandler acs = me.getValue();
			int currentPresence = me.getKey().getPresence();
			// only accounts currently in presence state 2 or 3 follow the call state
			switch (currentPresence) {
				case 2:
				case 3:
					try {
						// A failure for one account is logged, and the loop carries on with the
						// next account.
						acs.setPresence(presence, null);
					} catch (XmppException e) {
						Logger.error("XmppOnPhoneStateListeners.changeMyPresenceOn Problem with sending presence", e);
					}
			}
		}
	}

    public final void release(){
        sipService.removeCallListener(sipListener);
        // LISTEN_NONE stops all call-state callbacks to this listener.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }
}
