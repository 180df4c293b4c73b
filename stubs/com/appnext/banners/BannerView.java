// Stand-in for the Appnext banner view: an empty view for layouts. No ad network is reachable
// here, so no banner ever loads and the listener is never told of one.
package com.appnext.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    BannerListener bannerListener;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(BannerAdRequest request) {
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }
}
