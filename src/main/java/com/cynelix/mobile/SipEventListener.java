/*
 * Reacts to SIP stack lifecycle and registration events by driving the application's registration.
 * Opening starts the registrar unless the stack is already registered, and readiness registers the
 * profile when that is possible. Each registration result either clears retry state on success or,
 * on failure, restarts the stack and schedules a delayed retry as what 1 on the application's
 * event handler. The registration notification is refreshed on readiness, when registration starts
 * and whenever the state changes.
 */
package com.cynelix.mobile;

import com.cynelix.mobile.activation.ActivationEvent;
import com.cynelix.mobile.util.NotificationHelper;
import com.jalvatra.sip.SipStackListener;
import com.jalvatra.sip.SipStack;
import com.jalvatra.sip.SipException;
import com.jalvatra.util.Logger;

/**
 * Listener for SipManager events.
 *
 */
final class SipEventListener implements SipStackListener
{	
	SipEventListener()
	{
	}

	@Override
	public final void onOpen(SipStack stack)
	{
		Logger.info("SipManager.onOpen");
		if(!stack.isRegistered())
			stack.getRegistrar().start();
	}

	@Override
	public final void onReady()
	{
		Logger.debug("VippieApplication sipManager ready");
		if(VippieApplication.isRegisterPossible())
		{
			Logger.debug("VippieApplication handleSipManagerRegister");
			VippieApplication.registerSipProfile();
		}
		// Shown whether or not a registration was attempted above.
		NotificationHelper.showRegisterNotification(VippieApplication.appContext);
	}

	@Override
	public final void onClose()
	{
		Logger.warn("SipManager.onClose");
	}

	@Override
	public final void onRegistrationStarted()
	{
		Logger.verbose("SipManager.onRegistrationStarted()");
		NotificationHelper.showRegisterNotification(VippieApplication.appContext);
	}
	
	@Override
    public final void onRegistrationResult(int state, int previousState, String[] info)
    {
        switch(state)
        {
        // 200 is a successful registration: retry state is reset, any pending retry is cancelled,
        // and activation and the session are told.
        case 200:
        {
            VippieApplication.resetRegistrationState();
            
            //don't reconnect when proper register state arrived
            VippieApplication.sipEventHandler.removeMessages(1);
            VippieApplication.dismissErrorDialog();
            
            VippieApplication.getSessionHelper().getActivation().onEvent(ActivationEvent.ON_SIP_REGISTRATION);
            VippieApplication.getSessionHelper().refresh();
            break;
        }
        default:
            // State 0 is left alone: no restart, no retry and no cancelling.
            if(state != 0)
            {
                boolean internetAvailable = VippieApplication.isInternetAvailable();
                
                Logger.debug(String.format("AutoReregister enabled: %b internet: %b invalidRegAttempts: %d", VippieApplication.initialized,
                        internetAvailable, VippieApplication.registrationRetryCount));
                
                // The stack is closed and reopened before registering again; a failure to reopen
                // is only logged and registration is still tried.
                if(internetAvailable) {
                	VippieApplication.getSessionHelper().refresh();
                	SipStack sipManager = VippieApplication.getSipManager();
                	sipManager.close();
                	
                	try {
                		sipManager.open();
                	} catch(SipException e) {
                		Logger.debug("VippieApplication.onRegistrationResult Problem with open sipManager", e);
                	}
                    VippieApplication.registerIfPossible();
                }
                
                // Without internet, or before initialization, any pending retry is removed instead
                // of scheduled, so none is left waiting.
                if(VippieApplication.initialized && internetAvailable)
                {
                    VippieApplication.registrationRetryCount = VippieApplication.registrationRetryCount + 1;
        
                    // The delay grows after five failures: with the count raised to 3 the retry
                    // waits 5000 ms, and with it raised to 6 it waits 30000 ms.
                    int delayTime = 5 * 1000;
                    if(VippieApplication.registrationRetryCount > 5)
                        delayTime = 30 * 1000;
                    Logger.debug("Next registration attempt after: " + delayTime);
                    
                    // 1: postponed register message
                    VippieApplication.sipEventHandler.sendEmptyMessageDelayed(1, delayTime);
                }
                else
                    VippieApplication.sipEventHandler.removeMessages(1);
            }
            break;
        }

        // Comparing with the previous state keeps the notification from being shown again when the
        // state did not change.
        if(previousState != state)
        {
            NotificationHelper.showRegisterNotification(VippieApplication.appContext);
        }
    }
}
