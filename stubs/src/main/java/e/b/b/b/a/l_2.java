package e.b.b.b.a;

import android.content.Context;
import android.util.Log;
import e.b.b.b.f.a.un2;

/**
 * Stand-in for AdMob's InterstitialAd (an ad service, not rebuilt): no ad is ever fetched, so none loads.
 * b sets the ad unit, a loads, d shows, field a is its ad manager.
 */
public class l_2 {
    public final un2 a = new un2();
    private String adUnitId;

    public l_2(Context context) {
    }

    public void b(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(e_2 request) {
        Log.i("Ads", "no ad service here: " + adUnitId + " stays unloaded");
    }

    public void d() {
        Log.i("Ads", "no ad loaded for " + adUnitId);
    }
}
