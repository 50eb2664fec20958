/*
 * Exposes an integer range through its minimum and maximum accessors.
 */
package com.cynelix.mobile.service.xmpp;

interface Bounded {
    int getMaximum();
    int getMinimum();
}
