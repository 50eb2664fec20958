/*
 * Rebuilds XmppContact objects from a Parcel through the contact's Parcel constructor and
 * allocates typed XmppContact arrays for the Parcelable machinery.
 */
package com.cynelix.mobile.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactCreator implements Parcelable.Creator {

    ContactCreator() {}

    @Override
    public final Object createFromParcel(Parcel source) {
        return new XmppContact(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new XmppContact[size];
    }
}
