/*
 * Serves the rows of the contacts screen: it supplies each row's photo and icons, reacts to taps
 * on a row or its action, and builds and answers the long-press context menu. Each action goes
 * through the owning activity. The activity's pickMode and pickFlags decide whether a row tap
 * picks a number or dials.
 */
package com.cynelix.mobile.contacts;

import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.util.DeviceInfo;
import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Logger;

final class ContactRowCallbacks implements ContactMenuListener, ContactActionHandler {
    final ContactsActivity activity;

    ContactRowCallbacks(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActionClicked(Contact newContact) {
        this.activity.closeDialogs();
        ContactsActivity.openDetails(this.activity, newContact);
    }

    @Override
    public final Bitmap getPhoto(Contact contact) {
        // Passes the activity's photoCallback, which refreshes the activity when a bitmap arrives
        // unless it has been detached.
        return VippieApplication.getContactsStore().loadPhoto(contact, this.activity.photoCallback);
    }

    @Override
    public final int getPresenceIcon(Contact info) {
        return R.drawable.ic_list_contact;
    }

    @Override
    public final boolean showsPhoto(Contact contact) {
        return true;
    }

    @Override
    public final int getActionIcon(Contact info) {
        return R.drawable.ic_list_details;
    }

    @Override
    public final void onContactClicked(ContactItem contactItem) {
        // The cast assumes that every row using these callbacks is a ContactListItem.
        ContactListItem item = (ContactListItem) contactItem;
        this.activity.closeDialogs();
        Contact contact = item.getContact();
        switch (this.activity.pickMode) {
            case PICK_PHONE_NUMBER:
                Logger.debug(String.format("Picked contact: %s", new Object[]{contact.getDisplayName()}));
                // With more than one matching address a chooser opens, and with exactly one that
                // address is picked directly. With zero matches, findFirstUri returns null and
                // that null is passed to pickNumber.
                if (ContactPhoneNumbers.countMatches(contact, this.activity.pickFlags) > 1) {
                    ContactsActivity.showNumberChoice(this.activity, this.activity, contact);
                    return;
                } else {
                    ContactsActivity.pickNumber(this.activity, ContactPhoneNumbers.findFirstUri(contact, this.activity.pickFlags));
                    return;
                }
            default:
                // Any pick mode other than PICK_PHONE_NUMBER dials the contact, passing 0 and the
                // activity's pick flags.
                VippieApplication.dialContactKind(this.activity, contact, 0, this.activity.pickFlags);
        }
    }

    @Override
    public final void populateContextMenu(ContactItem item, ContextMenu menu) {
        Contact contact = ((ContactListItem) item).getContact();
        menu.setHeaderTitle(VippieApplication.resolveDisplayName(contact, null));
        // Ids 1 to 5 must match the cases in onContextMenuItem. Since every order value is 0, the
        // items appear in the order they are added, not by id.
        menu.add(0, 1, 0, R.string.menu_details);
        menu.add(0, 2, 0, R.string.menu_edit);
        menu.add(0, 4, 0, R.string.menu_call);
        DeviceInfo.getInstance();
        menu.add(0, 5, 0, R.string.menu_send_msg);
        menu.add(0, 3, 0, R.string.menu_delete);
    }

    @Override
    public final boolean onContextMenuItem(ContactItem item, int index, MenuItem menuItem) {
        Contact contact = ((ContactListItem) item).getContact();
        switch (menuItem.getItemId()) {
            case 1:
                ContactsActivity.openDetails(this.activity, contact);
                break;
            case 2:
                ContactsActivity.editContact(this.activity, contact);
                break;
            case 3:
                ContactsActivity.confirmDelete(this.activity, contact.getDisplayName(), new DeleteConfirmListener(this, contact));
                break;
            case 4:
                ContactsActivity.callContact(this.activity, contact);
                break;
            case 5:
                ContactsActivity.sendMessage(this.activity, contact);
                break;
            default:
                // Ids outside 1 to 5 go to the activity's generic handler, and its result is
                // returned unchanged.
                return ContactsActivity.handleMenuItem(this.activity, index, menuItem);
        }
        return true;
    }

    /**
     * Any exception from the store is logged and returned as false, just like a delete the store
     * refuses.
     */
    static boolean deleteContact(Contact contact) {
        try {
            return VippieApplication.getContactsStore().deleteContact(contact);
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }
}
