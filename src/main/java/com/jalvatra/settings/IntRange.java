/*
 * Mutable pair of int bounds, minimum and maximum, with no ordering check.
 */
package com.jalvatra.settings;

public final class IntRange {
    public IntRange(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public int minimum;
    public int maximum;
}
