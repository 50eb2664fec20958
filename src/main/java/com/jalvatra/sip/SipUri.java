/*
 * Represents a sip: address on top of Uri, adding sip-specific building, formatting and Parcel
 * support. parse reuses a pooled instance from Uri.obtain when one was released, otherwise a new
 * one, and fills it through Uri.parse; create and the with* helpers always build new instances
 * without touching the pool.
 */
package com.jalvatra.sip;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.util.Uri;

/**
 * A sip: address, ["Display" ]<sip:user@host;params>.
 */
public class SipUri extends Uri {
    /**
     * Rebuilds a SipUri through the Uri(Parcel) constructor, which reads the fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<SipUri> CREATOR = new Parcelable.Creator<SipUri>() {
        public SipUri createFromParcel(Parcel in) {
            return new SipUri(in);
        }

        public SipUri[] newArray(int size) {
            return new SipUri[size];
        }
    };

    protected SipUri() {
    }

    protected SipUri(Parcel in) {
        super(in);
    }

    public static SipUri parse(String value) {
        Uri proto = obtain(SipUri.class);
        // The cast holds because release files instances under their runtime class, so
        // obtain(SipUri.class) only yields SipUri objects.
        return (SipUri) parse(value, proto != null ? proto : new SipUri());
    }

    public static SipUri create(String user, String host, String displayName, String params) {
        SipUri uri = new SipUri();
        uri.user = user;
        uri.host = host;
        uri.displayName = displayName;
        uri.params = params != null ? params : "";
        return uri;
    }

    public static SipUri withHost(SipUri uri, String host) {
        return create(uri.user, host, uri.displayName, uri.params);
    }

    public static SipUri withDomain(SipUri uri, String domain) {
        return withHost(uri, domain);
    }

    /** Digits, with an optional leading '+'. */
    public static boolean isPlainNumber(String value) {
        return value != null && value.matches("\\+?[0-9]+");
    }

    @Override
    public String getScheme() {
        return "sip";
    }

    public String getNumber() {
        return user;
    }

    public boolean hasNoDomain() {
        return host == null || host.length() == 0;
    }

    /** An address without a host goes through the account's proxy. */
    public boolean needsProxy() {
        return hasNoDomain();
    }

    /** sip:user@host;params */
    public String toUriString() {
        return toString();
    }

    /** "Display" <sip:user@host;params>, or the plain URI without a display name */
    public String toSipString() {
        // Example: display Bob, user 100 and host h give "Bob" <sip:100@h>.
        return displayName == null || displayName.length() == 0 ? toUriString() : "\"" + displayName + "\" <" + toUriString() + ">";
    }
}
