/*
 * Watches message-waiting broadcasts for voicemail and restarts registration of the SIP stack.
 * initialize stores the stack and registers the MWI receiver once, release undoes both, and start
 * asks the stack to register again when it is neither registered nor registering. Each MWI
 * broadcast replaces the current notice and tells every listener; a listener added later is told
 * of a notice that is not yet handled.
 */
package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvatra.sip.VoicemailNotice;
import com.jalvatra.sip.VoicemailListener;
import com.jalvatra.sip.SipStack;
import com.jalvatra.sip.Registrar;
import com.jalvatra.util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Brings the registration back after the manager reopens, and receives the voicemail notices
 * (MWI broadcast, "Voice-Message: new/old").
 */
final class SipRegistrar extends BroadcastReceiver implements Registrar {
    private final CopyOnWriteArrayList<VoicemailListener> listeners = new CopyOnWriteArrayList<VoicemailListener>();
    /**
     * Non-null exactly between initialize and release, so it doubles as the flag that the receiver
     * is registered.
     */
    private SipStack manager;
    private VoicemailNotice currentEvent;

    @Override
    public synchronized void initialize(SipStack sipManager) {
        if (manager == null) {
            manager = sipManager;
            ((SipManager) sipManager).context.registerReceiver(this, new IntentFilter("com.cynelix.mobile.MWI"));
        }
    }

    @Override
    public synchronized void release() {
        if (manager != null) {
            try {
                ((SipManager) manager).context.unregisterReceiver(this);
            } catch (Exception e) {
                Logger.debug(e);
            }
            manager = null;
        }
    }

    @Override
    public void start() {
        // Read once into a local, since release may clear the field from another thread between
        // the check and the call.
        SipStack m = manager;
        if (m != null && !m.isRegistered() && !m.isRegistering()) {
            ((SipManager) m).ready();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String body = intent.getStringExtra("EXTRA_MESSAGE_BODY");
        Logger.info("SipRegistrar MWI: " + body);
        // Example: a body with "Voice-Message: 3/1" gives count 3, "Voice-Message: 0/2" gives 0,
        // and a null body or one without that header gives 0 and clears the notice.
        Matcher m = Pattern.compile("Voice-Message:\\s*(\\d+)").matcher(body != null ? body : "");
        int count = m.find() ? Integer.parseInt(m.group(1)) : 0;
        if (count > 0) {
            VoicemailNotice event = new VoicemailNotice(count);
            currentEvent = event;
            for (VoicemailListener l : listeners) {
                l.onVoicemailNotice(event);
            }
        } else {
            currentEvent = null;
            for (VoicemailListener l : listeners) {
                l.onVoicemailCleared();
            }
        }
    }

    @Override
    public void addListener(VoicemailListener listener) {
        // Only a newly added listener gets the replay, so adding the same listener twice does not
        // repeat it.
        if (listeners.addIfAbsent(listener)) {
            VoicemailNotice event = currentEvent;
            if (event != null && !event.isHandled()) {
                listener.onVoicemailPending(event.getCode(), 0);
            }
        }
    }

    @Override
    public void removeListener(VoicemailListener listener) {
        listeners.remove(listener);
    }

    @Override
    public VoicemailNotice getCurrentEvent() {
        return currentEvent;
    }
}
