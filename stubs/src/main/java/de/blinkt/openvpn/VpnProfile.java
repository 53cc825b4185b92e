/*
 * Holds one server as serverName and serverPort, while ics-openvpn's VpnProfile keeps a list of
 * connections.
 */
package de.blinkt.openvpn;

import java.util.HashSet;
import java.util.UUID;

/**
 * Stand-in for OpenVPN's VpnProfile (the VPN library is not served here): the fields this app sets, and the
 * server that the config's remote names. mUuid is the profile's UUID, a new one per profile.
 */
public class VpnProfile {
    public final UUID mUuid = UUID.randomUUID();
    /** The name shown for the profile. */
    public String mName;
    /** The user name and password sent to the server. */
    public String mUsername;
    public String mPassword;
    /** Packages that bypass the VPN, and the app-routing flags Y, k, Z. */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean Y;
    public boolean k;
    public boolean Z;
    /** A temporary profile, not kept in the profile list. */
    public boolean mTemporaryProfile;
    public String serverName;
    public String serverPort;

    public VpnProfile(String name) {
        mName = name;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }
}
