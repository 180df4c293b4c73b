package com.priveno.calendarvault.Utility;

import android.content.Context;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;

import java.util.ArrayList;

public class AppUtils {
    // The vault folder that is open; files are hidden into it and listed from it
    public static String folderPath;
    // The decoy vault, opened with the fake passcode
    public static boolean useAltStorage;
    public static boolean settingsLocked;

    public static boolean interstitialEnabled;
    public static boolean interstitialShown;
    public static Interstitial interstitialAd;

    // Files shared or opened outside the vault without their ".lock" suffix until the screen closes
    public static ArrayList<String> sharedFilePaths;
    public static ArrayList<String> unlockedPaths;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
