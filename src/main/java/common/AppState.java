/*
 * Adds session flags to AppUtils and sets up its shared interstitial ad. init must run before
 * prepare, which marks interstitials enabled and starts loading one.
 */
package common;

import android.content.Context;

import com.appnext.ads.interstitial.Interstitial;
import com.priveno.calendarvault.Utility.AppUtils;

public class AppState extends AppUtils {
    public static boolean unlocked;
    public static boolean authenticated;
    public static boolean inVault;
    public static boolean pickerOpen;

    public static void init(Context context) {
        interstitialAd = new Interstitial(context);
    }

    public static void prepare() {
        interstitialEnabled = true;
        interstitialAd.loadAd();
    }
}
