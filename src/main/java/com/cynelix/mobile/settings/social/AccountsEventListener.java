/*
 * Receives account events from the social hub service and turns each one into a Runnable handed to
 * the activity's runOnUiThread, so the adapter, rows and toasts are touched only on the UI thread.
 * runOnUiThread runs the task at once when called on the UI thread and otherwise queues it, so
 * tasks from one thread run in the order the events came. Each task is built with this listener
 * and reaches the activity through it.
 */
package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.socialhub.SocialHubCallback;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppVCard;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;

import java.util.List;

final class AccountsEventListener implements SocialHubCallback {

    /**
     * Package-visible so the posted tasks can reach accountsAdapter, accountsManager and showToast
     * through it.
     */
    final AccountsActivity activity;

    AccountsEventListener(AccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccountStateChanged(XmppAccount account, ConnectionState state, XmppError info) {
        activity.runOnUiThread(new UpdateAccountStateTask(this, account, state, info));
    }

    @Override
    public void onAccountAdded(XmppAccount account) {
        activity.runOnUiThread(new AddAccountTask(this, account));
    }

    @Override
    public void onAccountRemoved(XmppAccount account) {
        activity.runOnUiThread(new RemoveAccountTask(this, account));
    }

    @Override
    public void onAccountsLoaded(List contacts) {
        activity.runOnUiThread(new AddAccountsTask(this, contacts));
    }

    @Override
    public void onAccountUpdated() {
        // The posted task has an empty run, so an update event leaves the list as it is.
        activity.runOnUiThread(new NoOpTask(this));
    }

    @Override
    public void onAccountPresenceChanged(XmppAccount account, int errorType, String errorMessage) {
        activity.runOnUiThread(new SetAccountErrorTask(this, account, errorType, errorMessage));
    }

    @Override
    public void onVCardReceived(XmppAccount account, XmppVCard vCard) {
        activity.runOnUiThread(new UpdateAvatarTask(this, account, vCard));
    }

    @Override
    public void onContactsChanged() {
        // A contacts change is reported to the user only as a "Contact added" toast.
        activity.runOnUiThread(new ContactAddedNotice(this));
    }
}
