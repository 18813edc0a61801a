// Stand-in for the WazzApps SDK, which no reachable registry serves: no ad service is reachable, so no ad is ever ready.
package org.wazzapps.sdk;

import android.app.Activity;

public class WazzAdvertising {
    public WazzAdvertising(Activity activity) {
    }

    public void loadAd(boolean preload) {
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd() {
    }
}
