package com.cynelix.mobile.contacts;

import com.jalvatra.sip.PresenceListener;

final class SipStatusListener implements PresenceListener {
    final ContactsActivity activity;

    private SipStatusListener(ContactsActivity activity) {
        this.activity = activity;
    }

    SipStatusListener(ContactsActivity activity, byte unused) {
        this(activity);
    }

    /**
     * The list is refreshed when SIP becomes ready; losing SIP leaves it as it is.
     */
    @Override
    public final void onPresenceChanged() {
        this.activity.refresh();
    }

    @Override
    public final void onSubscriptionRequest() {
    }
}
