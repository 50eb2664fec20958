/*
 * Posting this runnable defers the broadcast to whichever thread runs it. The intent carries only
 * the action and no extras.
 */
package com.cynelix.mobile.service;

import android.content.Intent;

/**
 * Sends the service's broadcast, restricted to this app's package.
 */
final class BroadcastRunnable implements Runnable {
    private final SipService service;
    private final String action;

    BroadcastRunnable(SipService service, String action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public void run() {
        service.sendBroadcast(new Intent(action).setPackage(service.getPackageName()));
    }
}
