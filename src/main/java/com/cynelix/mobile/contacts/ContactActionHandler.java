package com.cynelix.mobile.contacts;

import android.graphics.Bitmap;

import com.jalvatra.contacts.Contact;

/**
 * The listener interface for receiving contactAction events.
 */
public interface ContactActionHandler extends ContactClickListener, ContactMenuListener {

    /**
     * On contact changed.
     *
     * @param newContact the new contact
     */
    void onContactChanged(Contact newContact);

    /**
     * Gets the photo.
     *
     * @param item       the item
     * @return the photo
     */
    Bitmap getPhoto(final Contact item);


    /**
     * Gets the presence icon.
     *
     * @param contact    the contact
     * @return the presence icon
     */
    int getPresenceIcon(Contact contact);


    /**
     * Checks if is selectable.
     *
     * @param item the item
     * @return true, if is selectable
     */
    boolean isSelectable(Contact item);


    /**
     * Gets the position of.
     *
     * @param item the item
     * @return the position of
     */
    int getPositionOf(Contact item);
}
