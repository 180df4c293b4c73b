// Stand-in for the Appnext banner listener: callers override onAdLoaded, which the stand-in
// BannerView never calls because no ad loads here.
package com.appnext.banners;

import com.appnext.core.AppnextAdCreativeType;

public class BannerListener {
    public void onAdLoaded(String placementId, AppnextAdCreativeType creativeType) {
    }
}
