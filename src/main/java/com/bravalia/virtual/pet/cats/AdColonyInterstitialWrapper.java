/*
 * Keeps one AdColony interstitial ready for an activity. onCreate configures the SDK, builds the
 * shared listener and sends the first request. The listener then stores each filled ad, retries 3
 * s after a no-fill, and asks for a replacement when an ad opens or is expiring. onResume requests
 * again when nothing usable is held, isLoaded reports whether the held ad can still be shown, and
 * show plays it, which needs isLoaded to have returned true. onCreate must run before onResume or
 * any retry, since both send the listener it creates.
 */
package com.bravalia.virtual.pet.cats;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

public class AdColonyInterstitialWrapper {
    private final String TAG = "AdColony";

    private final String ADCOLONY_APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ADCOLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";

    //AdColony
    private AdColonyInterstitial adColonyInterstitial;
    private AdColonyInterstitialListener adColonyInterstitialListener;

    private Activity mActivity = null;

    private boolean mFirstTime = true;

    /**
     * The Handler binds to the Looper of the thread that builds the wrapper, so delayed retries
     * run on that thread.
     */
    private Handler adcolonyReRequestHdl = new Handler();
    /**
     * Posted only after a no-fill, and removed when a request fills or an ad opens or expires.
     */
    private Runnable adcolonyReRequestRunnable = new Runnable() {
        @Override
        public void run() {
            AdColony.requestInterstitial(ADCOLONY_ZONE_ID, adColonyInterstitialListener);
        }
    };

    public void onCreate(Activity activity) {
        mActivity = activity;
        mFirstTime = true;

        AdColony.configure(mActivity, ADCOLONY_APP_ID, ADCOLONY_ZONE_ID);

        adColonyInterstitialListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);
                adColonyInterstitial = ad;
                Log.d(TAG, "onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.d(TAG, "AdColony interstitial failed to load");
                adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);
                // Removing first keeps at most one retry queued: two no-fills within 3 s leave a
                // single retry, 3000 ms after the second.
                adcolonyReRequestHdl.postDelayed(adcolonyReRequestRunnable, 3 * 1000);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d(TAG, "onOpened");

                adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);
                // Asks for the next ad as soon as this one opens, so another may be ready for the
                // following show.
                AdColony.requestInterstitial(ADCOLONY_ZONE_ID, adColonyInterstitialListener);
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {

                // Here this is the same object as adColonyInterstitialListener, so the request
                // matches the others.
                AdColony.requestInterstitial(ADCOLONY_ZONE_ID, this);
                adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);
                Log.d(TAG, "onExpiring");
            }
        };

        AdColony.requestInterstitial(ADCOLONY_ZONE_ID, adColonyInterstitialListener);
    }

    public AdColonyInterstitialWrapper() {

    }

    public void onResume() {
        // Covers both cases: no ad was ever filled, or the held one has expired.
        if (adColonyInterstitial == null || adColonyInterstitial.isExpired()) {
            AdColony.requestInterstitial(ADCOLONY_ZONE_ID, adColonyInterstitialListener);
        }
    }

    public boolean isLoaded(){
        return adColonyInterstitial != null && !adColonyInterstitial.isExpired();
    }

    public void show() {
        mFirstTime = false;
        adColonyInterstitial.show();
    }
}
