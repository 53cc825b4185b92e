package h.a.a.j;

import android.content.Context;
import android.util.Log;
import h.a.a.h_2;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for OpenVPN's ProfileManager: keeps profiles by UUID, in memory. f the instance, j adds,
 * k saves (a temporary one as d), l saves the list, m marks the connected profile disconnected.
 */
public class v {
    public static h_2 d;
    private static v instance;
    private static final Map<String, h_2> profiles = new ConcurrentHashMap<>();

    public static synchronized v f(Context context) {
        if (instance == null) {
            instance = new v();
        }
        return instance;
    }

    public void j(Context context, h_2 profile) {
        profiles.put(profile.j(), profile);
    }

    public static void k(Context context, h_2 profile, boolean updateVersion, boolean isTemporary) {
        if (isTemporary) {
            d = profile;
        } else {
            profiles.put(profile.j(), profile);
        }
    }

    public void l(Context context) {
        Log.i("ProfileManager", profiles.size() + " profiles kept");
    }

    public static void m(Context context) {
        z.j = null;
    }

    /** The profile with this UUID, the temporary one included. */
    public static h_2 get(String uuid) {
        return d != null && d.j().equals(uuid) ? d : uuid == null ? null : profiles.get(uuid);
    }
}
