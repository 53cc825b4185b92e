package com.google.android.gms.internal.ads;

import android.util.Log;

/** Stand-in for AdMob's error log. */
public class AdLog {
    public static void error(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
