package e.b.b.b.c.r;

import android.util.Log;

/** Stand-in for AdMob's error log. */
public class d_2 {
    public static void j2(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
