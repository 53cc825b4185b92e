/*
 * Drives the connect button end to end. It checks the sign-in checks in their order, then the
 * profile built from the chosen server and the credentials. It follows the hand-off to LaunchVPN
 * and OpenVPNService through host, and then the user/durations check that follows a connection.
 * The duration tests replace activity.apiUrls to walk the endpoint failover, and alert reads the
 * latest showing AlertDialog to see how each check ended.
 */
package com.belteBex.apps.ui;

import static com.belteBex.apps.ui.StartAndFormTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import app.prefs.PreferenceUtils;
import com.belteBex.v4vpn.R;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import vpn.client.app.database.ServerDatabase;

/** Connect, the account duration check, disconnect. */
public class ConnectTest extends AppTestBase {
    /**
     * The alert text expected when user/durations refuses the account.
     */
    static final String REFUSED = "Your account has expired or does not exist. Please renew your subscription.";

    void pickServer() {
        // Server id 3, whose config has a single remote line (host etis.vpn.example, port 443,
        // tcp); the profile assertions below read these values.
        new ServerDatabase(app).addServer(server(3, "ETIS Mobile", "ae", "United Arab Emirates", "ETIS",
                "client\ndev tun\n<ca>\n-----BEGIN CERTIFICATE-----\n</ca>\nremote etis.vpn.example 443 tcp\n"));
        // The selected position holds a server id, and 3 matches the row added above.
        PreferenceUtils.setCurrentSelectServerPosition(3);
    }

    String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null unless the latest alert dialog is still showing, so a dismissed one does not count.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void pinConnectStartsTheVpnThenTheRefusedAccountStopsIt() {
        pickServer();
        // The PIN tab and one blocked package are stored before start, so the board opens on the
        // PIN form with that block list.
        PreferenceUtils.getPreferences().edit().putString("belteBex_last_tab_selected", "PIN")
                .putString("belteBex_ALL_BLOCKED_APP_ID", "{\"packages\":[{\"package_name\":\"com.bank.app\"}]}").apply();
        start();
        ((EditText) activity.findViewById(R.id.txtPIN)).setText("1357");
        List<String> states = new ArrayList<>();
        // The first recorded entry is the state current at registration, the NOPROCESS set in
        // setUpHost.
        VpnStatus.addStateListener(new VpnStatus.StateListener() {
            @Override
            public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
                states.add(state);
            }

            @Override
            public void setConnectedVPN(String uuid) {
            }
        });
        activity.findViewById(R.id.btnConnect).performClick();

        // peek leaves the intent queued, so host can still create LaunchVPN from it.
        Intent launch = shadowOf(app).peekNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        VpnProfile profile = ProfileManager.get(launch.getStringExtra("de.blinkt.openvpn.shortcutProfileUUID"));
        // With PIN sign-in, the PIN becomes the username and the password is the fixed "Accept".
        assertEquals("1357", profile.mUsername);
        assertEquals("Accept", profile.mPassword);
        assertEquals("etis.vpn.example", profile.serverName);
        assertEquals("443", profile.serverPort);
        assertEquals(java.util.Set.of("com.bank.app"), profile.mAllowedAppsVpn);
        assertTrue(profile.Y && profile.k && profile.Z && profile.mTemporaryProfile);
        assertEquals("1357", PreferenceUtils.getUserPinNumber());

