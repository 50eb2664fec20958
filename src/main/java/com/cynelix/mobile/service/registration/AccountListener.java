/*
 * Callback that receives an account state string from AccountManager.
 */
package com.cynelix.mobile.service.registration;

public interface AccountListener
{
    void onAccountState(String state);
}
