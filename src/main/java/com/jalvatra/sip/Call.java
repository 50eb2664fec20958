/*
 * Base for one call: it holds direction, state, media state, video mode, mute and timing. Each
 * change is reported to the AbstractCallsManager in the package-private manager field. Subclasses
 * supply the signalling and call setState, setMediaState and setVideoMode as events arrive. State
 * 5 is terminal, and setState ignores every change after it.
 */
package com.jalvatra.sip;

/**
 * A call. States: 0 new, 1 incoming, 2 dialing, 3 ringing, 4 active, 5 ended. Direction 0 is
 * incoming, 1 outgoing. Media states: 0 none, 1 active, 2 local hold, 3 remote hold, 4 error.
 */
public abstract class Call {
    private final int direction;
    /**
     * Creation time; getDuration uses connectTime instead.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Set by addCall or conference; while it is null, changes are kept but not reported.
     */
    AbstractCallsManager manager;
    SipUri remoteUri;
    /**
     * Volatile so other threads read the latest state.
     */
    private volatile int state;
    private int mediaState;
    private int videoMode;
    private boolean muted;
    private boolean videoEnabled;
    /**
     * Becomes true the first time state 4 is reached and is never reset.
     */
    private boolean answered;
    private long connectTime;
    private long endTime;

    protected Call(int direction) {
        this.direction = direction;
    }

    protected abstract void makeCall() throws SipException;

    protected abstract void answer(boolean video) throws SipException;

    protected abstract void hangup() throws SipException;

    protected abstract void transfer(SipUri to) throws SipException;

    protected abstract void attendedTransfer(Call call) throws SipException;

    protected abstract void setHold(boolean hold) throws SipException;

    protected abstract void setConference(boolean on) throws SipException;

    protected void setMute(boolean mute) throws SipException {
        muted = mute;
    }

    protected void setVideoEnabled(boolean on) throws SipException {
        videoEnabled = on;
    }

    /** sends DTMF digits */
    public void sendDtmf(String digits) throws SipException {
        if (manager != null) {
            // The base only reports the digits to listeners.
            manager.fireDtmf(this, digits);
        }
    }

    protected void setState(int newState) {
        int old = state;
        // Repeats and anything after state 5 are ignored, so onStateChanged fires once per
        // transition and an ended call cannot come back.
        if (old == newState || old == 5) {
            return;
        }
        state = newState;
        // connectTime is taken only on the first state 4, so going back to 4 later does not
        // restart the duration.
        if (newState == 4 && !answered) {
            answered = true;
            connectTime = System.currentTimeMillis();
        } else if (newState == 5) {
            endTime = System.currentTimeMillis();
        }
        // The manager is notified after the fields change, so listeners see the new state.
        if (manager != null) {
            manager.onStateChanged(this, newState);
        }
    }

    protected void setVideoMode(int mode) {
        videoMode = mode;
        if (manager != null) {
            manager.fireVideoMode(this, mode);
        }
    }

    protected void setMediaState(int media) {
        mediaState = media;
        if (manager != null) {
            manager.fireMediaState(this, media);
        }
    }

    public abstract String getRemoteContact();

    public abstract String getId();

    public boolean isVideoPfuRequested() {
        return false;
    }

    public SipUri getRemoteUri() {
        return remoteUri;
    }

    /** display name and number of the remote party */
    public SipUri getInfo() {
        return remoteUri;
    }

    public int getState() {
        return state;
    }

    public int getDirection() {
        return direction;
    }

    public boolean isVideoCall() {
        return videoMode > 0;
    }

    public boolean hasVideo() {
        return videoMode > 0 || videoEnabled;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isHeld() {
        // Media state 2 is local hold and 3 is remote hold.
        return mediaState == 2;
    }

    public boolean isRemoteHeld() {
        return mediaState == 3;
    }

    public boolean wasAnswered() {
        return answered;
    }

    public long getStartTime() {
        return startTime;
    }

    /** connected time in seconds */
    public long getDuration() {
        // With connectTime 10000 and endTime 75500, the result is 65500 ms / 1000 = 65 s,
        // truncated. A live call is measured to now, and an unanswered call gives 0.
        return answered ? ((endTime > 0 ? endTime : System.currentTimeMillis()) - connectTime) / 1000 : 0;
    }

    @Override
    public String toString() {
        return "Call[" + getId() + " " + remoteUri + " state=" + state + "]";
    }
}
