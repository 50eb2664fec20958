/*
 * Handles a click in the number chooser: it picks the URI at the tapped row index from the
 * helper's uris array and then dismisses the dialog.
 */
package com.cynelix.mobile.contacts;

import android.content.DialogInterface;

final class PhonePickListener implements DialogInterface.OnClickListener {
    final ContactsActivity activity;
    final ContactPhoneNumbers helper;

    PhonePickListener(ContactsActivity activity, ContactPhoneNumbers helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        // Relies on the dialog rows being in the same order as getUris, which loadLabels
        // guarantees for its labels array.
        ContactsActivity.pickNumber(this.activity, this.helper.getUris()[which]);
        dlg.dismiss();
    }
}
