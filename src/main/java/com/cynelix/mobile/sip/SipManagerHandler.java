/*
 * Tries to bind the SIP service on every message. If binding throws IllegalStateException, the
 * message's obj, cast to String, is passed to SipManager.onServiceBroadcast instead; any other
 * failure is only logged.
 */
package com.cynelix.mobile.sip;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Logger;

final class SipManagerHandler extends Handler {
    SipManagerHandler(SipManager sipManager) {
        manager = sipManager;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        try {
            manager.bindSipService();
        } catch (IllegalStateException e) {
            Logger.warn("SipManager bind interrupted: " + e);
            manager.onServiceBroadcast((String) message.obj);
        } catch (Exception e) {
            Logger.error("SipManager bing error: " + e);
        }
    }

    final SipManager manager;
}
