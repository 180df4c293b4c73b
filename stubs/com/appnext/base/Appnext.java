// Stand-in for the Appnext ad SDK's entry point: no ad network is reachable here, so init does nothing.
package com.appnext.base;

import android.content.Context;

public class Appnext {
    public static void init(Context context) {
    }
}
