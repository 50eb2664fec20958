/*
 * Base for the SipStack implementation. It holds the account, registration state, config and media
 * control, and fans lifecycle and registration events out to SipStackListeners. Subclasses drive
 * it through fireOpened, fireClosed, onInitialized and updateRegistrationState. register only
 * stores the account and notifies listeners. registered follows the last status code and is true
 * only for 200.
 */
package com.jalvatra.sip;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the SIP manager: listeners, account, registration state and the events.
 */
public abstract class AbstractSipManager implements SipStack {
    /**
     * Copy-on-write, so events can fire while listeners are added or removed.
     */
    private final CopyOnWriteArrayList<SipStackListener> listeners = new CopyOnWriteArrayList<SipStackListener>();
    /**
     * Created once and never replaced; getConfig always returns this object.
     */
    private final SipConfig config = new SipConfig();
    private MediaControl mediaControl;
    private SipAccountInfo accountInfo;
    /**
     * These volatile flags are read by other threads without locking.
     */
    private volatile boolean registered;
    private volatile boolean registering;
    private volatile boolean active;
    /**
     * Last registration status code; close sets it to 0, and unregister does too.
     */
    private volatile int statusCode;

    protected void setMediaControl(MediaControl control) {
        mediaControl = control;
    }

    /** marks registering */
    protected void setRegistering(boolean on) {
        registering = on;
    }

    /** clears registering */
    protected void clearRegistering() {
        // Same effect as setRegistering(false).
        registering = false;
    }

    /** opened */
    protected void fireOpened() {
        // Set before notifying, so listeners already see isActive as true.
        active = true;
        for (SipStackListener l : listeners) {
            l.onOpen(this);
        }
    }

    /** closed */
    protected void fireClosed() {
        active = false;
        for (SipStackListener l : listeners) {
            l.onClose();
        }
    }

    /** ready */
    protected void onInitialized() {
        ready();
    }

    /** tells the listeners that the manager is ready: they register the account the settings hold */
    public void ready() {
        for (SipStackListener l : listeners) {
            l.onReady();
        }
    }

    public void close() {
        // Resets state silently: no listener is told, and active is left unchanged.
        clearRegistering();
        registered = false;
        statusCode = 0;
    }

    public void register(SipAccountInfo info) throws SipManagerException {
        // Stored before listeners run so they can read it through getAccountInfo; the registering
        // flag is not set here.
        accountInfo = info;
        for (SipStackListener l : listeners) {
            l.onRegistrationStarted();
        }
    }

    public void unregister() throws SipManagerException {
        // Listeners get onRegistrationResult(0, previous, null), and registered becomes false.
        updateRegistrationState(0, null);
    }

    public void updateRegistrationState(int code, String[] info) {
        // The previous code is passed on so listeners can spot transitions, for example 200 to 0
        // as a lost registration.
        int previous = statusCode;
        statusCode = code;
        // Any result ends registering.
        registering = false;
        registered = code == 200;
        for (SipStackListener l : listeners) {
            l.onRegistrationResult(code, previous, info);
        }
    }

    public MediaControl getMediaControl() {
        return mediaControl;
    }

    public SipConfig getConfig() {
        return config;
    }

    public VoicemailNotice getCurrentEvent() {
        // Throws NullPointerException if getRegistrar returns null.
        return getRegistrar().getCurrentEvent();
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isRegistering() {
        return registering;
    }

    public boolean isActive() {
        return active;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public SipAccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void addListener(SipStackListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(SipStackListener listener) {
        listeners.remove(listener);
    }
}
