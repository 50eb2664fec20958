/*
 * Builds the dialer list off the UI thread. It reads every contact and the call log, counts
 * contacts for which ContactPhoneNumbers.countMatches with 1 is positive, allocates one array
 * sized for all call records plus those contacts, and fills it. The array is posted to the UI
 * handler as a what-2 message, which replaces the list contents there.
 */
package com.cynelix.mobile.dialer;

import android.os.Message;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.contacts.ContactItem;
import com.cynelix.mobile.contacts.ContactListItem;
import com.cynelix.mobile.contacts.ContactPhoneNumbers;
import com.jalvatra.calls.CallRecord;
import com.jalvatra.contacts.AddressBook;
import com.jalvatra.contacts.Contact;

final class ContactListLoader extends Thread {

    private final DialerActivity activity;

    ContactListLoader(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AddressBook book = VippieApplication.getContactsStore();
        Contact[] contacts = book.getAllContacts();
        CallRecord[] calls = VippieApplication.getCallLogStore()
                .getCalls();
        int contactsCount = 0;
        int index = 0;
        // The counting pass runs before allocation and uses the same test as the fill pass below,
        // so the array size matches the entries written: for example 3 calls and 5 matching
        // contacts give an array of 8.
        if (contacts != null) {
            for (Contact contact : contacts) {
                if (ContactPhoneNumbers.countMatches(contact, 1) > 0) {
                    contactsCount++;
                }
            }
        }
        ContactItem[] entries;
        int callsCount = calls != null ? calls.length : 0;
        if (callsCount + contactsCount > 0) {
            entries = new ContactItem[callsCount + contactsCount];
        } else {
            // With no calls and no matching contacts, the handler receives null rather than an
            // empty array.
            entries = null;
        }
        // Call log entries come first, followed by the matching contacts
        if (calls != null) {
            for (CallRecord call : calls) {
                Contact entry = book.getContactByJid(call.getNumber(), false);
                // Attaching the call record to its contact lets the row code tell call-log entries
                // from plain contacts and pick a call-type icon.
                entry.setData(call);
                entries[index++] = ContactListItem.create(entry, activity.contactsObserver);
            }
        }
        if (contacts != null) {
            for (Contact entry : contacts) {
                if (ContactPhoneNumbers.countMatches(entry, 1) > 0) {
                    int i = index;
                    entries[i++] = ContactListItem.create(entry, activity.contactsObserver);
                    index = i;
                }
            }
        }
        Message message = activity.uiHandler.obtainMessage(2, entries);
        activity.uiHandler.sendMessage(message);
    }
}
