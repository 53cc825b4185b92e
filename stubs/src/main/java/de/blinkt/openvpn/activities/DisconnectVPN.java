/*
 * Reports NOPROCESS itself instead of stopping OpenVPNService through its binder, as ics-openvpn's
 * screen does.
 */
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.os.Bundle;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

/** Stand-in for OpenVPN's disconnect screen (a device, not rebuilt): it disconnects at once, as if confirmed. */
public class DisconnectVPN extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileManager.setConnectedVpnProfileDisconnected(this);
        VpnStatus.updateStateString("NOPROCESS", "No process running", ConnectionStatus.LEVEL_NOTCONNECTED);
        finish();
    }
}
