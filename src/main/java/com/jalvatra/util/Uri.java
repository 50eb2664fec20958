/*
 * Holds an address's display name, user, host and parameters, converting text to them and back.
 * parse fills an instance the caller supplies, such as one from obtain; release clears an instance
 * and returns it to a per-class pool of at most eight, which obtain hands out again. toString
 * joins the subclass's getScheme with user@host and params, and the Parcel constructor reads
 * fields in the order writeToParcel writes them.
 */
package com.jalvatra.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An address of the form ["Display" ]<scheme:user@host;params>. Released instances go back to a
 * per-class pool that obtain hands out again.
 */
public abstract class Uri implements Parcelable {
    private static final int POOL_SIZE = 8;
    /**
     * Keyed by runtime class, so a released instance is only handed back for that same class;
     * every access synchronizes on this map.
     */
    private static final HashMap<Class, ArrayList<Uri>> pool = new HashMap<Class, ArrayList<Uri>>();

    protected String user;
    protected String host;
    protected String displayName;
    protected String params = "";

    protected Uri() {}

    protected Uri(Parcel parcel) {
        user = parcel.readString();
        host = parcel.readString();
        displayName = parcel.readString();
        params = parcel.readString();
    }

    protected Uri(String user, String host, String displayName, String params) {
        this.user = user;
        this.host = host;
        this.displayName = displayName;
        this.params = params != null ? params : "";
    }

    public abstract String getScheme();

    /**
     * Returns a released instance of the class, or null when the pool is empty.
     */
    public static Uri obtain(Class cls) {
        synchronized (pool) {
            ArrayList<Uri> list = pool.get(cls);
            return list == null || list.isEmpty() ? null : list.remove(list.size() - 1);
        }
    }

    /**
     * Fills proto from value and returns it. The scheme prefix (sip, sips, tel, xmpp) is dropped;
     * a value without '@' has no host.
     */
    public static Uri parse(String value, Uri proto) {
        String s = value.trim();
        String display = null;
        int lt = s.indexOf('<');
        if (lt >= 0) {
            // Text before '<' becomes the display name without quotes; a missing '>' takes the
            // rest. Example: "Bob" <sip:100@h;t=x> gives display Bob and leaves sip:100@h;t=x.
            display = s.substring(0, lt).trim().replace("\"", "");
            int gt = s.indexOf('>', lt);
            s = s.substring(lt + 1, gt < 0 ? s.length() : gt);
        }
        int colon = s.indexOf(':');
        // colon > 0 keeps a leading colon from counting as a scheme; any other prefix, as in
        // foo:bar@h, stays in the user.
        if (colon > 0 && s.substring(0, colon).toLowerCase().matches("sips?|tel|xmpp")) {
            s = s.substring(colon + 1);
        }
        int semi = s.indexOf(';');
        proto.params = semi >= 0 ? s.substring(semi + 1) : "";
        if (semi >= 0) {
            s = s.substring(0, semi);
        }
        // lastIndexOf lets the user itself contain '@'; in the example, 100@h splits into user 100
        // and host h after params t=x were cut off.
        int at = s.lastIndexOf('@');
        proto.user = at >= 0 ? s.substring(0, at) : s;
        proto.host = at >= 0 ? s.substring(at + 1) : null;
        proto.displayName = display == null || display.length() == 0 ? null : display;
        return proto;
    }

    public String getUser() {
        return user;
    }

    public String getUserName() {
        return user;
    }

    public String getHost() {
        return host;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getParameters() {
        return params;
    }

    /**
     * user@host, or the user alone when there is no host.
     */
    public String getAddress() {
        return host == null || host.length() == 0 ? user : user + "@" + host;
    }

    public String toDisplayString() {
        return displayName != null && displayName.length() > 0 ? displayName : user;
    }

    /**
     * A phone number written with spaces, dashes, dots or brackets keeps only '+' and digits.
     */
    public void normalize() {
        if (user != null) {
            user = user.trim();
            // Only a user made solely of digits, '+', spaces, brackets, dots, slashes and dashes
            // is stripped: +1 (555) 123-4567 becomes +15551234567, while bob stays as it is.
            if (user.matches("[+0-9 ()./-]+")) {
                user = user.replaceAll("[^+0-9]", "");
            }
        }
    }

    public boolean isValid() {
        return user != null && user.length() > 0;
    }

    public void release() {
        // Fields are cleared before pooling so a reused instance carries nothing over; contains
        // keeps a double release from adding the same instance twice.
        user = host = displayName = null;
        params = "";
        synchronized (pool) {
            ArrayList<Uri> list = pool.get(getClass());
            if (list == null) {
                pool.put(getClass(), list = new ArrayList<Uri>());
            }
            if (list.size() < POOL_SIZE && !list.contains(this)) {
                list.add(this);
            }
        }
    }

    @Override
    public String toString() {
        return getScheme() + ":" + getAddress() + (params == null || params.length() == 0 ? "" : ";" + params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user);
        dest.writeString(host);
        dest.writeString(displayName);
        dest.writeString(params);
    }
}
