package com.cynelix.mobile.activation;

/**
 * OK: the server answered; ERROR: no usable answer (network failure or an HTTP error).
 */
public enum ActivationStatus
{
    OK, ERROR
}
