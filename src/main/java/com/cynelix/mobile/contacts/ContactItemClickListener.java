/*
 * Forwards a tap on a list row to that row's own ContactItem listener, so each item decides what
 * its click does.
 */
package com.cynelix.mobile.contacts;

import android.view.View;
import android.widget.AdapterView;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final ContactsList list;

    ContactItemClickListener(ContactsList list) {
        this.list = list;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Assumes the adapter holds only ContactItem objects at every position.
        ContactItem item = (ContactItem) this.list.adapter.getItem(position);
        item.getListener().onContactClicked(item);
    }
}
