package h.a.a;

import java.util.HashSet;
import java.util.UUID;

/**
 * Stand-in for OpenVPN's VpnProfile (the VPN library is not served here): the fields this app sets, and the
 * server that the config's remote names. n0 is the profile's UUID, a new one per profile; j() gives it as text.
 */
public class h_2 {
    public final UUID n0 = UUID.randomUUID();
    public final String name;
    /** The user name shown for the profile. */
    public String d;
    /** The user name and password sent to the server. */
    public String z_2;
    public String y_2;
    /** Packages that bypass the VPN, and the app-routing flags Y, k, Z. */
    public HashSet<String> X = new HashSet<>();
    public boolean Y;
    public boolean k;
    public boolean Z;
    /** A temporary profile, not kept in the profile list. */
    public boolean l0;
    public String serverName;
    public String serverPort;

    public h_2(String name) {
        this.name = name;
    }

    public String j() {
        return n0.toString();
    }
}
