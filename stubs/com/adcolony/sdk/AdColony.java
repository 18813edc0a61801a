// Stand-in for the AdColony SDK, which no reachable registry serves: no ad service is reachable, so every
// interstitial request is answered as not filled.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        listener.onRequestNotFilled(new AdColonyZone());
        return true;
    }
}
