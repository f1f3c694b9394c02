// Stand-in for AdMob's InterstitialAd (play-services-ads, not served here): loading marks it ready
// and show() only logs that it was shown. No ad is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
        // Ready at once; AdMob's load is asynchronous.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Log.i("InterstitialAd", "interstitial shown");
    }
}
