/*
 * Interface for building the handler the manager keeps for one account.
 */
package com.cynelix.mobile.service.xmpp.core;

import com.cynelix.mobile.service.xmpp.XmppAccount;

interface AccountHandlerFactory {
	AccountHandler createHandler(XmppAccount xmppAccount);
}
