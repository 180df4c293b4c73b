// Stand-in for the Appnext interstitial ad: no ad network is reachable here, so loadAd never
// loads one, isAdLoaded stays false and show has nothing to show.
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {
    public Interstitial(Context context) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
