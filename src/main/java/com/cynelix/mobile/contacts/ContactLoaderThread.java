/*
 * Runs on a background thread and calls each loader in order on one shared list, all with the same
 * flags. It then posts the collected items as an array, in a message whose what code is 1, to the
 * handler.
 */
package com.cynelix.mobile.contacts;

import android.os.Handler;

import com.jalvatra.util.Logger;

import java.util.ArrayList;

final class ContactLoaderThread extends Thread {
    private Handler handler;
    private ContactListCallback[] loaders;
    private int flags;

    public ContactLoaderThread(Handler handler, int flags, ContactListCallback[] loaders) {
        this.handler = handler;
        this.flags = flags;
        this.loaders = loaders;
    }

    /**
     * A run under way then posts no list, and loads none if it has not begun loading.
     */
    public final void destroy() {
        this.handler = null;
        this.loaders = null;
    }

    @Override
    public final void run() {
        Logger.debug("Contacts loading thread started");
        ArrayList<ContactItem> contacts = new ArrayList();
        ContactListCallback[] array = this.loaders;
        // The array is read into a local once, so a destroy during the loop cannot null it midway.
        // A run that starts after destroy returns without posting.
        if (array == null) return;
        int length = array.length;
        for (int index = 0; index < length; index++) {
            array[index].loadContacts(contacts, this.flags);
        }
        ContactItem[] items = new ContactItem[contacts.size()];
        contacts.toArray(items);
        // The handler is copied to a local so that the null check and sendMessage both see the
        // same handler, even if destroy runs between them.
        Handler handler = this.handler;
        if (handler != null) handler.sendMessage(handler.obtainMessage(1, items));
    }
}
