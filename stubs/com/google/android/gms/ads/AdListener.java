// Stand-in for the Google Mobile Ads SDK (AdMob): the listener that GAdv overrides; no ad service calls it here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
