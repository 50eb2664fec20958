/*
 * Keeps the call list (at most two entries), the current call and the CallListeners, and turns
 * call state changes into tones and listener events. Public operations forward to the Call's
 * abstract methods and wrap any SipException in SipCallException. Calls report back through
 * onStateChanged and the fire methods, using the manager field that addCall sets. A conference
 * replaces its two calls in the list with one ConferenceCall, and removeCall unpicks it once fewer
 * than two members remain.
 */
package com.jalvatra.sip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the calls manager: keeps the calls and the current call, plays the call tones and fires
 * the CallListener events.
 */
public abstract class AbstractCallsManager implements SipCallsManager {
    /**
     * Checked only in addCall; a ConferenceCall counts as one entry, so a new call can still be
     * added after a conference.
     */
    private static final int MAX_CALLS = 2;

    /**
     * Copy-on-write, so loops here can remove entries without ConcurrentModificationException;
     * getCalls hands out this live list.
     */
    private final CopyOnWriteArrayList<Call> calls = new CopyOnWriteArrayList<Call>();
    private final CopyOnWriteArrayList<CallListener> listeners = new CopyOnWriteArrayList<CallListener>();
    /**
     * Volatile for reads from other threads; null when there is no call.
     */
    private volatile Call currentCall;
    /**
     * The audio manager is fetched from this stack; while it is null, no tones play.
     */
    protected SipStack manager;

    /** creates a call of the given direction */
    protected abstract Call createCall(int direction);

    /** initialize */
    protected void initialize(SipStack manager) {
        this.manager = manager;
    }

    /** release */
    protected void release() {
        // A failed hangup is logged and the loop goes on, so every call is tried before the list
        // is cleared.
        for (Call call : calls) {
            try {
                call.hangup();
            } catch (SipException e) {
                com.jalvatra.util.Logger.debug(e);
            }
        }
        calls.clear();
        // Cleared directly, without onActiveCallChanged.
        currentCall = null;
        stopTones();
    }

    /** a new outgoing call */
    protected void fireOutgoingCall(Call call) {
        for (CallListener l : listeners) {
            l.onOutgoingCall(call);
        }
    }

    /** a new incoming call */
    protected void fireIncomingCall(Call call) {
        for (CallListener l : listeners) {
            l.onIncomingCall(call);
        }
    }

    /** creates and lists a call, or returns null at the call limit */
    protected Call addCall(SipUri uri, int direction, int videoMode) {
        // With two entries already listed, a third request returns null, and makeCall turns that
        // into "Calls limit reached".
        if (calls.size() >= MAX_CALLS) {
            return null;
        }
        Call call = createCall(direction);
        // This link lets the call report state changes back through onStateChanged.
        call.manager = this;
        call.remoteUri = uri;
        // Fires onCallVideoMode now that manager is set, before the call is listed.
        call.setVideoMode(videoMode);
        calls.add(call);
        return call;
    }

    public List<Call> getCalls() {
        // Returns the live list, not a copy: callers see later changes, and their writes go
        // straight into it.
        return calls;
    }

    public int getCallCount() {
        return calls.size();
    }

    public Call getCurrentCall() {
        return currentCall;
    }

    public boolean isCallActive() {
        for (Call call : calls) {
            // State 4 is active; a ConferenceCall reports 4 while it has members.
            if (call.getState() == 4) {
                return true;
            }
        }
        return false;
    }

    public void makeCall(SipUri uri, int type) throws SipCallException {
        // Direction 1 is outgoing.
        Call call = addCall(uri, 1, type);
        if (call == null) {
            throw new SipCallException("Calls limit reached");
        }
        try {
            call.makeCall();
        } catch (SipException e) {
            // Unlists the failed call so it does not hold a slot against MAX_CALLS.
            calls.remove(call);
            throw new SipCallException(e);
        }
        // setState(2) reaches onStateChanged and starts the dialing tone before listeners hear of
        // the call.
        call.setState(2);
        setActiveCall(call);
        fireOutgoingCall(call);
    }

    public void setActiveCall(Call call) throws SipCallException {
        // Only listed calls can become current; calls folded into a conference are no longer
        // listed.
        if (!calls.contains(call)) {
            throw new SipCallException("Unknown call " + call);
        }
        // Listeners fire only on a real change, so re-selecting the current call is silent.
        if (currentCall != call) {
            currentCall = call;
            for (CallListener l : listeners) {
                l.onActiveCallChanged(call);
            }
        }
    }

    public void answer(Call call) throws SipCallException {
        try {
            // Answers with video when the call's video mode is above 0.
            call.answer(call.isVideoCall());
        } catch (SipException e) {
            throw new SipCallException(e);
        }
        // Stops the ringing at once rather than waiting for state 4.
        stopTones();
        setActiveCall(call);
    }

    public void hangup(Call call) throws SipCallException {
        try {
            call.hangup();
        } catch (SipException e) {
            throw new SipCallException(e);
        }
    }

    public void setOnHold(Call call, boolean hold) throws SipCallException {
        try {
            call.setHold(hold);
        } catch (SipException e) {
            throw new SipCallException(e);
        }
    }

    public void setMute(Call call, boolean mute) throws SipCallException {
        try {
            call.setMute(mute);
        } catch (SipException e) {
            throw new SipCallException(e);
        }
    }

    public void setVideoEnabled(Call call, boolean on) throws SipCallException {
        try {
            call.setVideoEnabled(on);
        } catch (SipException e) {
            throw new SipCallException(e);
        }
    }