        // host runs the launcher and the service start; the connection then triggers the duration
        // check, and its refusal stops the VPN.
        host();
        await(() -> alert() != null, "the duration answer");
        assertEquals(REFUSED, alert());
        // The full trace: the state at registration, then connecting and connected, then the stop
        // after the refusal.
        assertEquals(List.of("NOPROCESS", "CONNECTING", "CONNECTED", "NOPROCESS"), states);
        assertTrue(visible(R.id.btnConnect));
    }

    @Test
    public void connectAsksForWhatIsMissing() {
        start();
        // Each tap meets the first missing item in turn: username, password, network, then server.
        click(R.id.btnConnect);
        assertEquals("Username Required!", ((EditText) activity.findViewById(R.id.txtUserName)).getError().toString());
        ((EditText) activity.findViewById(R.id.txtUserName)).setText("alice");
        click(R.id.btnConnect);
        assertEquals("Password Required!", ((EditText) activity.findViewById(R.id.txtPassword)).getError().toString());
        ((EditText) activity.findViewById(R.id.txtPassword)).setText("secret");
        network(null);
        click(R.id.btnConnect);
        assertTrue(shows("Please check internet connection"));
        network(android.net.ConnectivityManager.TYPE_MOBILE);
        click(R.id.btnConnect);
        // The missing-server message needs five seconds of looper time after the tap before it
        // shows.
        idle(Duration.ofSeconds(5));
        assertTrue(shows("Please select servers"));
        // The username is saved even though connect stops at the server check, and no activity is
        // launched.
        assertEquals("alice", PreferenceUtils.getUserUsername());
        assertNull(shadowOf(app).getNextStartedActivity());

        ((RadioButton) activity.authTypeGroup.getChildAt(0)).setChecked(true);
        click(R.id.btnConnect);
        assertEquals("PIN Required!", ((EditText) activity.findViewById(R.id.txtPIN)).getError().toString());
    }

    @Test
    public void aConfigWithoutRemoteGivesNoProfile() {
        start();
        // A config with no remote line yields null instead of a profile.
        assertNull(activity.importConfig("client\ndev tun\nproto udp\n", "no remote"));
    }

    @Test
    public void durationCheckFailsOverThenStopsTheVpnWhenNoEndpointAnswers() throws Exception {
        start();
        activity.vpnProfile = new VpnProfile("test");
        activity.vpnProfile.mUsername = "alice";
        activity.vpnProfile.mPassword = "secret";
        VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
        // DEAD fails first, so the check moves on to the second endpoint; that one refuses the
        // account, and the VPN is stopped.
        activity.apiUrls = new JSONArray(List.of(ServersTest.DEAD, api.url()));
        activity.checkUserDuration();
        await(() -> alert() != null, "the duration answer");
        assertEquals(REFUSED, alert());
        assertFalse(VpnStatus.isVPNActive());

        // Dismissed so that alert() returns null until the next alert shows.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
        // With only one endpoint, the retry index 1 is not below the length 1, so the generic
        // alert is shown.
        activity.apiUrls = new JSONArray(List.of(ServersTest.DEAD));
        activity.checkUserDuration();
        await(() -> alert() != null, "the duration failure");
        assertEquals("Unable to check your account. please try again", alert());
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void disconnectAndTheConnectingPanelStopTheVpn() {
        start();
        PreferenceUtils.getPreferences().edit().putString("belteBex_user_expiry_date", "2027-01-31").apply();
        VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
        // The stored expiry date shows once connected and is cleared on disconnect.
        assertEquals("2027-01-31", text(R.id.textDuration));
        idle(Duration.ofSeconds(1));
        click(R.id.btnDisConnect);
        assertFalse(VpnStatus.isVPNActive());
        assertTrue(visible(R.id.btnConnect));
        assertEquals("", text(R.id.textDuration));
        idle(Duration.ofSeconds(1));

        // A state at the connecting level shows the connecting panel, and tapping that panel also
        // stops the VPN.
        VpnStatus.updateStateString("WAIT", "", ConnectionStatus.LEVEL_CONNECTING);
        assertTrue(visible(R.id.connectingVPN));
        click(R.id.connectingVPN);
        assertFalse(VpnStatus.isVPNActive());
        assertFalse(visible(R.id.connectingVPN));
        // Stopping also starts an ISP refresh, awaited here so its answer lands in this test.
        await(() -> activity.serverLoadingBar.getVisibility() != android.view.View.VISIBLE, "the ISP refresh");
    }
}
