package com.cynelix.mobile.activation;

/**
 * The provider server's answer: its status and the lines of the reply body.
 */
public class ActivationResult
{
    private final ActivationStatus status;
    private final String[] data;

    public ActivationResult(ActivationStatus status, String[] data)
    {
        this.status = status;
        this.data = data;
    }

    public ActivationStatus getStatus()
    {
        return status;
    }

    public String[] getData()
    {
        return data;
    }
}
