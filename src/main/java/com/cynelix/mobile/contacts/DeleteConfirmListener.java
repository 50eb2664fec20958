/*
 * Answers the delete confirmation dialog by deleting the stored contact. Only when that delete
 * fails does it ask the activity to refresh its contacts.
 */
package com.cynelix.mobile.contacts;

import android.content.DialogInterface;

import com.jalvatra.contacts.Contact;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final Contact contact;
    final ContactRowCallbacks owner;

    DeleteConfirmListener(ContactRowCallbacks owner, Contact contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!ContactRowCallbacks.deleteContact(this.contact)) {
            ContactsActivity.refreshContacts(this.owner.activity);
        }
    }
}
