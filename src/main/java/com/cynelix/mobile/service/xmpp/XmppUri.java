/*
 * A Uri whose scheme is always "xmpp", with parsing and Parcel support delegated to the base Uri
 * class and UriCreator for rebuilding instances.
 */
package com.cynelix.mobile.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.util.Uri;

public class XmppUri extends Uri {

    protected XmppUri() {}

    protected XmppUri(Parcel parcel) {
        super(parcel);
    }

    public XmppUri(String resource, String host) {
        super(resource, host, null, "");
    }


    @Override
    public final String getScheme() {
        return "xmpp";
    }

    /**
     * Returns null for null input; otherwise takes an instance from Uri.obtain, or a new one when
     * that yields null, and passes it to Uri.parse as the prototype of the result.
     */
    public static XmppUri parse(String value) {
        XmppUri uri = null;
        if (value != null) {
            XmppUri proto = (XmppUri) Uri.obtain(XmppUri.class);
            if (proto == null) {
                proto = new XmppUri();
            }
            uri = (XmppUri) Uri.parse(value, proto);
        }
        return uri;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final android.os.Parcelable.Creator CREATOR = new UriCreator();
}
