/*
 * Drives the main board by pushing states and byte counts through VpnStatus, then checks which
 * panels are visible and what the timer, speed and ISP labels show. It also checks which saved
 * preferences change. Preferences and servers set before start() are what the board finds when it
 * opens. The assertions that follow each VpnStatus call use no idling, so the board is expected to
 * update within that call.
 */
package com.belteBex.apps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.prefs.PreferenceUtils;
import com.belteBex.v4vpn.R;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;
import java.time.Duration;
import org.junit.Test;
import vpn.client.app.database.ServerDatabase;

/** The VPN state, the run timer, traffic speed, ISP info. */
public class StatusTest extends AppTestBase {
    /**
     * The order fixes each character of shown(): position 0 is btnConnect and position 7 is
     * btnServerFetch.
     */
    static final int[] PANELS = {R.id.btnConnect, R.id.btnDisConnect, R.id.connectingVPN, R.id.vpnStatusView,
            R.id.connectStatsNotConnect, R.id.connectStatsConnect, R.id.connectStatsProcessing, R.id.btnServerFetch};

    /**
     * Builds an eight-character mask with '1' where the panel is visible. For example, "01010100"
     * means only btnDisConnect, vpnStatusView and connectStatsConnect are visible.
     */
    String shown() {
        StringBuilder s = new StringBuilder();
        for (int id : PANELS) {
            s.append(visible(id) ? '1' : '0');
        }
        return s.toString();
    }

    @Test
    public void statesSwitchThePanelsAndConnectedRunsTheTimer() {
        start();
        // The start time is set 65 s back, so after one second the timer reads about 00:01:06. The
        // prefix check leaves room for a few seconds of drift.
        PreferenceUtils.getPreferences().edit().putString("belteBex_user_expiry_date", "2027-01-31")
                .putLong("belteBex_vpn_connect_time_start", System.currentTimeMillis() - 65_000).apply();
        VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
        assertEquals("01010100", shown());
        assertEquals("2027-01-31", text(R.id.textDuration));
        idle(Duration.ofSeconds(1));
        assertTrue(text(R.id.vpnRunTimers), text(R.id.vpnRunTimers).startsWith("00:01:0"));
        // Moving the start an hour back can only reach 01:00:0x on the next tick if each tick
        // rereads the stored start time.
        PreferenceUtils.getPreferences().edit().putLong("belteBex_vpn_connect_time_start", System.currentTimeMillis() - 3_600_000).apply();
        idle(Duration.ofSeconds(1));
        assertTrue(text(R.id.vpnRunTimers), text(R.id.vpnRunTimers).startsWith("01:00:0"));

        VpnStatus.updateStateString("WAIT", "", ConnectionStatus.LEVEL_CONNECTING);
        // WAIT shows only connectingVPN and connectStatsProcessing, resets the timer and makes
        // pinField unfocusable.
        assertEquals("00100010", shown());
        assertEquals("00:00:00", text(R.id.vpnRunTimers));
        assertTrue(!activity.pinField.isFocusable());

        // each state after the one it follows in use: the password prompt comes while connecting
        String[][] cases = {{"EXITING", "CONNECTED"}, {"USER_VPN_PASSWORD_CANCELLED", "WAIT"}, {"NOPROCESS", "CONNECTED"}};
        // Each case first sets the preceding state at LEVEL_CONNECTED, even WAIT, then sets the
        // ending state at LEVEL_NOTCONNECTED. Every ending state must bring back btnConnect,
        // connectStatsNotConnect and btnServerFetch.
        for (String[] c : cases) {
            VpnStatus.updateStateString(c[1], "", ConnectionStatus.LEVEL_CONNECTED);
            VpnStatus.updateStateString(c[0], "", ConnectionStatus.LEVEL_NOTCONNECTED);
            assertEquals(c[0], "10001001", shown());
            assertTrue(c[0], activity.pinField.isFocusable());
            // Two idle seconds confirm that the timer stays at zero once the connection has ended.
            idle(Duration.ofSeconds(2));
            assertEquals(c[0], "00:00:00", text(R.id.vpnRunTimers));
        }
    }

