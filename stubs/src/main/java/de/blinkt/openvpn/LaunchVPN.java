/*
 * Starts OpenVPNService at once, without the VpnService.prepare consent step that ics-openvpn's
 * LaunchVPN runs first.
 */
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * Stand-in for OpenVPN's launcher (a device, not rebuilt): no permission prompt. It finds the profile by the
 * UUID extra and starts the VPN service with it.
 */
public class LaunchVPN extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra(OpenVPNService.EXTRA_PROFILE_UUID);
        if (ProfileManager.get(uuid) == null) {
            Log.w("LaunchVPN", "no profile " + uuid);
        } else {
            startService(new Intent(this, OpenVPNService.class).putExtra(OpenVPNService.EXTRA_PROFILE_UUID, uuid));
        }
        finish();
    }
}
