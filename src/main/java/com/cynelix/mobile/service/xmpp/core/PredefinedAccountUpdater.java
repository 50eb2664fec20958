/*
 * Listens to the SIP stack and acts only on registration results. After a status 200 it compares
 * the stored predefined account with the login and password in the settings. When they differ it
 * saves the new values and has the manager rebuild that account's handler.
 */
package com.cynelix.mobile.service.xmpp.core;

import com.cynelix.mobile.service.storage.query.XmppAccountStore;
import com.cynelix.mobile.service.xmpp.AccountType;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.settings.SettingsManagerImpl;
import com.jalvatra.sip.SipStackListener;
import com.jalvatra.sip.SipStack;

/**
 * Updates the predefined xmpp account with the current SIP credentials on a 200 response.
 */
final class PredefinedAccountUpdater implements SipStackListener {
	final XmppManagerImpl manager;
	
	PredefinedAccountUpdater(XmppManagerImpl manager){
		this.manager = manager;
	}

    @Override
    public final void onRegistrationResult(int messageId, int messageType, final String[] methods){
        // Only result code 200, the standard SIP success status, is handled; any other code, and
        // every other callback below, does nothing.
        switch(messageId){
            case 200:
                SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
                String username = settings.getUsername();
                String password = settings.getPassword();
                XmppAccount account = XmppAccountStore.findAccountByType(manager.database, AccountType.PREDEFINED);
                // With no stored predefined account there is nothing to update.
                if(account == null)
                	break;
                // The account is written only when login or password differ, so a repeated 200
                // with unchanged settings causes no reconnect.
                if(!account.getLogin().equals(username) || !account.getPassword().equals(password)){
                    account.setLogin(username);
                    account.setPassword(password);
                    // The handler is replaced only if the store update succeeds. The same object
                    // serves as new and old account, so the handler matched to it is dropped and a
                    // new one is registered with the fresh credentials.
                    if(XmppAccountStore.updateAccount(manager.database, account))
                    	manager.replaceAccount(account, account);
                }
                break;
        }
    }

    @Override
    public final void onOpen(SipStack stack){
    }

    @Override
    public final void onReady(){
    }

    @Override
    public final void onClose(){
    }

    @Override
    public final void onRegistrationStarted(){
    }

}
