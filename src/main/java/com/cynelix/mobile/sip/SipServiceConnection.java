/*
 * Connects SipManager to the bound SIP service: on connect it stores the binder's interface in the
 * shared static field and passes SERVICE_INITED to the manager's broadcast handler; on disconnect
 * it clears that field.
 */
package com.cynelix.mobile.sip;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cynelix.mobile.service.SipServiceStub;
import com.jalvatra.util.Logger;

/**
 * Holds the binding of SipManager to the SIP service; a bound service means the manager is ready.
 */
final class SipServiceConnection implements ServiceConnection {
    private final SipManager manager;

    SipServiceConnection(SipManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.debug("SipManager service connected");
        // The service is set before the event, so handlers of SERVICE_INITED already see it.
        SipManager.service = SipServiceStub.asInterface(binder);
        manager.onServiceBroadcast("com.cynelix.mobile.SERVICE_INITED");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.warn("SipManager service disconnected");
        SipManager.service = null;
    }
}
