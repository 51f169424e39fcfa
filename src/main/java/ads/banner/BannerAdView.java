/*
 * Abstract FrameLayout base for banner ad views that checks its settings against fixed accepted
 * values and builds the banner's enter and exit animations. The three setters each compare their
 * input with strings rebuilt by decode, then store either the input or a default, logging through
 * AppLog. createAnimation reads the stored bannerAnimation, so it yields nothing until
 * setBannerAnimation has run. Loading, response handling, refresh, sizing and teardown are left to
 * subclasses through the abstract methods, and a protected field holds an AdCallback for them.
 */
package ads.banner;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import org.json.JSONObject;

abstract class BannerAdView extends FrameLayout {

    private static final byte[] lookupTable = new byte[] {(byte) 0, (byte) -67, (byte) -98, (byte) -99, (byte) 1, (byte) -2, (byte) 0, (byte) 15, (byte) -19, (byte) 4, (byte) 9, (byte) 6, (byte) -5, (byte) 9, (byte) -14, (byte) 8, (byte) 1, (byte) -5, (byte) 8, (byte) -4, (byte) 12, (byte) -6, (byte) 2, (byte) 1, (byte) -2, (byte) -10, (byte) -37, (byte) -8, (byte) 21, (byte) -11, (byte) 3, (byte) 5, (byte) 68, (byte) -65, (byte) -13, (byte) 5, (byte) -4, (byte) 12, (byte) -19, (byte) 11, (byte) -6, (byte) 1, (byte) 78, (byte) -84, (byte) -5, (byte) 9, (byte) 11, (byte) 43, (byte) 26, (byte) -5, (byte) -6, (byte) 15, (byte) -13, (byte) -1, (byte) -1, (byte) 11, (byte) -11, (byte) 11, (byte) 8, (byte) -11, (byte) 5, (byte) -1, (byte) 17, (byte) -5, (byte) -11, (byte) -8, (byte) 9, (byte) -5, (byte) 2, (byte) 3, (byte) -5, (byte) 9, (byte) 8, (byte) 1, (byte) -5, (byte) -12, (byte) 8, (byte) 14, (byte) -19, (byte) 13, (byte) 2, (byte) -17, (byte) 19, (byte) -13, (byte) 7, (byte) -5, (byte) 7, (byte) 5, (byte) -3, (byte) -1, (byte) -18, (byte) -15, (byte) 0, (byte) 11, (byte) -5, (byte) 7, (byte) 71, (byte) -66, (byte) 1, (byte) -13, (byte) 0, (byte) 9, (byte) -13, (byte) 82, (byte) -84, (byte) -5, (byte) 9, (byte) 11, (byte) 43, (byte) 26, (byte) 7, (byte) -1, (byte) -14, (byte) 21, (byte) -21, (byte) 5, (byte) 16, (byte) -19, (byte) 9, (byte) 2, (byte) -1, (byte) -12, (byte) -5, (byte) 13, (byte) -15, (byte) 0, (byte) 15, (byte) -3, (byte) -37, (byte) -8, (byte) 21, (byte) -11, (byte) 3, (byte) 5, (byte) 68, (byte) -80, (byte) 4, (byte) 11, (byte) -2, (byte) -2, (byte) -8, (byte) 8, (byte) -9, (byte) -6, (byte) 84, (byte) -84, (byte) -5, (byte) 9, (byte) 11, (byte) 69, (byte) -70, (byte) -9, (byte) -3, (byte) 82, (byte) -82, (byte) 9, (byte) 6, (byte) -5, (byte) 72, (byte) -77, (byte) 8, (byte) 1, (byte) -5, (byte) 8, (byte) 39, (byte) 26, (byte) 1, (byte) -20, (byte) -37, (byte) -8, (byte) 21, (byte) -11, (byte) 3, (byte) 5, (byte) 68, (byte) -66, (byte) 1, (byte) -13, (byte) 0, (byte) 9, (byte) -13, (byte) 82, (byte) -84, (byte) -5, (byte) 9, (byte) 11, (byte) 43, (byte) 26};
    private static int keyBase = 186;

    // Rebuilds an obfuscated string from the differences stored in the lookup table.
    private static String decode(int start, int offset, int length) {
        // The first byte is 116 minus start, and each later byte is the previous one minus the
        // next table entry, so the table holds successive differences rather than characters.
        int value = 116 - start;
        // Because position is incremented before each read, the first entry read is table[offset +
        // 5].
        int position = offset + 4;
        byte[] table = lookupTable;
        // The result always has length + 3 bytes; for example, length 1 gives a 4-byte array
        // filled at indices 0 to 3, reading table entries offset + 5 through offset + 7.
        int size = length + 3;
        byte[] chars = new byte[size];
        int last = size - 1;
        int index;
        if (table == null) {
            index = 0;
            value = last + -position;
        } else {
            index = 0;
        }
        while (true) {
            // The cast keeps only the low 8 bits, so the int running value may leave byte range
            // without changing what is stored.
            chars[index] = (byte) value;
            if (index == last) {
                // String(byte[], int) with a high byte of 0 maps each byte to the char with the
                // same low 8 bits, and intern returns the canonical instance, so equal arguments
                // give the identical string.
                return new String(chars, 0).intern();
            }
            position++;
            index++;
            value += -table[position];
        }
    }

    /**
     * setBannerType stores here either one of its three accepted values or the first of them as a
     * default.
     */
    protected String bannerType;
    /**
     * setPlacementType stores here either one of its two accepted values or the first of them as a
     * default.
     */
    protected String placementType;
    protected boolean failed;
    protected boolean loading;
    protected AdCallback callback;
    /**
     * Read by createAnimation; while null, createAnimation returns null.
     */
    protected String bannerAnimation;

