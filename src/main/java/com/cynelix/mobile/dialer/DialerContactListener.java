/*
 * Supplies per-row behaviour for the dialer contact list: a click calls the contact, the action
 * button opens details or adds the number, and icons, photos and context menu entries depend on
 * the contact id and on whether the row carries a CallRecord. Call-log rows show a call-type icon
 * and no photo; other rows show the contact icon and a photo loaded through the contacts store
 * with the activity's status observer. Context menu ids 1 to 6 are added in populateContextMenu
 * and dispatched in onContextMenuItem.
 */
package com.cynelix.mobile.dialer;

import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.contacts.ContactActionHandler;
import com.cynelix.mobile.contacts.ContactItem;
import com.cynelix.mobile.contacts.ContactListItem;
import com.cynelix.mobile.util.DeviceInfo;
import com.jalvatra.calls.CallRecord;
import com.jalvatra.contacts.Contact;

final class DialerContactListener implements ContactActionHandler {

    private final DialerActivity activity;

    DialerContactListener(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContactClicked(ContactItem clicked) {
        ContactListItem item = (ContactListItem) clicked;
        activity.callContact(item.getContact());
    }

    @Override
    public final void onActionClicked(Contact contact) {
        // Non-negative ids open the details screen; a negative id with a primary address offers to
        // add that address's user part as a new contact, and with no address nothing happens.
        if (contact.getId() >= 0) {
            activity.showContactInfo(contact);
        } else if (contact.getPrimaryAddress() != null) {
            activity.addContact(contact.getPrimaryAddress()
                    .getUri().getUser());
        }
    }

    @Override
    public final Bitmap getPhoto(Contact contact) {
        return VippieApplication.getContactsStore()
                .loadPhoto(contact, activity.statusObserver);
    }

    @Override
    public final int getPresenceIcon(Contact c) {
        if (c.getData() instanceof CallRecord) {
            // Call types 0, 1 and 2 map to the incoming, outgoing and missed icons; any other
            // type, or a row without a call record, falls back to the plain contact icon.
            switch (((CallRecord) c.getData()).getType()) {
                case 0:
                    return R.drawable.ic_list_incoming_call;
                case 1:
                    return R.drawable.ic_list_outgoing_call;
                case 2:
                    return R.drawable.ic_list_missed_call;
            }
        }
        return R.drawable.ic_list_contact;
    }

    @Override
    public final boolean showsPhoto(Contact c) {
        if (c.getData() instanceof CallRecord) {
            // Photos are hidden for the same three call types that get call icons, so those rows
            // show only the icon.
            switch (((CallRecord) c.getData()).getType()) {
                case 0:
                    return false;
                case 1:
                    return false;
                case 2:
                    return false;
            }
        }
        return true;
    }

    @Override
    public final int getActionIcon(Contact c) {
        // The action icon: add for unsaved contacts with a negative id, details
        // otherwise.
        if (c.getId() < 0) {
            return R.drawable.ic_list_add;
        } else {
            return R.drawable.ic_list_details;
        }
    }

    @Override
    public final void populateContextMenu(ContactItem item, ContextMenu menu) {
        Contact c = ((ContactListItem) item).getContact();
        menu.setHeaderTitle(VippieApplication.resolveDisplayName(c,
                activity.getString(R.string.contact_name_default)));
        // An id of 0 counts as unsaved here, whereas onActionClicked treats 0 as saved.
        if (c.getId() <= 0) {
            menu.add(0, 2, 0, R.string.menu_add_contact);
        } else {
            menu.add(0, 1, 0, R.string.menu_details);
            menu.add(0, 3, 0, R.string.menu_edit);
        }
        // Call is always offered; the message and rate-check items are added only when the device
        // settings enable them.
        menu.add(0, 4, 0, R.string.menu_call);
        if (DeviceInfo.isMessagingEnabled()) {
            menu.add(0, 5, 0, R.string.menu_send_msg);
        }
        if (DeviceInfo.isCheckrateEnabled()) {
            menu.add(0, 6, 0, R.string.menu_checkrate);
        }
    }

    @Override
    public final boolean onContextMenuItem(ContactItem item, int position,
            MenuItem menuItem) {
        boolean handled = true;
        Contact c = ((ContactListItem) item).getContact();
        // These ids must match those added in populateContextMenu: for example, 2 adds the primary
        // address user as a contact and 6 passes that user to returnNumber.
        switch (menuItem.getItemId()) {
            case 1:
                activity.showContactInfo(c);
                break;
            case 2:
                activity.addContact(c.getPrimaryAddress().getUri()
                        .getUser());
                break;
            case 3:
                activity.editContact(c);
                break;
            case 4:
                activity.callContact(c);
                break;
            case 5:
                activity.callContactThru(c);
                break;
            case 6:
                activity.returnNumber(c.getPrimaryAddress().getUri().getUser());
                break;
            default:
                // Unknown ids go to the activity's superclass handling, and its result is returned
                // as the handled flag.
                handled = activity.superOnMenuItemSelected(position, menuItem);
                break;
        }
        return handled;
    }
}
