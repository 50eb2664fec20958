/*
 * Selects a contact's addresses by type using a two-bit flag mask and builds the URIs and display
 * labels for the ones that match. The static helpers count the matches, find the first match or
 * read the primary address type. loadLabels fills the parallel uris and labels arrays, which stay
 * null until it has run once.
 */
package com.cynelix.mobile.contacts;

import android.content.Context;

import com.cynelix.mobile.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactAddress;
import com.jalvatra.util.Uri;

import java.util.ArrayList;
import java.util.Iterator;

public final class ContactPhoneNumbers {
    /**
     * This bit-1 set includes -1, an address type that loadLabels gives the "other" label.
     */
    private static final int[] flagOneTypes;
    private static final int[] flagTwoTypes;
    private String[] labels;
    private Uri[] uris;

    static {
        flagTwoTypes = new int[]{5};
        int[] types = new int[5];
        types[0] = 1;
        types[1] = 2;
        types[2] = 3;
        types[3] = 4;
        types[4] = -1;
        flagOneTypes = types;
    }

    public final Uri[] getUris() {
        return this.uris;
    }

    public final String[] getLabels() {
        return this.labels;
    }

    // Flag bit 1 selects the phone and SIP address types, flag bit 2 the XMPP type.
    private static boolean matchesFlags(int flags, int addrType) {
        // Example: flags 2 with type 3 fails both tests, because bit 1 is clear and 3 is not in
        // the bit-2 set. Flags 3 with type 3 passes through bit 1, and flags 0 never match.
        return (((flags & 1) != 0 && containsValue(flagOneTypes, addrType)) || ((flags & 2) != 0 && containsValue(flagTwoTypes, addrType)));
    }

    /**
     * Linear search that returns false for an empty array.
     */
    private static boolean containsValue(int[] values, int value) {
        int[] array = values;
        int length = array.length;
        int index = 0;
        boolean match = false;
        while (index < length) {
            if (array[index] == value) {
                match = true;
                break;
            }
            index++;
        }
        return match;
    }

    /**
     * Each call replaces both arrays. labels[i] always describes uris[i], which lets a chooser map
     * a picked row index back to its URI.
     */
    public final void loadLabels(Context context, Contact contact, int pickFlags) {
        ArrayList<String> labels = new ArrayList(10);
        ArrayList<Uri> uris = new ArrayList(10);
        Iterator iterator = contact.getAddresses().iterator();
        while (iterator.hasNext()) {
            ContactAddress number = (ContactAddress) iterator.next();
            if (matchesFlags(pickFlags, number.getType())) {
                String addressLabel;
                // Only type -1 can reach the default branch, because matchesFlags admits no other
                // code outside 1 to 5.
                switch (number.getType()) {
                    case 1:
                        addressLabel = context.getResources().getString(R.string.phone_type_sip_uri);
                        break;
                    case 2:
                        addressLabel = context.getResources().getString(R.string.phone_type_home);
                        break;
                    case 3:
                        addressLabel = context.getResources().getString(R.string.phone_type_mobile);
                        break;
                    case 4:
                        addressLabel = context.getResources().getString(R.string.phone_type_work);
                        break;
                    case 5:
                        addressLabel = context.getResources().getString(R.string.phone_type_xmpp);
                        break;
                    default:
                        addressLabel = context.getResources().getString(R.string.phone_type_other);
                        break;
                }
                Uri uri = number.getUri();
                uris.add(uri);
                // Each label is the type name, a space, and then the URI's display form.
                labels.add(String.format("%s %s", new Object[]{addressLabel, uri.toDisplayString()}));
            }
        }
        this.uris = new Uri[uris.size()];
        uris.toArray(this.uris);
        this.labels = new String[labels.size()];
        labels.toArray(this.labels);
    }

    public static int countMatches(Contact contact, int pickFlags) {
        int result = 0;
        Iterator iterator = contact.getAddresses().iterator();
        while (iterator.hasNext()) {
            ContactAddress number = (ContactAddress) iterator.next();
            if (matchesFlags(pickFlags, number.getType())) {
                result++;
            }
        }
        return result;
    }

    /**
     * Returns the first match in address order, or null when nothing matches, which includes flags
     * 0.
     */
    public static Uri findFirstUri(Contact contact, int pickFlags) {
        Iterator iterator = contact.getAddresses().iterator();
        while (iterator.hasNext()) {
            ContactAddress number = (ContactAddress) iterator.next();
            if (matchesFlags(pickFlags, number.getType())) {
                return number.getUri();
            }
        }
        return null;
    }

    /**
     * Bit 2 is ignored, so with only the XMPP bit set, or with no primary address, the result is
     * -1. The primary type is returned even when it is outside the bit-1 set.
     */
    public static int getPrimaryType(Contact contact, int pickFlags) {
        if ((pickFlags & 1) != 0) {
            ContactAddress number = contact.getPrimaryAddress();
            if (number != null) {
                return number.getType();
            }
        }
        return -1;
    }
}
