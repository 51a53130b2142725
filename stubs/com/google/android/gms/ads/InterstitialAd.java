// Stand-in for the Google Mobile Ads (AdMob) InterstitialAd (play-services-ads is not served here):
// a load never fills, and the listener hears nothing, as without a network.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    // Nothing will ever load, so the listener is never called.
    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return false;
    }
}
