/*
 * Reads a network interface's hardware address through java.net and formats it as colon-separated
 * uppercase hex pairs; an unknown interface, one without an address, or a SocketException all give
 * null.
 */
package com.belteBex.apps;

import java.net.NetworkInterface;
import java.net.SocketException;

/** Device helpers. */
public final class DeviceUtils {
    /** The MAC address of the named network interface as AA:BB:.., or null when it has none. */
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            for (byte part : mac) {
                // %02X prints each byte as two hex digits, a negative byte as its unsigned value,
                // so the bytes {0x0A, -1} become "0A:FF"; the colon goes only before the second
                // and later pairs.
                text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", part));
            }
            return text.toString();
        } catch (SocketException e) {
            return null;
        }
    }
}
