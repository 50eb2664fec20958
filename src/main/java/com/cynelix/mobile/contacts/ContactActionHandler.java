package com.cynelix.mobile.contacts;

import android.graphics.Bitmap;

import com.jalvatra.contacts.Contact;

/**
 * The listener interface for receiving contactAction events.
 */
public interface ContactActionHandler extends ContactClickListener, ContactMenuListener {

    /**
     * The row's action icon was clicked.
     *
     * @param contact the row's contact
     */
    void onActionClicked(Contact contact);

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
     * Whether the row shows the contact's photo.
     *
     * @param item the item
     * @return true, if the photo is loaded and shown
     */
    boolean showsPhoto(Contact item);


    /**
     * Gets the action icon.
     *
     * @param item the item
     * @return the drawable of the row's action icon
     */
    int getActionIcon(Contact item);
}
