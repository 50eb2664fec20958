package com.cynelix.mobile.session;

import com.cynelix.mobile.activation.Activatable;
import com.cynelix.mobile.api.callback.CallbackManager;
import com.cynelix.mobile.service.registration.AccountManager;

/**
 * The user's session with the provider: the licence, the account state and the callback service.
 */
public class SessionHelper
{
    private final Activatable activation = new Activatable();
    private final AccountManager accountManager = new AccountManager();
    private CallbackManager callbackManager;

    public Activatable getActivation()
    {
        return activation;
    }

    public AccountManager getAccountManager()
    {
        return accountManager;
    }

    public synchronized CallbackManager getCallbackManager()
    {
        if (callbackManager == null)
        {
            callbackManager = new CallbackManager();
        }
        return callbackManager;
    }

    /**
     * The registration changed: the account state is asked again.
     */
    public void refresh()
    {
        accountManager.refresh();
    }

    /**
     * The SIP manager opens: no registration yet.
     */
    public void clear()
    {
        accountManager.clear();
    }
}
