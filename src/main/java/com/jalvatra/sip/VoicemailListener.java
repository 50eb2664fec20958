package com.jalvatra.sip;

/**
 * Voicemail (MWI) events: onVoicemailPending(new, old) for a pending notice when a listener is added,
 * onVoicemailNotice for each new notice, onVoicemailCleared when no message is waiting any more.
 */
public interface VoicemailListener {
    void onVoicemailPending(int count, int previous);

    void onVoicemailNotice(VoicemailNotice event);

    void onVoicemailCleared();
}
