/*
 * Receives banner ad lifecycle events, from loading and errors through clicks, display, closing
 * and refreshes, and also takes a Banner.BannerListener through a setter.
 */
package ads.banner;

/***
 * @Description : 广告回调
 */
public interface AdCallback {

    void onAdLoaded();

    void setBannerListener(Banner.BannerListener listener);

    void onAdError(String error);

    void onAdClicked();

    void onAdLeftApplication(String target);

    void onAdClosed();

    void onAdExpanded();

    void onAdShown();

    void onAdImpression();

    void onAdRefreshed();
}
