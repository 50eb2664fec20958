/*
 * Receives AbstractCallsManager events: call lifecycle, media, DTMF and video reports, plus
 * active-call, transfer and conference changes. Methods run synchronously on the thread that
 * raised the event.
 */
package com.jalvatra.sip;

public interface CallListener {
    void onOutgoingCall(Call call);

    void onIncomingCall(Call call);

    void onCallRinging(Call call);

    void onCallConfirmed(Call call);

    void onCallEnded(Call call);

    void onMediaStateChanged(Call call, int mediaState);

    void onCallDTMF(Call call, String digits);

    void onCallVideoMode(Call call, int videoMode);

    /**
     * Receives null when the last call ends.
     */
    void onActiveCallChanged(Call activeCall);

    void onCallTransfer(Call call, SipUri to);

    void onCallTransferCalls(Call call, Call to);

    void onConferenceStart(ConferenceCall event);

    void onConferenceEnd(ConferenceCall event);
}
