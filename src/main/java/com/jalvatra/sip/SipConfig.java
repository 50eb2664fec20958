/*
 * Holds the transport setting as a plain int that is 0 until set; AbstractSipManager owns one
 * instance.
 */
package com.jalvatra.sip;

public class SipConfig {
    private int transport;

    public void setTransport(int transport) {
        this.transport = transport;
    }

    public int getTransport() {
        return transport;
    }
}
