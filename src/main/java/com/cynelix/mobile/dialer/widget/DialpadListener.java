package com.cynelix.mobile.dialer.widget;

/**
 * Reports each change of the dialpad's number with its kind, and a request for the voicemail.
 */
public interface DialpadListener {

    void onNumberChanged(String number, int kind);
    void onVoicemailRequested();
}
