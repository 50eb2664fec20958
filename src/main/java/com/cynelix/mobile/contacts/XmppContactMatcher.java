/*
 * Matches only the XMPP row whose contact equals the given one, and as a side effect updates that
 * row with the given contact.
 */
package com.cynelix.mobile.contacts;

import com.cynelix.mobile.service.xmpp.XmppContact;

final class XmppContactMatcher implements ContactMatcher {
    private XmppContact contact;

    public XmppContactMatcher(XmppContact contact) {
        this.contact = contact;
    }

    @Override
    public final boolean matches(ContactItem item) {
        if (!(item instanceof XmppListItem)) {
            return false;
        }
        XmppListItem xmppItem = (XmppListItem) item;
        // Equality comes from XmppContact.equals, and update runs only on a row that passes this
        // check.
        if (!xmppItem.getXmppContact().equals(this.contact)) {
            return false;
        }
        xmppItem.update(this.contact);
        return true;
    }
}
