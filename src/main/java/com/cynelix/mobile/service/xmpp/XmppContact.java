/*
 * Represents a roster contact identified by its XmppUri, with an id, display name and status, and
 * can be passed through a Parcel. Equality and hashing depend on the uri alone.
 */
package com.cynelix.mobile.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

public class XmppContact implements Parcelable, Cloneable {

    public XmppContact(XmppUri uri) {
        this(uri, null);
    }

    public XmppContact(XmppUri uri, String name) {
        this(-1, uri, name, "");
    }

    /**
     * The uri must be non-null because equals and hashCode dereference it; the shorter
     * constructors default id to -1 and status to "".
     */
    public XmppContact(long id, XmppUri uri, String name, String status) {
        if (uri == null) {
            throw new NullPointerException();
        }
        this.id = id;
        this.uri = uri;
        this.name = name;
        this.status = status;
    }

    /**
     * Reads fields in the order writeToParcel writes them: id, uri, name, status; changing one
     * order without the other corrupts the restored contact.
     */
    public XmppContact(Parcel parcel) {
        id = parcel.readLong();
        uri = new XmppUri(parcel);
        name = parcel.readString();
        status = parcel.readString();
    }

    public final XmppUri getUri() {
        return uri;
    }

    public final String getName() {
        return name;
    }

    public final String getStatus() {
        return status;
    }

    /**
     * Two contacts with the same uri are equal even when their id, name or status differ.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof XmppContact) {
            if (o == this) {
                result = true;
            } else {
                XmppContact c = (XmppContact)o;
                result = uri.equals(c.uri);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return String.format("jid: %s name: %s", uri, name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        uri.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(status);
    }

    public static final Parcelable.Creator CREATOR = new ContactCreator();

    private long id;
    private XmppUri uri;
    private String name;
    private String status;
}
