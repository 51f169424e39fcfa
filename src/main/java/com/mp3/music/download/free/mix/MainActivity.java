/*
 * Hosts the app's fragments in R.id.container and owns the two interstitial ads that fragments
 * show through it. onCreate starts loading both ads and adds SearchFragment only on a first start,
 * because after recreation the fragment manager restores the fragment that was shown. The menu
 * opens the downloads list on the back stack, shares the app, or flips PagedSearchSetting.
 * showInterstitialAds picks whichever ad is loaded, and the dismiss and close callbacks load a
 * fresh one so it can be shown again.
 */
package com.mp3.music.download.free.mix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;

/**
 * The start: shows SearchFragment, opens the downloads list and sharing from its menu, switches
 * the paged backend and shows the interstitial ads that the adapters ask for.
 */
public class MainActivity extends AppCompatActivity {
    private InterstitialAd facebookAd;
    private com.google.android.gms.ads.InterstitialAd adMobAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        facebookAd = new InterstitialAd(this);
        facebookAd.loadAd();
        adMobAd = new com.google.android.gms.ads.InterstitialAd(this);
        adMobAd.loadAd();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SearchFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The check mark is read from the static setting each time the menu is built, so it stays
        // correct after recreation.
        menu.findItem(R.id.paged_search).setChecked(PagedSearchSetting.getChecked());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.downloads:
                // The back stack entry lets Back return to the search screen.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new DownloadListFragment())
                        .addToBackStack(null)
                        .commit();
                return true;
            case R.id.share:
                AppSharer.shareApp(this);
                return true;
            case R.id.paged_search:
                // The item is toggled first and its new state is then stored, so the setting
                // always mirrors the check mark.
                item.setChecked(!item.isChecked());
                PagedSearchSetting.setChecked(item.isChecked());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows whichever interstitial is loaded, the Facebook one first.
     */
    public void showInterstitialAds(InterstitialAdListener facebookListener, AdListener adMobListener) {
        // When neither ad is loaded, nothing is shown and neither listener is attached.
        if (facebookAd.isAdLoaded()) {
            facebookAd.setAdListener(facebookListener);
            facebookAd.show();
        } else if (adMobAd.isLoaded()) {
            adMobAd.setAdListener(adMobListener);
            adMobAd.show();
        }
    }

    /**
     * Loading again after dismissal makes the Facebook ad available for the next request;
     * MainActivityTest expects a second showing after this.
     */
    public void onFacebookAdDismissed() {
        facebookAd.loadAd();
    }

    public void onAdMobAdClosed() {
        adMobAd.loadAd();
    }
}
