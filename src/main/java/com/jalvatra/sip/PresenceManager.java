package com.jalvatra.sip;

/**
 * SIP presence: own presence, subscriptions and pending subscription requests.
 */
public interface PresenceManager {
    /** start on registration */
    void start(SipStack manager);

    /** stop */
    void stop();

    void addListener(PresenceListener listener);

    void removeListener(PresenceListener listener);

    int getPendingCount();

    java.util.List<String> getPendingRequests();

    int publishPresence(int status, String text);

    int subscribe(String buddy, boolean subscribe);

    int answerRequest(String buddy, boolean accept);
}
