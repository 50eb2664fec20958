package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;

/**
 * Callback for account actions (updates errors etc.).
 */
public interface AccountActionListener {

	/**
	 * Reports failures and the outcome of account actions.
	 */
	public void onAccountError(Exception object);

	public void onAccountAdded(XmppAccount account);

	public void onAccountEdited(XmppAccount account);
}
