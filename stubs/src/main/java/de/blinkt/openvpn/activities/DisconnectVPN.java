package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.os.Bundle;
import h.a.a.j.e_2;
import h.a.a.j.v;
import h.a.a.j.z;

/** Stand-in for OpenVPN's disconnect screen (a device, not rebuilt): it disconnects at once, as if confirmed. */
public class DisconnectVPN extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v.m(this);
        z.updateStateString("NOPROCESS", "No process running", e_2.LEVEL_NOTCONNECTED);
        finish();
    }
}
