/*
 * Runnable that looks through the accounts adapter for the row whose account equals the given one
 * and, when the vCard belongs to that account, stores the vCard's avatar on that row and refreshes
 * the list.
 */
package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppVCard;

/**
 * Applies a vCard avatar to the matching account row.
 */
final class UpdateAvatarTask implements Runnable {

    private final AccountsEventListener owner;
    final XmppAccount account;
    final XmppVCard vCard;

    UpdateAvatarTask(AccountsEventListener owner, XmppAccount account, XmppVCard vCard) {
        this.owner = owner;
        this.account = account;
        this.vCard = vCard;
    }

    @Override
    public void run() {
        XmppAccount contact = null;
        // Every adapter item must be an AccountItem, or the cast throws.
        for (int i = 0; i < owner.activity.accountsAdapter.getCount(); i++) {
            XmppAccount acc = ((AccountItem) owner.activity.accountsAdapter.getItem(i)).getAccount();
            if (acc.equals(account)) {
                contact = acc;
                break;
            }
        }
        if (contact != null) {
            if (vCard != null && String.format("%s@%s", account.getLogin(), account.getHost()).equals(vCard.getJid())) {
                contact.setAvatar(vCard.getAvatarData());
                owner.activity.accountsAdapter.notifyDataSetChanged();
            }
        }
    }

}
