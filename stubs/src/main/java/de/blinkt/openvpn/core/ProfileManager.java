package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;
import de.blinkt.openvpn.VpnProfile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for OpenVPN's ProfileManager: keeps profiles by UUID, in memory. saveProfile keeps a temporary one
 * as temporaryProfile; setConnectedVpnProfileDisconnected forgets the connected profile.
 */
public class ProfileManager {
    public static VpnProfile temporaryProfile;
    private static ProfileManager instance;
    private static final Map<String, VpnProfile> profiles = new ConcurrentHashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public void addProfile(Context context, VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public static void saveProfile(Context context, VpnProfile profile, boolean updateVersion, boolean isTemporary) {
        if (isTemporary) {
            temporaryProfile = profile;
        } else {
            profiles.put(profile.getUUIDString(), profile);
        }
    }

    public void saveProfileList(Context context) {
        // Writes nothing, so profiles live only in this process's map, while ics-openvpn saves
        // them to the app's storage.
        Log.i("ProfileManager", profiles.size() + " profiles kept");
    }

    public static void setConnectedVpnProfileDisconnected(Context context) {
        VpnStatus.lastConnectedVpn = null;
    }

    /** The profile with this UUID, the temporary one included. */
    public static VpnProfile get(String uuid) {
        return temporaryProfile != null && temporaryProfile.getUUIDString().equals(uuid) ? temporaryProfile
                : uuid == null ? null : profiles.get(uuid);
    }
}
