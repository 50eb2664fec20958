/*
 * Android-side call manager. It registers four broadcast receivers for call, video-mode, media and
 * video PFU events in initialize and unregisters them in release, with callState guarding against
 * registering twice. Outgoing and incoming calls are announced by starting an activity carrying
 * the engine call id before the superclass notifies its listeners. While the phone's telephony
 * call state is not idle, makeCall refuses to dial and incoming SIP calls are declined but still
 * logged. The nested receivers put the current call on hold or resume it on phone-state changes,
 * and turn incoming-call broadcasts into calls or rejections.
 */
package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.sip.Call;
import com.jalvatra.sip.ConferenceCall;
import com.jalvatra.sip.SipStack;
import com.jalvatra.sip.SipCallException;
import com.jalvatra.sip.SipUri;

import java.util.Calendar;


/**
 * Implementation of {@link com.jalvatra.sip.SipCallsManager}.
 */
public final class SipCallsManager extends com.jalvatra.sip.AbstractCallsManager {
	
    /**
     * Rejects an incoming call in the SIP service.
     * 
     * @param callId  identifier of the call in calling Engine
     * @return true if the call was rejected
     */
    static boolean rejectIncomingCall (final int callId) {      
        // Returns false whenever declineCall throws, including when SipManager.getService() is
        // still null because the service is not bound, since the resulting NullPointerException is
        // caught too.
        boolean rejected = false;
        
        com.jalvatra.util.Logger.debug("SipCallsManager - incoming call: rejecting " + callId);
        
		try {
			SipManager.getService().declineCall(callId);
			com.jalvatra.util.Logger.debug("SipCallsManager - incoming call: rejected " + callId);
			rejected = true;
		} catch (Exception e) {
			com.jalvatra.util.Logger.warn("SipCallsManager - incoming call: reject error! " + e);
		}
        
        return rejected;    
	}
	
	
	private Context context;
	/**
	 * These receiver instances are created once per manager and reused, because unregisterReceiver
	 * must be given the same object that was registered.
	 */
	private BroadcastReceiver mediaStateReceiver = new MediaStateReceiver(this);
	private BroadcastReceiver callStateReceiver = new CallStateReceiver(this);
	private BroadcastReceiver videoModeReceiver = new VideoModeReceiver(this);
	private BroadcastReceiver videoPfuRequestReceiver = new VideoPfuRequestReceiver(this);
	
	/**
	 * Starts at 0, becomes 1 once initialize has registered the receivers, and returns to 0 in
	 * release; getCallState exposes this flag directly.
	 */
	private int	 callState = 0;
	
	/**
	 * C'tor.
	 * @param ctx default context
	 */
	protected SipCallsManager(Context ctx) {
		super();
		
		com.jalvatra.util.Logger.trace("SipCallsManager.create()");
		
		context = ctx;
	}
	
