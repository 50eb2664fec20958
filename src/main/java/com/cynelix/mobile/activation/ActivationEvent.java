package com.cynelix.mobile.activation;

/**
 * Moments at which the activation manager is asked or told about the licence.
 */
public enum ActivationEvent
{
    ON_APP_START, ACTIVATION_PAGE, ON_SIP_REGISTRATION
}
