package h.a.a.j;

import android.content.Intent;
import android.util.Log;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for OpenVPN's VpnStatus: keeps the state and byte-count listeners and the last state, which a new
 * state listener gets at once (NOPROCESS at first), and hands on what the VPN stand-in reports.
 * h is-active, j the last connected profile's UUID, c/z add/remove a state listener, a/x a byte-count listener, o logs.
 */
public class z {
    public interface d_2 {
        void w1(String state, String logmessage, int localizedResId, e_2 level, Intent intent);

        void G1(String uuid);
    }

    public interface a {
        void f0(long in, long out, long diffIn, long diffOut);
    }

    public static String j;
    private static final List<d_2> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<a> byteCountListeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "No process running";
    private static e_2 lastLevel = e_2.LEVEL_NOTCONNECTED;
    private static long lastIn;
    private static long lastOut;

    public static synchronized boolean h() {
        return lastLevel != e_2.LEVEL_NOTCONNECTED;
    }

    public static synchronized void c(d_2 listener) {
        stateListeners.add(listener);
        listener.w1(lastState, lastMessage, 0, lastLevel, null);
    }

    public static void z(d_2 listener) {
        stateListeners.remove(listener);
    }

    public static synchronized void a(a listener) {
        byteCountListeners.add(listener);
        listener.f0(lastIn, lastOut, 0, 0);
    }

    public static void x(a listener) {
        byteCountListeners.remove(listener);
    }

    public static void o(Exception e) {
        Log.e("OpenVPN", "error", e);
    }

    public static synchronized void updateStateString(String state, String message, e_2 level) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        for (d_2 listener : stateListeners) {
            listener.w1(state, message, 0, level, null);
        }
    }

    public static synchronized void setConnectedVPN(String uuid) {
        j = uuid;
        for (d_2 listener : stateListeners) {
            listener.G1(uuid);
        }
    }

    public static synchronized void updateByteCount(long in, long out) {
        long diffIn = in - lastIn;
        long diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (a listener : byteCountListeners) {
            listener.f0(in, out, diffIn, diffOut);
        }
    }
}