    protected abstract void handleResponse(JSONObject response, String source);

    protected abstract void getAd();

    protected abstract void onAdFailed();

    protected abstract void refresh();

    protected abstract void destroy();

    protected abstract int getAdWidth();

    protected abstract int getAdHeight();

    protected abstract void loadBanner(String content, int width, int height);

    public void setBannerAnimation(String bannerAnimation) {
        // Three values are accepted by exact match, the ones that createAnimation knows. Null or any
        // other value falls back to the first value, with a warning.
        if (bannerAnimation == null || !bannerAnimation.equals(decode(lookupTable[77], lookupTable[103], lookupTable[4])) && !bannerAnimation.equals(decode(lookupTable[15], lookupTable[15] | 0x61, -lookupTable[25])) && !bannerAnimation.equals(decode(lookupTable[0], lookupTable[0] | 0x37, lookupTable[31]))) {
            // The warning carries the rejected value, and the default stored next means the field
            // is never null after this call.
            AppLog.warn(decode(lookupTable[47], lookupTable[28], lookupTable[28]) + bannerAnimation);
            this.bannerAnimation = decode(lookupTable[77], lookupTable[103], lookupTable[4]);
        } else {
            this.bannerAnimation = bannerAnimation;
        }

    }

    /**
     * The null check must come first, because calling equals on a null reference would throw.
     */
    public void setPlacementType(String placementType) {
        if (placementType != null && placementType.equals(decode(lookupTable[39], 62, lookupTable[30]))) {
            this.placementType = placementType;
        } else if (placementType != null && placementType.equals(decode(lookupTable[39], lookupTable[39] << 2, lookupTable[10]))) {
            this.placementType = placementType;
        } else {
            // Any other value, null included, is logged as a warning and replaced by the first
            // accepted value, so placementType is never null after this call.
            AppLog.warn(decode(lookupTable[47], lookupTable[47] | 0x50, 36) + placementType);
            this.placementType = decode(lookupTable[39], 62, lookupTable[30]);
        }

    }

    public void setBannerType(String bannerType) {
        // Three values are accepted by exact match, and an accepted one is logged at info level
        // with the value appended.
        if (bannerType != null && (bannerType.equals(decode(lookupTable[39], 117, lookupTable[9])) || bannerType.equals(decode(lookupTable[84], -lookupTable[1], lookupTable[79])) || bannerType.equals(decode(lookupTable[22], lookupTable[31], lookupTable[84])))) {
            AppLog.info(decode(33, lookupTable[144] + 1, -lookupTable[90]) + bannerType);
            this.bannerType = bannerType;
        } else {
            // Null or unmatched input logs a warning and falls back to the first of the three
            // values.
            AppLog.warn(decode(lookupTable[47], 163, -lookupTable[90]) + bannerType);
            this.bannerType = decode(lookupTable[39], 117, lookupTable[9]);
        }

    }

    protected BannerAdView(Context context) {
        super(context);
    }

    /**
     * When in is true, the animations take the banner out of view; when false, they bring it in.
     * The result is null when bannerAnimation is null or matches none of the three values, so a
     * caller may get no animation.
     */
    protected Animation createAnimation(boolean in) {
        Animation objAnim = null;
        if (in) {
            if (this.bannerAnimation != null && this.bannerAnimation.equals(decode(lookupTable[77], lookupTable[103], lookupTable[4]))) {
                // Fades from opaque to transparent over 700 ms, shorter than the 1200 ms fade-in
                // below.
                objAnim = new AlphaAnimation(1.0F, 0.0F);
                objAnim.setDuration(700L);
            } else if (this.bannerAnimation != null && this.bannerAnimation.equals(decode(lookupTable[15], lookupTable[15] | 0x61, -lookupTable[25]))) {
                // Moves right by one full parent width.
                objAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F,
                        Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
                objAnim.setDuration(900L);
                objAnim.setInterpolator(new AccelerateInterpolator());
            } else if (this.bannerAnimation != null && this.bannerAnimation.equals(decode(lookupTable[0], lookupTable[0] | 0x37, lookupTable[31]))) {
                // Slides from its place down by one full parent height, speeding up over 900 ms.
                objAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                        Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F);
                objAnim.setDuration(900L);
                objAnim.setInterpolator(new AccelerateInterpolator());
            }
        } else if (this.bannerAnimation != null && this.bannerAnimation.equals(decode(lookupTable[77], lookupTable[103], lookupTable[4]))) {
            // Fades from transparent to opaque over 1200 ms.
            objAnim = new AlphaAnimation(0.0F, 1.0F);
            objAnim.setDuration(1200L);
        } else if (this.bannerAnimation != null && this.bannerAnimation.equals(decode(lookupTable[15], lookupTable[15] | 0x61, -lookupTable[25]))) {
            // Starts one parent width to the left and slides right into its resting place.
            objAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                    Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
            objAnim.setDuration(900L);
            objAnim.setInterpolator(new AccelerateInterpolator());
        } else if (this.bannerAnimation != null && this.bannerAnimation.equals(decode(lookupTable[0], lookupTable[0] | 0x37, lookupTable[31]))) {
            // Starts one parent height above and slides down into place.
            objAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                    Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
            objAnim.setDuration(900L);
            objAnim.setInterpolator(new AccelerateInterpolator());
        }

        // Stays null when no branch above matched.
        return objAnim;
    }

    /**
     * Package-private callback with a single parameterless method, onReady.
     */
    interface ReadyListener {
        void onReady();
    }
}
