package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.sip.Call;
import com.jalvatra.sip.SipCallException;
import com.jalvatra.sip.SipUri;

import java.util.Calendar;

public class SipCallsManager$IncommingCallReceiver extends BroadcastReceiver {  

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final int callId = intent.getExtras().getInt("EXTRA_CALL_ID");
		final String uri = intent.getExtras().getString("EXTRA_URI");		
		final int videoMode = intent.getExtras().getInt("EXTRA_VIDEO_MODE");
		
		com.jalvatra.util.Logger.info("SipCallsManager: IncommingCallReceiver: id=" + callId + " uri=" + uri + " videoMode=" + videoMode);
		
		final SipManager sipManager = (SipManager) VippieApplication.getSipManager(); 

		sipManager.open(); // open the SIP manager
		
		final SipCallsManager cm = (SipCallsManager) sipManager.getCallsManager();
		
		// check for duplicated URI's
		for (final Call call : cm.getCalls()) {
			if (call.getRemoteUri().toUriString().equals(uri)) {
				com.jalvatra.util.Logger.warn("SipCallsManager: IncommingCallReceiver: duplicated URI");
				return;
			}
		}

		final SipUri sipUri = SipUri.parse(uri);
		
		final SipUri resolvedSipUri = VippieApplication.resolveSipUri(sipUri);
		
		if(cm.isGsmCallActive()){
			// reject incoming call, if on line - in GSM call
			com.jalvatra.util.Logger.warn("SipCallsManager - incoming call: GSM call in progress... rejecting");
			
			SipCallsManager.rejectIncomingCall(callId);
			
			com.jalvatra.util.Logger.debug("SipCallsManager - saving call to call log: " + resolvedSipUri);
			
			// save incoming call to call log anyway
	        try {
	            VippieApplication.getCallLogStore().addEntry(resolvedSipUri, 
	                                            2, 
	                                            0,
	                                            Calendar.getInstance().getTime());
	        } catch (Exception ex) {
	            com.jalvatra.util.Logger.error("SipCallsManager - error saving to call log: " + ex);
	        }

		} else {	

			// data checked, create call and notify everyone...	
			final PjSipCall inComingcall = (PjSipCall) cm.addCall(resolvedSipUri, 0, videoMode);
			
			if (inComingcall != null) {
				// interconnect uri with callId
				inComingcall.setCallId(callId);
				
				// set initial states
				inComingcall.setCallState(2);
	
				try {
					cm.setActiveCall(inComingcall);
				} catch (SipCallException e) {
					com.jalvatra.util.Logger.debug(e);
				}
	
				cm.fireIncomingCall(inComingcall); // notify UI
				
			} else { // too many calls; reject
				com.jalvatra.util.Logger.debug("SipCallsManager: Calls limit reached!");
	
				try {
					SipManager.getService().declineCall(callId);
				} catch (Exception e) {
					com.jalvatra.util.Logger.debug(e);
				}
				
				VippieApplication.getCallLogStore().addEntry(resolvedSipUri, 
						2, 
						0,
						Calendar.getInstance().getTime());	
			}
		}
	}
}
