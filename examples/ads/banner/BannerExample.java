/*
 * Builds and returns a Banner, setting its type, placement and animation in that order before
 * calling getAd.
 */
package ads.banner;

import android.content.Context;

/**
 * Example: a Banner with a type, a placement and an animation. "interstitial" is no banner type,
 * so the banner keeps its first type and logs a warning; the placement and the animation are the
 * caller's, kept where they are accepted.
 */
public class BannerExample {

    public static Banner create(Context context, String placement, String animation) {
        Banner banner = new Banner(context, null);
        // BannerTest counts warnings: with an accepted placement and animation, only this call
        // adds one.
        banner.setBannerType("interstitial");
        banner.setPlacementType(placement);
        banner.setBannerAnimation(animation);
        banner.getAd();
        return banner;
    }
}
