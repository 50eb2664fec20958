/*
 * Callbacks that carry no data: presence changed, or a subscription request arrived.
 */
package com.jalvatra.sip;

public interface PresenceListener {
    void onPresenceChanged();

    void onSubscriptionRequest();
}
