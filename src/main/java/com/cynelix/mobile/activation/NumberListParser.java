/*
 * Turns semicolon-separated text into two parallel arrays, labels and numbers, with one slot per
 * item; blank text gives two empty arrays.
 */
package com.cynelix.mobile.activation;

/**
 * Parses "label=number;label=number"; an item without a label uses its number as the label.
 */
public class NumberListParser
{
    public NumberList parse(String text)
    {
        String[] items = text.trim().length() == 0 ? new String[0] : text.trim().split(";");
        NumberList list = new NumberList();
        list.entries = new CharSequence[items.length];
        list.values = new CharSequence[items.length];
        for (int i = 0; i < items.length; i++)
        {
            // The split is at the last '=', so 'a=b=5' gives label 'a=b' and number '5'; with no
            // '=', eq is -1 and the whole item becomes both number and label.
            int eq = items[i].lastIndexOf('=');
            list.values[i] = items[i].substring(eq + 1).trim();
            list.entries[i] = eq < 0 ? list.values[i] : items[i].substring(0, eq).trim();
        }
        return list;
    }
}
