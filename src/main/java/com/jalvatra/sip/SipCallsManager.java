/*
 * Call operations of the SIP manager: the call list and current call, actions on a given call, and
 * listener registration. AbstractCallsManager implements everything except isGsmCallActive and
 * getCallState, turning failures into SipCallException.
 */
package com.jalvatra.sip;

import java.util.List;

/**
 * The calls of the SIP manager. getCallState is 0 before open, 1 after.
 */
public interface SipCallsManager {
    boolean isGsmCallActive();

    int getCallState();

    List<Call> getCalls();

    int getCallCount();

    Call getCurrentCall();

    boolean isCallActive();

    void makeCall(SipUri uri, int type) throws SipCallException;

    void setActiveCall(Call call) throws SipCallException;

    void answer(Call call) throws SipCallException;

    void hangup(Call call) throws SipCallException;

    void setOnHold(Call call, boolean hold) throws SipCallException;

    void setMute(Call call, boolean mute) throws SipCallException;

    void setVideoEnabled(Call call, boolean on) throws SipCallException;

    void sendDtmf(Call call, String digits) throws SipCallException;

    void transfer(Call call, SipUri to) throws SipCallException;

    void transferToCall(Call call, Call to) throws SipCallException;

    /**
     * Replaces both calls in the list with one ConferenceCall.
     */
    ConferenceCall conference(Call first, Call second) throws SipCallException;

    void clearPending();

    void addCallListener(CallListener listener);

    void removeCallListener(CallListener listener);
}