    @Test
    public void trafficShowsSpeedUnits() {
        start();
        // Resets the stored totals so the first step's difference equals its own amounts, whatever
        // an earlier test left behind.
        VpnStatus.updateByteCount(0, 0);
        // The amounts are added to running totals, and the label shows the difference for each
        // step. For example, 1,000,000 still reads "1000 kb/s", 1,000,001 reads "1 mb/s", and
        // 2,500,000 is cut down to "2 mb/s".
        long[][] steps = {{999, 0}, {1000, 999_999}, {1_000_000, 1_000_000}, {1_000_001, 2_500_000}};
        String[][] shown = {{"999 byte/s", "0 byte/s"}, {"1 kb/s", "999 kb/s"}, {"1000 kb/s", "1000 kb/s"}, {"1 mb/s", "2 mb/s"}};
        long in = 0;
        long out = 0;
        for (int i = 0; i < steps.length; i++) {
            // in and out are passed as cumulative totals, not as the per-step amounts.
            VpnStatus.updateByteCount(in += steps[i][0], out += steps[i][1]);
            assertEquals(shown[i][0], text(R.id.txtDownload));
            assertEquals(shown[i][1], text(R.id.txtUpload));
        }
    }

    @Test
    public void ispInfoShowsTheLastKnownThenTheAnswerAndPicksAServer() {
        // With the geo table empty, the label must come from the saved country, host and ISP.
        geo.table.clear();
        PreferenceUtils.getPreferences().edit().putString("belteBex_geo_country_name", "Oman")
                .putString("belteBex_geo_host_name", "10.0.0.1").putString("belteBex_geo_isp_name", "omantel").apply();
        new ServerDatabase(app).addServer(StartAndFormTest.server(1, "DU Mobile", "ae", "United Arab Emirates", "DU", "remote du 1194"));
        new ServerDatabase(app).addServer(StartAndFormTest.server(3, "ETIS Mobile", "ae", "United Arab Emirates", "ETIS", "remote etis 1194"));
        start();
        // The expected text begins with a space before the country.
        assertEquals(" Oman, 10.0.0.1, omantel", text(R.id.currentISPInfo));

        geo.table.put("127.0.0.1", new String[]{"United Arab Emirates", "etisalat", "5384"});
        activity.fetchLocationInfo();
        await(() -> text(R.id.currentISPInfo).contains("etisalat"), "the geo answer");
        assertEquals(" United Arab Emirates, 127.0.0.1, etisalat", text(R.id.currentISPInfo));
        assertEquals("5384", PreferenceUtils.getGeoAsnNumber());
        // Both servers are in the same country, so the ISP answer is what picks ETIS Mobile over
        // DU Mobile.
        assertEquals("ETIS Mobile", text(R.id.txtLabelName));
    }

    @Test
    public void geoFailureIsRetriedThenGivenUp() {
        // Every geo request answers 500, and the loading bar hides only after the retries have run
        // out.
        geo.status = 500;
        start(Duration.ofSeconds(2));
        await(() -> activity.serverLoadingBar.getVisibility() == View.GONE, "three tries answered 500");
        // Stopping the geo server makes the second fetch fail to connect rather than receive a
        // 500.
        geo.stop();
        geo = null;
        activity.fetchLocationInfo();
        await(() -> activity.serverLoadingBar.getVisibility() == View.GONE, "three failed tries");
        // After failing tries with no saved geo values, the label shows its placeholder text.
        assertEquals(" Country name, IP, ISP", text(R.id.currentISPInfo));
        assertNotEquals("no ASN without an answer", "15802", PreferenceUtils.getGeoAsnNumber());
    }
}
