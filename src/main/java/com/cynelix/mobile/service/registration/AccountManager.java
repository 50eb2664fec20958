/*
 * Collects registration states and, once ON_REGISTRATION is among them, runs an ActivationTask for
 * the Account request. The first data element of a successful answer goes to every listener.
 * addState triggers refresh at once, and clear makes later refreshes fetch nothing until the state
 * is added again.
 */
package com.cynelix.mobile.service.registration;

import com.cynelix.mobile.activation.ActivationRequest;
import com.cynelix.mobile.activation.ActivationResult;
import com.cynelix.mobile.activation.ActivationStatus;
import com.cynelix.mobile.activation.ActivationTask;
import com.cynelix.mobile.activation.RequestType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account state (first line of the provider server's answer for the user), asked once the
 * account is registered and handed to the listeners.
 */
public class AccountManager
{
    /**
     * Copy-on-write, so the result loop walks a snapshot and listeners added or removed during
     * delivery cannot break it.
     */
    private final List<AccountListener> listeners = new CopyOnWriteArrayList<AccountListener>();
    private final Set<RegistrationState> states = EnumSet.noneOf(RegistrationState.class);

    public void addListener(AccountListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(AccountListener listener)
    {
        listeners.remove(listener);
    }

    public synchronized void addState(RegistrationState state)
    {
        states.add(state);
        // Refreshes on every add, even a duplicate: adding ON_REGISTRATION twice runs two
        // requests.
        refresh();
    }

    public synchronized void clear()
    {
        states.clear();
    }

    public synchronized void refresh()
    {
        if (!states.contains(RegistrationState.ON_REGISTRATION))
        {
            return;
        }
        new ActivationTask()
        {
            @Override
            public RequestType getRequestType()
            {
                return ActivationRequest.Account;
            }

            @Override
            public void onResult(ActivationResult result)
            {
                // A failed status or empty data notifies no listener.
                if (ActivationStatus.OK.equals(result.getStatus()) && result.getData().length > 0)
                {
                    for (AccountListener listener : listeners)
                    {
                        listener.onAccountState(result.getData()[0]);
                    }
                }
            }
        }.execute();
    }
}
