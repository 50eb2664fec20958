/*
 * Adds one row item to a caller's list for each stored contact that has at least one address
 * matching the flags. Matching contacts are first copied into an exactly sized array in two
 * passes. Each one is then turned into a row by the factory, which receives the shared row
 * callbacks.
 */
package com.cynelix.mobile.contacts;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.contacts.Contact;

import java.util.List;

final class ContactListLoader implements ContactListCallback {
    private ContactRowFactory factory;
    private ContactRowCallbacks callbacks;

    public ContactListLoader(ContactRowCallbacks callbacks, ContactRowFactory factory) {
        this.factory = factory;
        this.callbacks = callbacks;
    }

    @Override
    public final void loadContacts(List list, int matchFlags) {
        Contact[] rs = VippieApplication.getContactsStore().getAllContacts();
        int matches = 0;
        Contact[] array = rs;
        // The first pass only counts, so the filtered array is sized exactly; the second pass
        // relies on matchesFilter giving the same answer for each contact both times.
        int length = array.length;
        for (int index = 0; index < length; index++) {
            if (matchesFilter(array[index], matchFlags)) {
                matches++;
            }
        }
        Contact[] filtered = new Contact[matches];
        matches = 0;
        array = rs;
        length = array.length;
        for (int k = 0; k < length; k++) {
            Contact contact = array[k];
            if (matchesFilter(contact, matchFlags)) {
                int next = matches + 1;
                filtered[matches] = contact;
                matches = next;
            }
        }
        for (int i = 0; i < filtered.length; i++) {
            // Rows are appended after anything the list already holds, so several loaders can fill
            // one list in turn.
            list.add(this.factory.createItem(filtered[i], this.callbacks));
        }
    }

    /**
     * A contact is skipped if none of its addresses match, which covers every contact when the
     * flags have neither bit 1 nor bit 2 set.
     */
    private static boolean matchesFilter(Contact contact, int matchFlags) {
        return ContactPhoneNumbers.countMatches(contact, matchFlags) > 0;
    }
}
