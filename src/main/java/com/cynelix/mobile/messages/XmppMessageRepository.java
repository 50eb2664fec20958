/*
 * Fixes the three values DbMessageRepository asks its subclass for: table "xmpp_messages", folder
 * 1 and prefix "xmpp".
 */
package com.cynelix.mobile.messages;

public final class XmppMessageRepository extends DbMessageRepository {
    @Override
    protected final String getTableName() {
        return "xmpp_messages";
    }

    @Override
    protected final int getFolder() {
        return 1;
    }

    @Override
    protected final String getPrefix()
    {
        return "xmpp";
    }

}