	@Override
	public final boolean isGsmCallActive() {
		// Any telephony state other than idle, that is ringing or off-hook, counts as an active
		// GSM call.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	@Override
	protected final Call createCall(int callId) {
		// findCallById and the fire methods cast calls back to PjSipCall, which matches what this
		// factory produces.
		return new PjSipCall(callId);
	}

	@Override
	protected final void initialize(SipStack sipManager) {
		// super.initialize runs on every call, even when already initialized; only the receiver
		// registration below is skipped.
		super.initialize(sipManager);
		
		if (callState == 1) {
			return; // already open, receivers registered
		}
		callState = 1;
		 
		// Each registration has its own try block, so a failure in one still lets the rest
		// register.
		try {
			context.registerReceiver(callStateReceiver, new IntentFilter("com.cynelix.mobile.CALLSTATE_CHANGED"));
		} catch (final Exception e) {
			com.jalvatra.util.Logger.warn("Error registering callStateReceiver - already registered?" + e);
		}
		
		try {
			context.registerReceiver(videoModeReceiver, new IntentFilter("com.cynelix.mobile.VIDEOMODE_CHANGED"));
		} catch (final Exception e) {
			com.jalvatra.util.Logger.warn("Error registering videoModeReceiver - already registered?" + e);
		}
		
		try {
			context.registerReceiver(mediaStateReceiver, new IntentFilter("com.cynelix.mobile.MEDIASTATE_CHANGED"));
		} catch (final Exception e) {
			com.jalvatra.util.Logger.warn("Error registering mediaStateReceiver - already registered?" + e);
		}
		
		try {
			context.registerReceiver(videoPfuRequestReceiver, new IntentFilter("com.cynelix.mobile.VIDEO_PFU_REQUEST"));
		} catch (final Exception e) {
			com.jalvatra.util.Logger.warn("Error registering VideoPfuRequestReceiver - already registered?" + e);
		}
	}

	@Override
	protected final void release() {
		super.release();
		// Resetting the flag lets a later initialize register the receivers again.
		callState = 0;
		try {
			// Each unregister is isolated; a receiver that was never registered raises an
			// exception that is only logged.
			context.unregisterReceiver(callStateReceiver);
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			context.unregisterReceiver(videoModeReceiver);
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			context.unregisterReceiver(mediaStateReceiver);
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		} 
		
		try {
			context.unregisterReceiver(videoPfuRequestReceiver);
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
	}
	
	/**
	 * Searches the current calls in order, looking inside conference calls member by member, and
	 * returns the first call whose engine id matches, or null. Example: with calls [single id 3,
	 * conference of ids 5 and 7], searching for 7 returns the conference's second member.
	 */
	protected final PjSipCall findCallById (int callId) {
			for (Call call : this.getCalls()) {
				if (call instanceof ConferenceCall) { // handle call lists
					ConferenceCall c = (ConferenceCall) call;
					
					for (int i = 0, cnt = c.size(); i < cnt; ++i) {
						final PjSipCall pjCall = ((PjSipCall) c.get(i));
						
						if (pjCall.getCallId() == callId) {
							return pjCall;
						}
				   	}
				} else { // handle single calls
					PjSipCall pjCall = ((PjSipCall) call);
					
					if (pjCall.getCallId() == callId) {
						return pjCall;
					}
				}
		}
		return null;
	}

	@Override
	public final int getCallState() {
		return callState;
	}


	/**
	 * {@inheritDoc}
	 * @param call Newly created call.
	 */
	@Override
	protected final void fireOutgoingCall(final Call call) {
		// prepare an intent to show the new outgoing call
		final Intent intent = new Intent("com.cynelix.mobile.ACTION_SIP_OUTGOING_CALL");
		final PjSipCall pjsipCall = (PjSipCall) call;
		// NEW_TASK is needed because the stored context is not necessarily an Activity, and
		// starting an activity from a non-Activity context requires it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("EXTRA_CALL_ID", pjsipCall.getCallId());
		
		// The UI activity is started before the superclass notifies listeners of the new call.
		context.startActivity(intent);
		
		super.fireOutgoingCall(call);
	}

	/**
	 * {@inheritDoc}
	 * @param call newly created call.
	 */
	@Override
	protected final void fireIncomingCall(final Call call) {
		// prepare an intent to show the new incoming call
		final Intent intent = new Intent("com.cynelix.mobile.ACTION_SIP_INCOMING_CALL");
		final PjSipCall pjsipCall = (PjSipCall) call;
		// Set for the same reason as for outgoing calls: the stored context may not be an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("EXTRA_CALL_ID", pjsipCall.getCallId());		
		
		context.startActivity(intent);
		
		super.fireIncomingCall(call);
	}
		
	@Override
	protected final Call addCall(SipUri uri, int callType, int callMode) {
		// IncommingCallReceiver treats a null result from this call as the call limit being
		// reached.
		return super.addCall(uri, callType, callMode);
	}
	
	@Override
	public final void makeCall(SipUri uri, int callType) throws SipCallException {
		// Returns without throwing, so callers get no signal that the call was not placed.
		if (isGsmCallActive()) { // GSM call in progress -> do not make calls
			com.jalvatra.util.Logger.warn("SipCallsManager: call forbidden, GSM call in progress");
			return;
		}    	
         
		super.makeCall(uri, callType);
	}

	public static class PhoneStateChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final SipCallsManager cm = (SipCallsManager) VippieApplication.getSipManager().getCallsManager(); 
		
			if( cm != null ){
				// The receiver acts only when a calls manager exists and has a current call;
				// otherwise the broadcast is ignored.
				final com.jalvatra.sip.Call call = cm.getCurrentCall();
		
				// hold or resume the current SIP call depending on the GSM call state
				if( call != null ){

					final boolean isGSMcall = cm.isGsmCallActive();
					com.jalvatra.util.Logger.warn(String.format("SipCallsManager - phone state changed - gsm call in progress: %b", isGSMcall));
				
					try {
						// Passing true holds the SIP call while the GSM call is active; passing
						// false resumes it once the phone is idle again.
						cm.setOnHold(call, isGSMcall);
					} catch (Exception e) {
						com.jalvatra.util.Logger.warn("Error while setCallHold: " + call);
					}
				}
			}
		}
	}

	public static class IncommingCallReceiver extends BroadcastReceiver {  

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// An int extra that is missing reads as 0.
			final int callId = intent.getExtras().getInt("EXTRA_CALL_ID");
			final String uri = intent.getExtras().getString("EXTRA_URI");		
			final int videoMode = intent.getExtras().getInt("EXTRA_VIDEO_MODE");
		
			com.jalvatra.util.Logger.info("SipCallsManager: IncommingCallReceiver: id=" + callId + " uri=" + uri + " videoMode=" + videoMode);
		
			final SipManager sipManager = (SipManager) VippieApplication.getSipManager(); 

			// open runs on every incoming-call broadcast; the callState guard in initialize keeps
			// the receivers from being registered a second time.
			sipManager.open(); // open the SIP manager
		
			final SipCallsManager cm = (SipCallsManager) sipManager.getCallsManager();
		
			// check for duplicated URI's
			for (final Call call : cm.getCalls()) {
				// A broadcast whose URI matches any existing call's remote URI is dropped without
				// declining the engine call or writing a log entry.
				if (call.getRemoteUri().toUriString().equals(uri)) {
					com.jalvatra.util.Logger.warn("SipCallsManager: IncommingCallReceiver: duplicated URI");
					return;
				}
			}

			final SipUri sipUri = SipUri.parse(uri);
		
			// The resolved URI, not the raw one, is used both for the new call and for call-log
			// entries.
			final SipUri resolvedSipUri = VippieApplication.resolveSipUri(sipUri);
		
			if(cm.isGsmCallActive()){
				// reject incoming call, if on line - in GSM call
				com.jalvatra.util.Logger.warn("SipCallsManager - incoming call: GSM call in progress... rejecting");
			
				// The result of the rejection is ignored; the call is logged whether or not the
				// decline succeeded.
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
						// If the call cannot be made active, the failure is only logged and the UI
						// is still notified.
						cm.setActiveCall(inComingcall);
					} catch (SipCallException e) {
						com.jalvatra.util.Logger.debug(e);
					}
	
					cm.fireIncomingCall(inComingcall); // notify UI
				
				} else { // too many calls; reject
					com.jalvatra.util.Logger.debug("SipCallsManager: Calls limit reached!");
	
					try {
						// Unlike the GSM branch above, the call-log write after this decline is
						// not wrapped in a try block.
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
}
