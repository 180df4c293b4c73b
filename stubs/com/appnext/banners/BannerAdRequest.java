// Stand-in for the Appnext banner request: it carries nothing, as no ad network is reachable here.
package com.appnext.banners;

public class BannerAdRequest {
}
