/*
 * Robolectric tests for Banner's setters and its fallback animation; Log output lands in
 * ShadowLog, where the tests read it. Each rejected value must log one warning under AppLog's tag
 * and leave a non-null default in place.
 */
package ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Counts WARN entries under that tag since the test began. Counts are cumulative, so each
     * later assertion adds to the earlier ones.
     */
    private static int warnings() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BannerAd")) {
            count += item.type == Log.WARN ? 1 : 0;
        }
        return count;
    }

    @Test
    public void valuesThatAreNotAcceptedFallBackToTheFirstWithAWarning() {
        Banner banner = new Banner(RuntimeEnvironment.getApplication(), null);
        // Null is the first rejected value for each setter, so these three calls give the first
        // three warnings.
        banner.setBannerType(null);
        banner.setPlacementType(null);
        banner.setBannerAnimation(null);
        assertEquals(3, warnings());
        // The fallbacks are read from package-visible fields, so the test must stay in package
        // ads.banner.
        String type = banner.bannerType;
        String placement = banner.placementType;
        String animation = banner.bannerAnimation;
        assertNotNull(type);
        assertNotNull(placement);
        assertNotNull(animation);

        banner.setBannerType("interstitial");
        banner.setPlacementType("nowhere");
        banner.setBannerAnimation("spin");
        // Three more rejected values bring the count to six, and none of them replaces a fallback.
        assertEquals(6, warnings());
        assertEquals(type, banner.bannerType);
        assertEquals(placement, banner.placementType);
        assertEquals(animation, banner.bannerAnimation);

        // the example's type is not accepted; its placement and animation are, and are kept
        Banner example = BannerExample.create(RuntimeEnvironment.getApplication(), placement, animation);
        // Only the example's type is rejected, so the count moves from 6 to 7.
        assertEquals(7, warnings());
        assertEquals(type, example.bannerType);
        assertEquals(placement, example.placementType);
        assertEquals(animation, example.bannerAnimation);
    }

    @Test
    public void theFallbackAnimationFadesOutAndIn() {
        Banner banner = new Banner(RuntimeEnvironment.getApplication(), null);
        banner.setBannerAnimation(null);

        // The flag picks between two alpha animations of different lengths: true gives 700 ms,
        // false gives 1200 ms.
        Animation in = banner.createAnimation(true);
        Animation out = banner.createAnimation(false);
        assertTrue(in instanceof AlphaAnimation);
        assertEquals(700L, in.getDuration());
        assertTrue(out instanceof AlphaAnimation);
        assertEquals(1200L, out.getDuration());
    }
}
