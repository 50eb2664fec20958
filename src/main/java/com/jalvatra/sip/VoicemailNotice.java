package com.jalvatra.sip;

/**
 * A voicemail notice: code is the number of new messages; cancel marks it handled.
 */
public class VoicemailNotice {
    private final int code;
    private boolean handled;

    public VoicemailNotice(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isHandled() {
        return handled;
    }

    public void cancel() {
        handled = true;
    }
}
