/*
 * Treats null, empty and whitespace-only strings such as "  " as blank.
 */
package com.cynelix.mobile.service.xmpp;

public final class XmppStrings {

    public static boolean isBlank(String value) {
        return value == null || value.trim().equals("");
    }
}
