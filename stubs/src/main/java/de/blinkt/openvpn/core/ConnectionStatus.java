/*
 * Three levels only, fewer than ics-openvpn's enum has.
 */
package de.blinkt.openvpn.core;

/** Stand-in for OpenVPN's ConnectionStatus levels. */
public enum ConnectionStatus {
    LEVEL_CONNECTING,
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
