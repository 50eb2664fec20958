package com.cynelix.mobile.activation;

/**
 * A request to the provider server; the path is appended to the server's base URL.
 */
public interface RequestType
{
    String getPath();
}
