package com.google.android.gms.internal.ads;

import android.os.RemoteException;

/** Stand-in for AdMob's interstitial ad manager: remoteManager, the loaded ad's manager, stays null as no ad loads. */
public class InterstitialAdManager {
    public interface RemoteAdManager {
        boolean isReady() throws RemoteException;
    }

    public RemoteAdManager remoteManager;
}
