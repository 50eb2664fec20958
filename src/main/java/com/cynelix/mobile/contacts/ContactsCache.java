package com.cynelix.mobile.contacts;

import com.jalvatra.contacts.Contact;

import java.util.Map;

/**
 * Contacts cache.
 */
public final class ContactsCache {

    /** The cached. */
    public boolean cached;

    /** The contact array. */
    public Contact[] contactArray;

    /** The contacts by id. */
    public Map contactsById;

    /** The contacts by key. */
    public Map contactsByKey;


    /**
     * Instantiates a new contacts cache.
     */
    protected ContactsCache() {

    }
}
