/*
 * The Builder offers only build(), with none of AdMob's request options.
 */
package com.google.android.gms.ads;

/** Stand-in for AdMob's AdRequest and its Builder. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    private AdRequest() {
    }
}
