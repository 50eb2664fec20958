package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class SipManager$SipServiceReceiver extends BroadcastReceiver {
    public static Handler handler;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        com.jalvatra.util.Logger.debug("SipManager service broadcast received: " + intent);
        
        // pass the broadcast action to the bind handler
        if (handler != null) {
            Message message = handler.obtainMessage(0, intent.getAction());
            handler.sendMessage(message);
        } else {
            com.jalvatra.util.Logger.warn("SipManager: no bind handler set");
        }
    }
}
