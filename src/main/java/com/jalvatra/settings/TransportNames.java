/*
 * Maps transport ids to names: 0 is UDP, 1 TCP and 2 TLS, while 3 and every other value give
 * "Unknown".
 */
package com.jalvatra.settings;

public final class TransportNames {

    public static String getTransportName(int id) {

        switch (id) {
            default: // fall through
            case 3: // fall through

                return "Unknown";
            case 0:
                return "UDP";
            case 1:
                return "TCP";
            case 2:
                return "TLS";
        }
    }
}
