// Stand-in for the AdColony SDK: an interstitial, which this stand-in never fills.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    public boolean isExpired() {
        return true;
    }

    public void show() {
    }
}
