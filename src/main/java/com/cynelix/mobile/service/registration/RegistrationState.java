/*
 * States that AccountManager keeps; ON_REGISTRATION enables its account requests.
 */
package com.cynelix.mobile.service.registration;

public enum RegistrationState
{
    ON_REGISTRATION
}
