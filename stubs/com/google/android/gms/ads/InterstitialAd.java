// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): loading marks the
// ad loaded, showing it logs that it was shown and reports that it was closed to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Real AdMob calls onAdClosed when the user closes the ad; here it fires at once.
     */
    public void show() {
        loaded = false;
        Log.i("AdMob", "interstitial shown");
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
