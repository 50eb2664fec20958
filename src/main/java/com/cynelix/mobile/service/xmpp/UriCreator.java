/*
 * Rebuilds XmppUri objects from a Parcel through the uri's Parcel constructor and allocates typed
 * XmppUri arrays for the Parcelable machinery.
 */
package com.cynelix.mobile.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

final class UriCreator implements Parcelable.Creator {

    UriCreator() {}

    @Override
    public final Object createFromParcel(Parcel source) {
        return new XmppUri(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new XmppUri[size];
    }
}
