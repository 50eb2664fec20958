/*
 * Builds a new handler for one account on each call. Every call creates its own ListenerHolder and
 * ConnectionManager, so no two handlers share them. The holder is pointed at the broadcaster given
 * to the constructor, which is the one shared object. The concrete handler class is chosen by the
 * account's type.
 */
package com.cynelix.mobile.service.xmpp.core;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.facebook.FacebookAccountHandler;
import com.cynelix.mobile.service.xmpp.connection2.ConnectionManager;

final class AccountHandlerFactoryImpl implements AccountHandlerFactory {
    /**
     * Shared by every handler built here, because each new holder is set to this same instance.
     */
    private ListenerBroadcaster registry;

    public AccountHandlerFactoryImpl(ListenerBroadcaster xmppEventListener){
        registry = xmppEventListener;
    }

    @Override
    public final AccountHandler createHandler(XmppAccount xmppAccount){
    	ListenerHolder xmppEventProvider = new ListenerHolder();
        xmppEventProvider.setListener(registry);
        ConnectionManager xmppSessionManager = new ConnectionManager();
        AccountHandler xmppAccountHandler;
        // One account type gets a dedicated subclass; every other type, unknown ones included,
        // gets a plain AccountHandler.
        switch(xmppAccount.getAccountType()){
            case FACEBOOK:
                xmppAccountHandler = new FacebookAccountHandler(xmppAccount, xmppSessionManager, xmppEventProvider);
                break;
            default:
                xmppAccountHandler = new AccountHandler(xmppAccount, xmppSessionManager, xmppEventProvider);
                break;
        }
        return xmppAccountHandler;
    }
}
