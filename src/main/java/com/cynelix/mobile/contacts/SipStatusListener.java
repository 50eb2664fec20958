/*
 * Refreshes the contacts screen whenever presence changes and ignores subscription requests.
 */
package com.cynelix.mobile.contacts;

import com.jalvatra.sip.PresenceListener;

final class SipStatusListener implements PresenceListener {
    final ContactsActivity activity;

    SipStatusListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPresenceChanged() {
        this.activity.refresh();
    }

    @Override
    public final void onSubscriptionRequest() {
    }
}
