/*
 * Shows a "Contact added" toast through the activity; it is posted for each contacts-changed
 * event.
 */
package com.cynelix.mobile.settings.social;

final class ContactAddedNotice implements Runnable {

    private final AccountsEventListener owner;

    ContactAddedNotice(AccountsEventListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.showToast("Contact added");
    }

}
