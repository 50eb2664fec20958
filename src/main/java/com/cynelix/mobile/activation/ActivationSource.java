package com.cynelix.mobile.activation;

/**
 * Held by the activation screen; it carries no state.
 */
public class ActivationSource
{
}
