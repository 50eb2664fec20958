package com.cynelix.mobile.activation;

/**
 * Labels and numbers, paired by index.
 */
public class NumberList
{
    public CharSequence[] entries;
    public CharSequence[] values;
}
