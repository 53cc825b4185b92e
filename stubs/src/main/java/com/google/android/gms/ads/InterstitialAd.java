package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import com.google.android.gms.internal.ads.InterstitialAdManager;

/**
 * Stand-in for AdMob's InterstitialAd (an ad service, not rebuilt): no ad is ever fetched, so none loads.
 * Its manager tells whether an ad is loaded.
 */
public class InterstitialAd {
    public final InterstitialAdManager manager = new InterstitialAdManager();
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Only logs here: AdMob's loadAd fetches an ad, but this stub sends no request and loads
     * nothing.
     */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "no ad service here: " + adUnitId + " stays unloaded");
    }

    public void show() {
        Log.i("Ads", "no ad loaded for " + adUnitId);
    }
}
