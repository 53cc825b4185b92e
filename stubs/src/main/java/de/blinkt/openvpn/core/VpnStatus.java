package de.blinkt.openvpn.core;

import android.content.Intent;
import android.util.Log;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for OpenVPN's VpnStatus: keeps the state and byte-count listeners and the last state, which a new
 * state listener gets at once (NOPROCESS at first), and hands on what the VPN stand-in reports.
 */
public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public static String lastConnectedVpn;
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "No process running";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn;
    private static long lastOut;

    public static synchronized boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static synchronized void addStateListener(StateListener listener) {
        stateListeners.add(listener);
        listener.updateState(lastState, lastMessage, 0, lastLevel, null);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static synchronized void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
        listener.updateByteCount(lastIn, lastOut, 0, 0);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static void logException(Exception e) {
        Log.e("OpenVPN", "error", e);
    }

    public static synchronized void updateStateString(String state, String message, ConnectionStatus level) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        for (StateListener listener : stateListeners) {
            // Listeners always get 0 as localizedResId and a null intent, while ics-openvpn maps
            // the state name to a string resource.
            listener.updateState(state, message, 0, level, null);
        }
    }

    public static synchronized void setConnectedVPN(String uuid) {
        lastConnectedVpn = uuid;
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    public static synchronized void updateByteCount(long in, long out) {
        long diffIn = in - lastIn;
        long diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }
}
