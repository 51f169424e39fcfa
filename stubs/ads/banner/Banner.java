// Stand-in for the ad network's banner (fetching and rendering ads is the network's part and is
// not rebuilt here): it fetches nothing, so every request reports that no ad came.
package ads.banner;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.TextView;

import org.json.JSONObject;

public class Banner extends BannerAdView {

    public interface BannerListener {
    }

    public Banner(Context context, AdCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void handleResponse(JSONObject response, String source) {
        onAdFailed();
    }

    @Override
    protected void getAd() {
        loading = true;
        onAdFailed();
    }

    @Override
    protected void onAdFailed() {
        loading = false;
        failed = true;
        if (callback != null) {
            callback.onAdError("no ad");
        }
    }

    @Override
    protected void refresh() {
        getAd();
    }

    @Override
    protected void destroy() {
        start(createAnimation(true));
        removeAllViews();
    }

    @Override
    protected int getAdWidth() {
        return 320;
    }

    @Override
    protected int getAdHeight() {
        return 50;
    }

    @Override
    protected void loadBanner(String content, int width, int height) {
        TextView view = new TextView(getContext());
        view.setText(content);
        removeAllViews();
        addView(view, new LayoutParams(width, height));
        start(createAnimation(false));
    }

    private void start(Animation animation) {
        if (animation != null) {
            startAnimation(animation);
        }
    }
}
