// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): loading
// marks the ad loaded, showing it logs that it was shown and reports its dismissal to the listener.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * The real SDK shows a full-screen ad; this stub dismisses at once and never calls
     * onInterstitialDisplayed.
     */
    public void show() {
        loaded = false;
        Log.i("FacebookAds", "interstitial shown");
        if (listener != null) {
            listener.onInterstitialDismissed(this);
        }
    }
}
