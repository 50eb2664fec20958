/*
 * A predicate that a contact list applies to decide which items match.
 */
package com.cynelix.mobile.contacts;

public interface ContactMatcher {
    boolean matches(ContactItem contactItem);
}
