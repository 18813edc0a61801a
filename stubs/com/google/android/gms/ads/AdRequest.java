// Stand-in for the Google Mobile Ads SDK (AdMob), which no reachable registry serves: ad requests carry nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * This stub drops the device id; the real builder adds it to the request's test devices.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
