/*
 * Keeps presence state for SIP buddies from broadcasts of the SIP service and forwards requests to
 * that service. start registers the receiver for both presence actions and stop removes it;
 * onReceive records a buddy's status or queues a subscription request and then notifies each
 * listener. The status map and the pending list are guarded by this object's lock, while listeners
 * are called outside it. publishPresence, subscribe and answerRequest pass straight to the service
 * and map any exception to -1.
 */
package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvatra.sip.PresenceListener;
import com.jalvatra.sip.SipStack;
import com.jalvatra.sip.PresenceManager;
import com.jalvatra.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SIP presence: publishes the own state, subscribes to buddies, keeps their states and the
 * pending subscription requests (SIP_PRESENCE and SIP_PRESENCE_SUBSCRIPTION_REQUEST broadcasts).
 */
public final class SipPresenceManager extends BroadcastReceiver implements PresenceManager {
    private final Context context;
    private final CopyOnWriteArrayList<PresenceListener> listeners = new CopyOnWriteArrayList<PresenceListener>();
    private final List<String> pending = new ArrayList<String>();
    private final Map<String, Integer> states = new HashMap<String, Integer>();
    /**
     * Keeps start from registering the receiver twice and stop from unregistering one that was
     * never registered.
     */
    private boolean started;

    SipPresenceManager(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void start(SipStack manager) {
        if (!started) {
            IntentFilter filter = new IntentFilter("com.cynelix.mobile.SIP_PRESENCE");
            filter.addAction("com.cynelix.mobile.SIP_PRESENCE_SUBSCRIPTION_REQUEST");
            context.registerReceiver(this, filter);
            started = true;
        }
    }

    @Override
    public synchronized void stop() {
        if (started) {
            // Unregistering a receiver that is no longer registered throws; the error is only
            // logged and the flag still resets.
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {
                Logger.debug(e);
            }
            started = false;
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String from = intent.getStringExtra("EXTRA_URI");
        if ("com.cynelix.mobile.SIP_PRESENCE".equals(intent.getAction())) {
            synchronized (this) {
                // A missing EXTRA_STATUS is stored as 0, which getStatus then reports as a known
                // status rather than -1.
                states.put(from, intent.getIntExtra("EXTRA_STATUS", 0));
            }
            // Listeners run without the lock held; the copy-on-write list lets them add or remove
            // listeners while being notified.
            for (PresenceListener l : listeners) {
                l.onPresenceChanged();
            }
        } else {
            // Only the two registered actions reach this receiver, so any action other than
            // SIP_PRESENCE is a subscription request; a repeated request from the same URI is kept
            // once.
            synchronized (this) {
                if (!pending.contains(from)) {
                    pending.add(from);
                }
            }
            for (PresenceListener l : listeners) {
                l.onSubscriptionRequest();
            }
        }
    }

    /** last presence status of a buddy, -1 when unknown */
    public synchronized int getStatus(String uri) {
        Integer status = states.get(uri);
        return status != null ? status : -1;
    }

    @Override
    public void addListener(PresenceListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(PresenceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized int getPendingCount() {
        return pending.size();
    }

    @Override
    public synchronized List<String> getPendingRequests() {
        // Returns a copy, so callers can iterate it while new requests arrive.
        return new ArrayList<String>(pending);
    }

    @Override
    public int publishPresence(int status, String text) {
        try {
            // A null service makes the call throw, which ends in -1.
            return SipManager.getService().publishPresence(status, text);
        } catch (Exception e) {
            Logger.debug(e);
            return -1;
        }
    }

    @Override
    public int subscribe(String buddy, boolean subscribe) {
        try {
            return SipManager.getService().subscribeForPresence(buddy, subscribe);
        } catch (Exception e) {
            Logger.debug(e);
            return -1;
        }
    }

    @Override
    public int answerRequest(String buddy, boolean accept) {
        synchronized (this) {
            // The request leaves the pending list before the response is sent, so it is dropped
            // even if sending fails.
            pending.remove(buddy);
        }
        try {
            return SipManager.getService().sendPresenceSubscribeResponse(buddy, accept);
        } catch (Exception e) {
            Logger.debug(e);
            return -1;
        }
    }
}
