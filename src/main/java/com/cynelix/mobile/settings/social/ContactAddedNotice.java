package com.cynelix.mobile.settings.social;

final class ContactAddedNotice implements Runnable {

    private final AccountsEventListener owner;

    ContactAddedNotice(AccountsEventListener activity) {
        this.owner = activity;
    }

    @Override
    public void run() {
        // Fixed text, shown for every contacts change event.
        owner.activity.showToast("Contact added");
    }

}