    public void sendDtmf(Call call, String digits) throws SipCallException {
        try {
            call.sendDtmf(digits);
        } catch (SipException e) {
            throw new SipCallException(e);
        }
    }

    public void transfer(Call call, SipUri to) throws SipCallException {
        try {
            call.transfer(to);
        } catch (SipException e) {
            throw new SipCallException(e);
        }
        // Listeners hear of the transfer only after it succeeded.
        for (CallListener l : listeners) {
            l.onCallTransfer(call, to);
        }
    }

    public void transferToCall(Call call, Call to) throws SipCallException {
        try {
            call.attendedTransfer(to);
        } catch (SipException e) {
            throw new SipCallException(e);
        }
        for (CallListener l : listeners) {
            l.onCallTransferCalls(call, to);
        }
    }

    public ConferenceCall conference(Call first, Call second) throws SipCallException {
        // The conference takes the first call's direction and remote URI.
        ConferenceCall event = new ConferenceCall(first.getDirection());
        event.manager = this;
        event.remoteUri = first.getRemoteUri();
        event.calls.add(first);
        event.calls.add(second);
        try {
            // If either step throws, the calls list and the current call stay as they were.
            event.setHold(false);
            event.setConference(true);
        } catch (SipException e) {
            throw new SipCallException(e);
        }
        // The two members leave the list and the conference takes one slot; the current call
        // changes without onActiveCallChanged.
        calls.remove(first);
        calls.remove(second);
        calls.add(event);
        currentCall = event;
        for (CallListener l : listeners) {
            l.onConferenceStart(event);
        }
        return event;
    }

    /** drops calls that never started or have ended */
    public void clearPending() {
        // Removing inside the loop works because the iterator walks a snapshot.
        for (Call call : calls) {
            // State 0 is new and state 5 is ended.
            if (call.getState() == 0 || call.getState() == 5) {
                calls.remove(call);
            }
        }
    }

    public void addCallListener(CallListener listener) {
        // addIfAbsent stops a listener from being registered twice.
        listeners.addIfAbsent(listener);
    }

    public void removeCallListener(CallListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called by Call.setState only for a real transition on a call that has not ended.
     */
    final void onStateChanged(Call call, int state) {
        // When audio is null the tones are skipped, but listeners still fire.
        AbstractAudioManager audio = manager != null ? manager.getAudioManager() : null;
        switch (state) {
            case 1:
                // Rings only for a sole call, so a second incoming call during another call starts
                // no ringtone.
                if (audio != null && calls.size() == 1) {
                    audio.startRinging();
                }
                break;
            case 2:
                if (audio != null) {
                    audio.startDialing();
                }
                break;
            case 3:
                // Ringback is played only for outgoing calls (direction not 0).
                if (audio != null && call.getDirection() != 0) {
                    audio.stopDialing();
                    audio.startRingback();
                }
                for (CallListener l : listeners) {
                    l.onCallRinging(call);
                }
                break;
            case 4:
                stopTones();
                for (CallListener l : listeners) {
                    l.onCallConfirmed(call);
                }
                break;
            case 5:
                // The call is removed before listeners run, so onCallEnded sees the list without
                // it.
                removeCall(call);
                // Tones keep going while other calls remain, for example a second incoming call
                // that is still ringing.
                if (calls.isEmpty()) {
                    stopTones();
                }
                for (CallListener l : listeners) {
                    l.onCallEnded(call);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes an ended call from the top-level list or, failing that, from whichever conference
     * holds it.
     */
    private void removeCall(Call call) {
        if (!calls.remove(call)) {
            for (Call c : calls) {
                if (c instanceof ConferenceCall && ((ConferenceCall) c).calls.remove(call)) {
                    ConferenceCall event = (ConferenceCall) c;
                    // For a conference of A and B where B ends, one member is left: the conference
                    // is unlisted, A rejoins the list and becomes current if the conference was
                    // current.
                    if (event.size() < 2) {
                        calls.remove(event);
                        calls.addAll(event.calls);
                        if (currentCall == event) {
                            // The current call moves here without onActiveCallChanged.
                            currentCall = event.size() > 0 ? event.get(0) : null;
                        }
                        for (CallListener l : listeners) {
                            l.onConferenceEnd(event);
                        }
                    }
                }
            }
        }
        // If the current call was removed, the first remaining call (or null) becomes current, and
        // listeners are told even when it is null.
        if (currentCall == call) {
            currentCall = calls.isEmpty() ? null : calls.get(0);
            for (CallListener l : listeners) {
                l.onActiveCallChanged(currentCall);
            }
        }
    }

    /**
     * Stops all three tones, whichever one is playing.
     */
    private void stopTones() {
        AbstractAudioManager audio = manager != null ? manager.getAudioManager() : null;
        if (audio != null) {
            audio.stopRinging();
            audio.stopRingback();
            audio.stopDialing();
        }
    }

    /**
     * Reached from Call.sendDtmf.
     */
    final void fireDtmf(Call call, String digits) {
        for (CallListener l : listeners) {
            l.onCallDTMF(call, digits);
        }
    }

    final void fireVideoMode(Call call, int mode) {
        for (CallListener l : listeners) {
            l.onCallVideoMode(call, mode);
        }
    }

    final void fireMediaState(Call call, int media) {
        for (CallListener l : listeners) {
            l.onMediaStateChanged(call, media);
        }
    }
}
