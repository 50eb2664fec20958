/*
 * Wraps one XMPP account as a row of the accounts list, along with the latest connection state and
 * error reported for it. Equality looks only at the wrapped account, so a new wrapper built from
 * the same account matches the row already held by the adapter.
 */
package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;

final class AccountItem {

    private XmppAccount account;

    private ConnectionState state;

    private XmppError info;

    public AccountItem(XmppAccount account) {
        this.account = account;
    }

    final XmppAccount getAccount() {
        return account;
    }

    final ConnectionState getState() {
        // Before any state event arrives, or after a null state is stored, the row reads as
        // DISCONNECTED.
        return state == null ? ConnectionState.DISCONNECTED : state;
    }

    final void setState(ConnectionState state) {
        this.state = state;
    }

    final XmppError getInfo() {
        return info;
    }

    final void setInfo(XmppError info) {
        this.info = info;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;
        AccountItem obj = (AccountItem) object;
        return account.equals(obj.account);
    }

}
