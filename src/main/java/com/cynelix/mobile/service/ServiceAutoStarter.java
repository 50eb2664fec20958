/*
 * Handles whatever broadcast it is registered for. It marks the application running and starts
 * registration, but only when the auto-start setting, canAutoStart and isRegisterPossible all
 * pass.
 */
package com.cynelix.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.util.Logger;

public class ServiceAutoStarter extends BroadcastReceiver {
    /*
    ** BroadcastReceiver Methods
    */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.info("ServiceAutoStarter.onReceive()");
        // The checks short-circuit from left to right, so a disabled setting skips the other two
        // calls.
        if (VippieApplication.getSettings().isServiceAutoStart() && VippieApplication.canAutoStart() && VippieApplication.isRegisterPossible())
        {
            Logger.info("Register triggered after phone boot");
            VippieApplication.setAppRunning(true);
            VippieApplication.registerIfPossible(); 
         }
        else
           Logger.info("ServiceAutoStarter - Service service start skipped");
     }
}
