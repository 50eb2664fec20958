package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppVCard;

/**
 * Applies a vCard avatar to the matching account row.
 */
final class UpdateMessageTask implements Runnable {

    private final AccountsEventListener owner;
    final XmppAccount account;
    final XmppVCard message;

    UpdateMessageTask(AccountsEventListener owner, XmppAccount account, XmppVCard message) {
        this.owner = owner;
        this.account = account;
        this.message = message;
    }

    @Override
    public void run() {
        XmppAccount contact = null;
        for (int i = 0; i < owner.activity.accountsAdapter.getCount(); i++) {
            XmppAccount acc = ((AccountItem) owner.activity.accountsAdapter.getItem(i)).getAccount();
            if (acc.equals(account)) {
                contact = acc;
                break;
            }
        }
        if (contact != null) {
            if (message != null && String.format("%s@%s", account.getLogin(), account.getHost()).equals(message.getJid())) {
                contact.setAvatar(message.getAvatarData());
                owner.activity.accountsAdapter.notifyDataSetChanged();
            }
        }
    }

}
