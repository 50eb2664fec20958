/*
 * Callback for an activation attempt, given the success flag and the server's raw result.
 */
package com.cynelix.mobile.activation;

public interface ActivationListener
{
    void onActivationResult(boolean success, ActivationResult result);
}
