/*
 * Stand-in for an ad SDK's interstitial ad, under the name that the app calls. No ad network is
 * reached here, so an ad is never loaded and nothing is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public String adUnitId;
    public AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Never succeeds without an ad network.
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // Shows the loaded ad: there is none.
    public void show() {
    }
}
