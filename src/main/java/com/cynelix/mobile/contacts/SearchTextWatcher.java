/*
 * Keeps the activity's filter in step with the search box on every edit and pushes it to the
 * contact list right away.
 */
package com.cynelix.mobile.contacts;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final ContactsActivity activity;

    SearchTextWatcher(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text is stored as null, so the list receives null whenever the box is cleared.
        if (s.length() == 0) {
            this.activity.filter = null;
        } else {
            this.activity.filter = s.toString();
        }
        this.activity.contactList.setFilter(this.activity.filter);
    }
}
