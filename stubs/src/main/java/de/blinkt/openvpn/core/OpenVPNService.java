package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import h.a.a.h_2;
import h.a.a.j.e_2;
import h.a.a.j.i_2;
import h.a.a.j.v;
import h.a.a.j.z;
import java.util.Locale;

/**
 * Stand-in for OpenVPN's service (a device, not rebuilt): no tunnel. Started with a profile's UUID it reports
 * that profile CONNECTED through VpnStatus, with no traffic yet; its binder's stop reports the VPN down.
 */
public class OpenVPNService extends Service {
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.shortcutProfileUUID";

    private final i_2.a binder = new i_2.a() {
        @Override
        public boolean Z(boolean replaceConnection) {
            z.updateStateString("NOPROCESS", "No process running", e_2.LEVEL_NOTCONNECTED);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        h_2 profile = v.get(intent == null ? null : intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (profile == null) {
            z.updateStateString("NOPROCESS", "No profile to start", e_2.LEVEL_NOTCONNECTED);
            return START_NOT_STICKY;
        }
        z.updateStateString("CONNECTING", "Connecting to " + profile.serverName, e_2.LEVEL_CONNECTING);
        z.setConnectedVPN(profile.j());
        z.updateStateString("CONNECTED", "SUCCESS," + profile.serverName + "," + profile.serverPort, e_2.LEVEL_CONNECTED);
        z.updateByteCount(0, 0);
        return START_NOT_STICKY;
    }

    /** The time since start (ms since the epoch) as HH:MM:SS. */
    public static String p3(long start) {
        long seconds = Math.max(0, System.currentTimeMillis() - start) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
