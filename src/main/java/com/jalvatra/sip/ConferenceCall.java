/*
 * A Call made of member calls. Hold, conference, mute and hangup go to each member, while dialing,
 * answering and transfers throw SipException. Its state follows membership: 4 while it has members
 * and 5 when empty. AbstractCallsManager fills the member list and removes members as they end.
 */
package com.jalvatra.sip;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A conference: the calls joined in it. Hang up, hold and mute act on every member.
 */
public class ConferenceCall extends Call {
    /**
     * Package-private so AbstractCallsManager can add and remove members directly.
     */
    final CopyOnWriteArrayList<Call> calls = new CopyOnWriteArrayList<Call>();

    public ConferenceCall(int direction) {
        super(direction);
    }

    public int size() {
        return calls.size();
    }

    public Call get(int index) {
        return calls.get(index);
    }

    @Override
    protected void makeCall() throws SipException {
        throw new SipException("conference");
    }

    @Override
    protected void answer(boolean video) throws SipException {
        throw new SipException("conference");
    }

    @Override
    protected void hangup() throws SipException {
        for (Call call : calls) {
            // A member's exception ends the loop, so later members are not hung up.
            call.hangup();
        }
    }

    @Override
    protected void transfer(SipUri to) throws SipException {
        throw new SipException("conference");
    }

    @Override
    protected void attendedTransfer(Call call) throws SipException {
        throw new SipException("conference");
    }

    @Override
    protected void setHold(boolean hold) throws SipException {
        for (Call call : calls) {
            call.setHold(hold);
        }
    }

    @Override
    protected void setConference(boolean on) throws SipException {
        for (Call call : calls) {
            call.setConference(on);
        }
    }

    @Override
    protected void setMute(boolean mute) throws SipException {
        for (Call call : calls) {
            call.setMute(mute);
        }
        // Also records the mute on the conference, so isMuted reflects it.
        super.setMute(mute);
    }

    @Override
    public String getRemoteContact() {
        return null;
    }

    @Override
    public String getId() {
        // Follows the first member, or "-1" when empty.
        return calls.isEmpty() ? "-1" : calls.get(0).getId();
    }

    @Override
    public int getState() {
        // Overrides the stored state, so setState on a conference never changes what this returns.
        return calls.isEmpty() ? 5 : 4;
    }
}
