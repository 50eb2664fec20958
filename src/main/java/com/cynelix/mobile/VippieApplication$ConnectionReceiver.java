package com.cynelix.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynelix.mobile.service.xmpp.core.XmppManagerImpl;
import com.jalvatra.util.Logger;

/**
 * Handles connectivity broadcasts. When connected with the app running, it resumes registration
 * and resets XMPP; when not connected, it pauses registration.
 */
public class VippieApplication$ConnectionReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, final Intent intent)  
	{
		final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		final String currentNetworkInfo = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
		final boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
		// The decision uses the current active network from ConnectivityManager. The broadcast
		// extras are only logged.
		final NetworkInfo currentInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final NetworkInfo otherNetworkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

		Logger.info("ConnectionReceiver: noConnectivity=" + noConnectivity);
		Logger.info("ConnectionReceiver: currentNetworkInfo=" + currentNetworkInfo);  
		Logger.info("ConnectionReceiver: isFailover=" + isFailover);    
		Logger.info("ConnectionReceiver: currentNetworkInfo=" + currentInfo);  
		Logger.info("ConnectionReceiver: otherNetworkInfo=" + otherNetworkInfo);
        try {
            if(currentInfo != null && currentInfo.getState() == NetworkInfo.State.CONNECTED) {
                boolean appRunning = VippieApplication.isAppRunning();
                Logger.debug("Connection established appRunning: " + appRunning);
                // A connection change alone never resumes anything while the app is not running.
                if(appRunning) {
                    // resume registration process
                    Logger.debug("Register triggered by connection reestablish");
                    VippieApplication.registrationManager.postRegister();
                    // A registration is posted only with credentials set and auto-register
                    // enabled. The XMPP reset happens either way.
                    if(VippieApplication.isRegisterPossible())
                    {
                        if(VippieApplication.isAutoRegisterPossible())
                            VippieApplication.registerIfPossible();
                    }
                    XmppManagerImpl.getInstance().reset();
                }
            }
            else
            {
                // A pause is posted whenever there is no connected network, even if the app is not
                // running.
                VippieApplication.pauseRegistration();
            }
        }
        catch(Exception e)
        {
            // Exceptions are logged here so the receiver never throws.
            Logger.error("Error while handling connectivity state change: " + e);
        }
    }

}
