package com.cynelix.mobile.service.xmpp;

import com.cynelix.mobile.R;

/**
 * XMPP account kinds. The ordinal is stored in account.account_type and the order is that of the
 * xmpp_server_list chooser, so it must not change.
 */
public enum AccountType {
    PREDEFINED(R.layout.sh_account_login, "Provider"),
    GOOGLE(R.layout.sh_account_login, "Google Talk"),
    FACEBOOK(R.layout.sh_account_facebook, "Facebook"),
    CUSTOM(R.layout.sh_account_custom, "XMPP");

    private final int layoutId;
    private final String defaultName;

    AccountType(int layoutId, String defaultName) {
        this.layoutId = layoutId;
        this.defaultName = defaultName;
    }

    public static AccountType fromPosition(int position) {
        return values()[position];
    }

    public final int getLayoutId() {
        return layoutId;
    }

    public final String getDefaultName() {
        return defaultName;
    }
}
