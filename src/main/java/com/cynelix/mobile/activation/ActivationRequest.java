/*
 * The provider-server requests, each carrying the URL path segment that ActivationTask appends
 * after the base address.
 */
package com.cynelix.mobile.activation;

public enum ActivationRequest implements RequestType
{
    Activation("activate"), CallThru("callthru"), Account("account");

    private final String path;

    ActivationRequest(String path)
    {
        this.path = path;
    }

    @Override
    public String getPath()
    {
        return path;
    }
}
