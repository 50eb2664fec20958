package com.jalvatra.sip;

/**
 * Voicemail (MWI) events: onStateChanged(new, old) for a pending notice when a listener is added,
 * onSipEventReceived for each new notice, onDialerReady when no message is waiting any more.
 */
public interface CallEventListener {
    void onStateChanged(int state, int previous);

    void onSipEventReceived(CallEvent event);

    void onDialerReady();
}
