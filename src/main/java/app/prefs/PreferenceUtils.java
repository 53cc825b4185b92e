/*
 * Static helpers that read and write app settings under fixed keys in the default
 * SharedPreferences, plus argument, state, null and thread checks that throw when a condition
 * fails. Every getter and setter goes through getPreferences, which builds the preferences object
 * once from the App context and caches it in a shared static field. Setters use apply(), so a
 * later getter sees the new value at once while the disk write finishes in the background. The
 * check methods return the value on success, so they can be used inline.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.belteBex.apps.App;

import org.checkerframework.checker.nullness.qual.EnsuresNonNull;

public final class PreferenceUtils {
    
    /**
     * Filled lazily by getPreferences; other methods reach it only through that method, so it is
     * never read while still null.
     */
    public static SharedPreferences preferences;
    
    
    /**
     * Looper.myLooper() is null on a thread without a looper, so that thread fails this check too.
     */
    public static void checkOnMainThread(String errorMessage) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }
    
    public static void checkNotOnMainThread(String errorMessage) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }
    
    public static String getUserUsername() {
        return getPreferences().getString("belteBex_user_username", null);
    }
    
    public static String getUserPinNumber() {
        return getPreferences().getString("belteBex_user_pin_number", null);
    }
    
    /**
     * Returns false until a value is stored.
     */
    public static boolean getUserDurationCheck() {
        return getPreferences().getBoolean("belteBex_user_duration_check", false);
    }
    
    public static void setUserDurationCheck(boolean value) {
        getPreferences().edit().putBoolean("belteBex_user_duration_check", value).apply();
    }
    
    public static long getVpnConnectTimeStart() {
        return getPreferences().getLong("belteBex_vpn_connect_time_start", 0L);
    }
    
    public static long getOnceADay() {
        return getPreferences().getLong("belteBex_ONCE_A_DAY", 0L);
    }
    
    public static void setOnceADay(long value) {
        getPreferences().edit().putLong("belteBex_ONCE_A_DAY", value).apply();
    }
    
    /**
     * Unlike the other flags, this defaults to true, so the check counts as enabled until it is
     * set to false.
     */
    public static boolean getSpeedTestCheck() {
        return getPreferences().getBoolean("belteBex_speed_test_check", true);
    }
    
    public static int getCurrentSelectServerPosition() {
        // Returns -1 when no position has been stored, so callers must handle that before indexing
        // a list.
        return getPreferences().getInt("belteBex_current_select_server_position", -1);
    }
    
    public static void setCurrentSelectServerPosition(int value) {
        getPreferences().edit().putInt("belteBex_current_select_server_position", value).apply();
    }
    
    /**
     * The value is a JSON array of base URLs kept as one string; callers parse it themselves, and
     * setAllApiEndpoints replaces the whole list.
     */
    public static String getAllApiEndpoints() {
        return getPreferences().getString(
                "belteBex_all_api_endpoint",
                "[\"http://vpn-service.example/api/\",\"http://mirror1.example/api/\",\"http://mirror2.example/api/\",\"http://mirror3.example/api/\",\"http://mirror4.example/api/\",\"http://mirror5.example/api/\",\"http://mirror6.example/api/\",\"http://mirror7.example/api/\",\"http://mirror8.example/api/\",\"http://mirror9.example/api/\",\"http://mirror10.example/api/\"]");
    }
    
    
    public static void setOnResumeLastCountTime(long value) {
        getPreferences().edit().putLong("belteBex_on_resume_last_count_time", value).apply();
    }
    

    
    public static void setSpeedTestCheck(boolean value) {
        getPreferences().edit().putBoolean("belteBex_speed_test_check", value).apply();
    }
    
    public static void setAllApiEndpoints(String value) {
        getPreferences().edit().putString("belteBex_all_api_endpoint", value).apply();
    }
    
    
    public static void checkArgument(boolean value) {
        if (!value) {
            throw new IllegalArgumentException();
        }
    }
    
    public static void checkArgument(boolean value, Object message) {
        if (!value) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
    
    /**
     * Compares the current thread's looper with the handler's; a thread with no looper gets "null
     * current looper" in the message, e.g. "Must be called on main thread, but got null current
     * looper."
     */
    public static void checkLooperThread(Handler handler) {
        Looper threadLooper = Looper.myLooper();
        if (threadLooper != handler.getLooper()) {
            String currentLooperThreadName = threadLooper != null ? threadLooper.getThread().getName() : "null current looper";
            throw new IllegalStateException("Must be called on " + handler.getLooper().getThread().getName() + " thread, but got " + currentLooperThreadName + '.');
        }
    }
    
    /**
     * TextUtils.isEmpty treats both null and "" as empty, but a string of spaces passes.
     */
    public static String checkNotEmpty(String string) {
        if (!TextUtils.isEmpty(string)) {
            return string;
        } else {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }
    
    public static String checkNotEmpty(String string, Object message) {
        if (!TextUtils.isEmpty(string)) {
            return string;
        } else {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
    
    /**
     * The annotation lets the nullness checker treat the argument as non-null after this returns.
     */
    @EnsuresNonNull("#1")
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        } else {
            return reference;
        }
    }
    
    @EnsuresNonNull("#1")
    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        } else {
            return reference;
        }
    }
    
    public static void checkState(boolean value) {
        if (!value) {
            throw new IllegalStateException();
        }
    }
    
    public static void checkState(boolean value, Object message) {
        if (!value) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
    
    /**
     * Synchronized so that two threads calling at once cannot each create and store their own
     * instance.
     */
    public static synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        }
        return preferences;
    }
    
    
    /**
     * Returns null when nothing has been stored, so callers must check before use.
     */
    public static String getGeoAsnNumber() {
        return getPreferences().getString(
                "belteBex_geo_asn_number",
                null);
    }
    
    
    public static String getMacAddressNetWifi() {
        return getPreferences().getString("belteBex_mac_address_net_wifi",
                null);
    }
    
    
    
}
