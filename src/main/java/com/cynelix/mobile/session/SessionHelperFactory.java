/*
 * Hands out one shared SessionHelper, created on the first call. The method is synchronized, so
 * concurrent first calls get the same object.
 */
package com.cynelix.mobile.session;

public final class SessionHelperFactory
{
    private static SessionHelper instance;

    private SessionHelperFactory()
    {
    }

    public static synchronized SessionHelper getInstance()
    {
        if (instance == null)
        {
            instance = new SessionHelper();
        }
        return instance;
    }
}
