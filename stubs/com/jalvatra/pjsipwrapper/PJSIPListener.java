// Stand-in: the callback face of the native pjsip stack (JNI calls these from its own threads).
package com.jalvatra.pjsipwrapper;

public interface PJSIPListener {
    void onIncomingCall(int callId, String from);

    void onRegState(int code, String[] info);

    void onCallState(int callId, int state, int statusCode, String statusText);

    void onMessageReceived(String from, String contentType, String text, String id);

    void onMessageSendStatus(String to, long requestId, int code);

    void onMediaState(int callId, int state);

    void onVideoModeChanged(int callId, int remote);

    void onVideoPfuRequest(int callId);

    void onMwi(String info);

    void onPresence(String from, int status, String text);

    void onPresenceSubscriptionRequest(String from);
}
