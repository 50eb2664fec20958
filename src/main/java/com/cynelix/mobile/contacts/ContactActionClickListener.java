/*
 * Handles a click on the action view by opening whatever item the list's adapter currently reports
 * as its current item.
 */
package com.cynelix.mobile.contacts;

import android.view.View;

final class ContactActionClickListener implements View.OnClickListener {
    final ContactsList list;

    ContactActionClickListener(ContactsList list) {
        this.list = list;
    }

    @Override
    public final void onClick(View v) {
        this.list.openItem(this.list.adapter.getCurrentItem());
    }
}
