/*
 * Checks what the main board restores from preferences and the database at start, the two sign-in
 * forms and how the choice is kept, the show/hide buttons on the secret fields, and the exit
 * dialog. ConnectTest builds its rows with this file's server helper. The start test also checks
 * that the state and traffic listeners act only between resume and pause.
 */
package com.belteBex.apps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import app.prefs.PreferenceUtils;
import com.belteBex.apps.DeviceUtils;
import com.belteBex.v4vpn.R;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import vpn.client.app.database.ServerDatabase;
import vpn.client.app.model.entity.ServerInfo;

/** Start restore, sign-in type, show/hide, exit. */
public class StartAndFormTest extends AppTestBase {

    /**
     * Returns a ServerInfo whose profile name is "profile-" plus the id, with the given config
     * Base64-encoded without line breaks, the form ServerInfo holds.
     */
    static ServerInfo server(int id, String name, String flag, String country, String group, String config) {
        ServerInfo server = new ServerInfo();
        server.id = id;
        server.name = name;
        server.profileName = "profile-" + id;
        server.flag = flag;
        server.country = country;
        server.group = group;
        server.config = android.util.Base64.encodeToString(config.getBytes(), android.util.Base64.NO_WRAP);
        return server;
    }

    @Test
    public void startRestoresTheSavedBoard() {
        // Server 5 is saved and selected before start, so the board must show it from the database
        // alone.
        new ServerDatabase(app).addServer(server(5, "Frankfurt", "de", "Germany", "no_country_code", "remote fra.vpn.example 1194"));
        PreferenceUtils.setCurrentSelectServerPosition(5);
        // The MAC key is removed so that start has to read and store it again.
        PreferenceUtils.getPreferences().edit().putString("belteBex_last_tab_selected", "PIN")
                .putString("belteBex_user_username", "alice").putString("belteBex_user_password", "secret")
                .putString("belteBex_user_pin_number", "4321").remove("belteBex_mac_address_net_wifi")
                .putString("belteBex_ALL_BLOCKED_APP_ID", "{\"packages\":[{\"package_name\":\"com.bank.app\"}]}").apply();
        start();

        assertEquals("Version: 2.2.6", text(R.id.txtVersion));
        // Child 0 being checked means the PIN option was restored from "PIN".
        assertTrue(((RadioButton) activity.authTypeGroup.getChildAt(0)).isChecked());
        assertTrue(visible(R.id.pintTabFrom));
        assertEquals("alice", text(R.id.txtUserName));
        assertEquals("secret", text(R.id.txtPassword));
        assertEquals("4321", text(R.id.txtPIN));
        assertEquals("Frankfurt", text(R.id.txtLabelName));
        assertEquals("Germany", text(R.id.txtCountryName));
        assertNotNull(((ImageView) activity.findViewById(R.id.flagCurrentServer)).getDrawable());
        assertEquals(api.url(), activity.apiUrls.optString(0));
        assertEquals("com.bank.app", activity.blockedApps.get(0).packageName);
        // This is the same fallback start uses: wlan0's address, or eth0's when wlan0 has none.
        String mac = DeviceUtils.getMacAddress("wlan0") != null ? DeviceUtils.getMacAddress("wlan0") : DeviceUtils.getMacAddress("eth0");
        assertEquals(mac, PreferenceUtils.getMacAddressNetWifi());
        // Bound through the binder registered in setUpHost.
        assertNotNull("VPN service bound", activity.vpnService);

        // state and traffic listeners are on while resumed, off once paused
        VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
        assertTrue(visible(R.id.btnDisConnect));
        // Right after connecting no bytes have been counted, so the rate reads 0 byte/s.
        assertEquals("0 byte/s", text(R.id.txtUpload));
        // While paused, the board ignores both the state change and the counts 0 then 5000, so the
        // connected view and the zero rate stay.
        controller.pause();
        VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        VpnStatus.updateByteCount(0, 0);
        VpnStatus.updateByteCount(5_000, 5_000);
        assertTrue(visible(R.id.btnDisConnect));
        assertEquals("0 byte/s", text(R.id.txtUpload));
        // Resuming applies the current NOPROCESS state, which hides the disconnect button.
        controller.resume();
        assertFalse(visible(R.id.btnDisConnect));
    }

    @Test
    public void signInTypeShowsOneFormAndIsKept() {
        start();
        // With no saved choice, the username and password form shows.
        assertFalse(visible(R.id.pintTabFrom));
        assertTrue(visible(R.id.authTabFrom));
        ((RadioButton) activity.authTypeGroup.getChildAt(0)).setChecked(true);
        assertTrue(visible(R.id.pintTabFrom));
        assertFalse(visible(R.id.authTabFrom));
        ((EditText) activity.findViewById(R.id.txtPIN)).setText("2468");
        // The connect tap saves the PIN before the activity is destroyed and a new one is started.
        click(R.id.btnConnect);
        controller.pause().stop().destroy();

        start();
        assertTrue(((RadioButton) activity.authTypeGroup.getChildAt(0)).isChecked());
        assertTrue(visible(R.id.pintTabFrom));
        assertEquals("2468", text(R.id.txtPIN));
        ((RadioButton) activity.authTypeGroup.getChildAt(1)).setChecked(true);
        assertFalse(visible(R.id.pintTabFrom));
        assertTrue(visible(R.id.authTabFrom));
        assertEquals("AUTH", PreferenceUtils.getPreferences().getString("belteBex_last_tab_selected", null));
    }

    @Test
    public void eyeButtonsToggleMasking() {
        start();
        // Each pair is an eye button and the field it unmasks.
        int[][] pairs = {{R.id.show_pin_btn, R.id.txtPIN}, {R.id.show_pass_btn, R.id.txtPassword}};
        for (int[] pair : pairs) {
            ImageView eye = activity.findViewById(pair[0]);
            EditText field = activity.findViewById(pair[1]);
            assertEquals(PasswordTransformationMethod.getInstance(), field.getTransformationMethod());
            // The first tap shows plain text and the hide icon; the second brings back the masking
            // and the show icon.
            eye.performClick();
            assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
            assertEquals(R.drawable.ic_password_hide, shadowOf(eye.getDrawable()).getCreatedFromResId());
            eye.performClick();
            assertEquals(PasswordTransformationMethod.getInstance(), field.getTransformationMethod());
            assertEquals(R.drawable.ic_password_show, shadowOf(eye.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void exitAsksThenYesCloses() {
        start();
        click(R.id.btnExit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Closing VPN Client", shadowOf(dialog).getTitle().toString());
        // The negative button only closes the dialog, while the positive one finishes the
        // activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(activity.isFinishing());
        click(R.id.btnExit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(activity.isFinishing());
    }
}
