package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import de.blinkt.openvpn.VpnProfile;
import java.util.Locale;

/**
 * Stand-in for OpenVPN's service (a device, not rebuilt): no tunnel. Started with a profile's UUID it reports
 * that profile CONNECTED through VpnStatus, with no traffic yet; its binder's stop reports the VPN down.
 */
public class OpenVPNService extends Service {
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.shortcutProfileUUID";

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            // Only reports NOPROCESS and ignores replaceConnection, so no tunnel or process is
            // torn down.
            VpnStatus.updateStateString("NOPROCESS", "No process running", ConnectionStatus.LEVEL_NOTCONNECTED);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder for every intent, while ics-openvpn's service returns it only for its
        // START_SERVICE action.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = ProfileManager.get(intent == null ? null : intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "No profile to start", ConnectionStatus.LEVEL_NOTCONNECTED);
            return START_NOT_STICKY;
        }
        // CONNECTING and CONNECTED are reported back to back within this call, with no server
        // contact.
        VpnStatus.updateStateString("CONNECTING", "Connecting to " + profile.serverName, ConnectionStatus.LEVEL_CONNECTING);
        VpnStatus.setConnectedVPN(profile.getUUIDString());
        VpnStatus.updateStateString("CONNECTED", "SUCCESS," + profile.serverName + "," + profile.serverPort, ConnectionStatus.LEVEL_CONNECTED);
        VpnStatus.updateByteCount(0, 0);
        return START_NOT_STICKY;
    }

    /** The time since start (ms since the epoch) as HH:MM:SS. */
    public static String formatElapsedTime(long start) {
        long seconds = Math.max(0, System.currentTimeMillis() - start) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
