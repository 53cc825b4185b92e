/*
 * Checks the server list reload, with each run judged by the toast that ends it. endpoints swaps
 * activity.apiUrls to reach failing and answering APIs. The ASN stored in preferences and the
 * network type together choose which server is selected after a reload, but only while the VPN is
 * down. The file also covers the reload on resume, the Firestore endpoint import and a pick from
 * the search dialog.
 */
package com.belteBex.apps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import app.prefs.PreferenceUtils;
import com.belteBex.v4vpn.R;
import com.google.firebase.firestore.FirebaseFirestore;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import vpn.client.app.dialog.ServerSearchDialog;

/** Reload the server list, load endpoints from Firestore, pick a server. */
public class ServersTest extends AppTestBase {
    /**
     * Compared exactly, with both spaces and the trailing space, so nothing may be appended to the
     * toast.
     */
    static final String RELOADED = "Successfully  reloaded : ";
    /**
     * Port 9 on loopback, used as an endpoint that is expected to fail.
     */
    static final String DEAD = "http://127.0.0.1:9/api/";

    /** Taps the fetch button past its debounce and waits for the toast that ends the reload. */
    String reload() {
        // Reset so that await waits for this reload's toast, not an earlier one.
        ShadowToast.reset();
        // 1100 ms of looper time moves past what the previous tap left of the debounce.
        idle(Duration.ofMillis(1100));
        click(R.id.btnServerFetch);
        await(() -> ShadowToast.getTextOfLatestToast() != null, "a reload toast");
        return ShadowToast.getTextOfLatestToast();
    }

    void endpoints(String... urls) throws Exception {
        activity.apiUrls = new org.json.JSONArray(List.of(urls));
    }

    @Test
    public void fetchButtonFillsTheListAndPicksByIsp() {
        start();
        network(ConnectivityManager.TYPE_WIFI);
        // ASN 15802 from setUpHost, on Wi-Fi, selects DU Wifi, which is stored as id 2.
        assertEquals(RELOADED, reload());
        assertEquals(6, activity.serverDatabase.getAllServers().size());
        assertEquals("DU Wifi", text(R.id.txtLabelName));
        assertEquals(2, PreferenceUtils.getCurrentSelectServerPosition());

        // Tapping again without waiting falls inside the debounce and only shows a toast.
        click(R.id.btnServerFetch);
        assertEquals("reload configuration.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoPickFollowsTheIspAndNetworkOnlyWhileTheVpnIsDown() {
        start();
        // Each row holds an ASN, a network type and the server name expected after the reload.
        String[][] cases = {{"15802", "mobile", "DU Mobile"}, {"5384", "wifi", "ETIS Wifi"}, {"5384", "mobile", "ETIS Mobile"}};
        for (String[] c : cases) {
            PreferenceUtils.getPreferences().edit().putString("belteBex_geo_asn_number", c[0]).apply();
            network(c[1].equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
            assertEquals(RELOADED, reload());
            assertEquals(c[2], text(R.id.txtLabelName));
        }
        // An ASN found in no row falls back to a server of group no_country_code.
        PreferenceUtils.getPreferences().edit().putString("belteBex_geo_asn_number", "3320").apply();
        assertEquals(RELOADED, reload());
        assertEquals("no_country_code", activity.serverDatabase.getServersById(String.valueOf(PreferenceUtils.getCurrentSelectServerPosition())).get(0).group);

        // Once connected, a reload keeps the manual selection 1.
        PreferenceUtils.setCurrentSelectServerPosition(1);
        VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
        assertEquals(RELOADED, reload());
        assertEquals(1, PreferenceUtils.getCurrentSelectServerPosition());
    }

    @Test
    public void reloadTellsWhatWentWrong() throws Exception {
        start();
        // The messages come in check order: no network, MAC missing, MAC empty, then every
        // endpoint failing.
        network(null);
        assertEquals("No Internet. please check your data or internet connection", reload());
        network(ConnectivityManager.TYPE_MOBILE);
        String mac = PreferenceUtils.getMacAddressNetWifi();
        PreferenceUtils.getPreferences().edit().remove("belteBex_mac_address_net_wifi").apply();
        assertEquals("MAC address is not define. please try again", reload());
        PreferenceUtils.getPreferences().edit().putString("belteBex_mac_address_net_wifi", "").apply();
        assertEquals("unable to servers: contact your services provider.", reload());
        // The saved MAC is put back so the reload can get as far as the endpoint checks.
        PreferenceUtils.getPreferences().edit().putString("belteBex_mac_address_net_wifi", mac).apply();

        endpoints(DEAD);
        assertEquals("Unable to Server API: Please Contact your services provider.", reload());
        // A reload where every endpoint fails leaves the database empty.
        assertTrue(activity.serverDatabase.getAllServers().isEmpty());

        // the first endpoint is down, the next answers
        endpoints(DEAD, api.url());
        assertEquals(RELOADED, reload());
        assertEquals(6, activity.serverDatabase.getAllServers().size());
    }

    @Test
    public void resumeAfterNineSecondsReloads() {
        // Ten seconds of uptime is past the nine-second mark, so the resume reloads without a tap.
        start(Duration.ofSeconds(10));
        await(() -> activity.serverDatabase.getAllServers().size() == 6, "the reload on resume");
    }

    @Test
    public void longPressStoresTheFirestoreEndpoints() {
        // Stored before start, so the long press reads this document.
        FirebaseFirestore.getInstance().collection("serversEndpoint").document("platinum")
                .set(Map.of("endpoint", List.of("http://a.example/api/", "http://b.example/api/")));
        start();
        activity.findViewById(R.id.btnServerFetch).performLongClick();
        idle(Duration.ZERO);
        // The endpoints are saved as a JSON array string, in list order.
        assertEquals("[\"http://a.example/api/\",\"http://b.example/api/\"]", PreferenceUtils.getAllApiEndpoints());
        assertEquals("Successfully  collection stored. :)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverRowOpensTheSearchAndAFilteredPickKeepsItsServer() {
        start();
        assertEquals(RELOADED, reload());
        click(R.id.selectedSererChose);
        // The picker opens through posted work, and 100 ms of looper time runs it.
        idle(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ServerSearchDialog);
        // The content's first child is the dialog's layout; the search box is its child 0 and the
        // list its child 1, in the order ServerSearchDialog adds them.
        EditText search = (EditText) ((LinearLayout) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ListView list = (ListView) ((LinearLayout) search.getParent()).getChildAt(1);
        // The hint carries the count of all six servers.
        assertEquals("What are you looking for...? (6)", search.getHint().toString());
        // Upper-case text still matches both Wi-Fi servers, because matching is done in lower
        // case.
        search.setText("WIFI");
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("ETIS Wifi", text(R.id.txtLabelName));
        assertEquals("United Arab Emirates", text(R.id.txtCountryName));
        assertNotNull(((ImageView) activity.findViewById(R.id.flagCurrentServer)).getDrawable());
        // Row 1 of the filtered list maps back to server id 4, not to position 1, and the pick
        // also closes the dialog.
        assertEquals(4, PreferenceUtils.getCurrentSelectServerPosition());
        assertFalse(dialog.isShowing());
    }
}
