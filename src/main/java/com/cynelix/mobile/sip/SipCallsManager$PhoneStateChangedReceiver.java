package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynelix.mobile.VippieApplication;

public class SipCallsManager$PhoneStateChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final SipCallsManager cm = (SipCallsManager) ((SipManager) VippieApplication.getSipManager()).getCallsManager(); 
		
		if( cm != null ){
			final com.jalvatra.sip.Call call = cm.getCurrentCall();
		
			// hold or resume the current SIP call depending on the GSM call state
			if( call != null ){

				final boolean isGSMcall = cm.isGsmCallActive();
				com.jalvatra.util.Logger.warn(String.format("SipCallsManager - phone state changed - gsm call in progress: %b", isGSMcall));
				
				try {
					cm.setOnHold(call, isGSMcall);
				} catch (Exception e) {
					com.jalvatra.util.Logger.warn("Error while setCallHold: " + call);
				}
			}
		}
	}
}
