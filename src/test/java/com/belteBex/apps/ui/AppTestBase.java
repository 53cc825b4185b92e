/*
 * Sets up every test against local ApiServer and GeoServer instances, points the app's endpoint
 * list at the API one, and binds a real OpenVPNService so the activity's bind succeeds. The
 * helpers drive the main looper by hand. start builds the activity after a chosen uptime, click
 * and idle run posted work, await polls for HTTP answers, and host plays the system's part for the
 * launcher and service. Tear-down drains late answers before it destroys the activity.
 */
package com.belteBex.apps.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.prefs.PreferenceUtils;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.OpenVPNService;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import standin.ApiServer;
import standin.GeoServer;

/** The host around each test: the stand-in servers, the endpoint setting, the VPN service's binder, Android's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so both servers are created once and shared by every test in the run; setUpHost
     * resets their state for each test.
     */
    static ApiServer api;
    static GeoServer geo;
    Application app;
    ActivityController<MainboardActivity> controller;
    MainboardActivity activity;
    OpenVPNService vpnService;

    @Before
    public void setUpHost() throws Exception {
        if (api == null) {
            api = new ApiServer();
        }
        if (geo == null) {
            geo = new GeoServer();
        }
        // Each test starts from a 200 answer and a fixed three-field row for the loopback address,
        // undoing anything an earlier test changed on the shared geo server.
        geo.status = 200;
        geo.table.put("127.0.0.1", new String[]{"United Arab Emirates", "du", "15802"});
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive each test's application, so the preferences field is cleared
        // before this test's endpoint list is written.
        PreferenceUtils.preferences = null;
        PreferenceUtils.setAllApiEndpoints("[\"" + api.url() + "\"]");
        // VpnStatus is static, so a state left by an earlier test is reset to not connected.
        VpnStatus.updateStateString("NOPROCESS", "No process running", ConnectionStatus.LEVEL_NOTCONNECTED);
        vpnService = Robolectric.setupService(OpenVPNService.class);
        // Makes a bind to OpenVPNService connect to this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                vpnService.onBind(null));
    }

    /** Lets the HTTP answers still under way land here, not in the next test. */
    @After
    public void tearDownHost() throws InterruptedException {
        // Thirty rounds of idling with a 10 ms sleep, about 300 ms in all, give background HTTP
        // calls time to post their callbacks.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Crouton's queue is static, so alerts still pending are dropped here.
        Crouton.cancelAllCroutons();
    }

    /** Opens the main board on a device that has been up for the given time. */
    MainboardActivity start(Duration uptime) {
        // Idling the paused main looper moves the clock first, so the activity is created on a
        // device that has been up that long.
        idle(uptime);
        controller = Robolectric.buildActivity(MainboardActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Opens the main board (up 2 s: under the 9 s reload on resume) and waits for the ISP answer. */
    MainboardActivity start() {
        start(Duration.ofSeconds(2));
        await(() -> activity.serverLoadingBar.getVisibility() != View.VISIBLE, "the geo answer");
        return activity;
    }

    /** Android's part: runs the VPN launcher, and the bound service's start, before any later message. */
    void host() {
        Intent intent;
        // Every started activity is drained first, and only LaunchVPN is created; the services are
        // handled after it.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (LaunchVPN.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildActivity(LaunchVPN.class, intent).create();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!"de.blinkt.openvpn.START_SERVICE".equals(intent.getAction())) { // Robolectric lists binds too
                vpnService.onStartCommand(intent, 0, 1);
            }
        }
    }

    void network(Integer type) {
        // Passing null means no active network; any other type is reported as a connected network
        // of that type.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // A zero idle runs what the click posted for now, but nothing scheduled for later.
        idle(Duration.ZERO);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Whether the screen shows a view with this text (a Crouton alert, say). */
    boolean shows(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Depth-first walk of the view tree that needs an exact text match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void idle(Duration time) {
        shadowOf(getMainLooper()).idleFor(time);
    }

    /** Idles the main looper, in a bounded loop, until the app's HTTP callbacks make done true. */
    static void await(BooleanSupplier done, String what) {
        // The deadline is fifteen seconds in nanoseconds; each round idles the looper and sleeps
        // 10 ms so HTTP threads can post, and the last assert names what was awaited.
        long end = System.nanoTime() + 15_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("waited in vain for " + what, done.getAsBoolean());
    }
}
