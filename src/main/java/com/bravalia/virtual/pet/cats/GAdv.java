/*
 * Hides the start screen while Google Mobile Ads load, then shows and animates its buttons. The
 * constructor hides the start buttons, start screen and social views and schedules hideLoad after
 * AD_WAITING ms. Unless MainActivity's DEBUG_MODE is set, it also loads an interstitial and the
 * adVi banner. hideLoad is reached both by that timer and by an interstitial load, and the
 * startApp flag lets only the first successful call act. showAd shows a loaded interstitial now or
 * after a delay, and closing one starts loading the next.
 */
package com.bravalia.virtual.pet.cats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv extends Application {

    private static String TAG = "";
    public InterstitialAd interstitial;

    public GAdv(final Context cont) {
        TAG = this.getClass().getSimpleName();
        context = cont;
        // cont must be an Activity, or this cast throws ClassCastException.
        activity = (Activity)cont;

        final Handler adHdl = new Handler();
        // Fallback: the start UI appears after 5000 ms even if no ad loads or DEBUG_MODE skips
        // loading.
        adHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
               GAdv.this.hideLoad();
            }
        }, AD_WAITING);

        activity.findViewById(R.id.button1_start).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.button2_start).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.startscreen).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.social).setVisibility(View.INVISIBLE);

        if(!MainActivity.getInstance().DEBUG_MODE) {
            interstitial = new InterstitialAd(context);

            interstitial.setAdUnitId(context.getString(R.string.banner_inter));
            final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Every id in testersId is added as a test device, both here and for the banner
            // request.
            String[] testers = context.getResources().getStringArray(R.array.testersId);
            for (int i = 0; i < testers.length; i++) {
                adRequestBuilder.addTestDevice(testers[i]);
            }

            final AdRequest adRequest = adRequestBuilder.build();

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloads after each close so the next showAd has an ad to show.
                    interstitial.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {
                    // The first load can reveal the UI before the timer does; later loads, after a
                    // close, find startApp false and change nothing.
                    hideLoad();
                }
            });

            interstitial.loadAd(adRequest);

            AdView adView = (AdView) activity.findViewById(R.id.adVi);
            AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
            for (int i = 0; i < testers.length; i++) {
                adRequestBannerBuilder.addTestDevice(testers[i]);
            }

            AdRequest adRequestBanner = adRequestBannerBuilder.build();
            adView.loadAd(adRequestBanner);
        }

    }

    public void showAd() {
        // interstitial stays null in DEBUG_MODE, hence the null check.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * after is a delay in ms; whether the ad is loaded is checked when the runnable runs, not when
     * it is posted.
     */
    public void showAd(int after) {
        Handler adHdl = new Handler();
        adHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        }, after);
    }

    public void hideLoad() {
        final View loading = activity.findViewById(R.id.loading);
        // If the loading view is missing, nothing changes and startApp stays true, so a later call
        // can still reveal the UI.
        if (loading != null && startApp) {
            loading.setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.button1_start).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.button2_start).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.startscreen).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.social).setVisibility(View.VISIBLE);
            startApp = false;

            YoYo.with(Techniques.FlipInX)
                    .duration(300)
                    .playOn(activity.findViewById(R.id.button1_start));

            YoYo.with(Techniques.FlipInX)
                    .duration(300)
                    .playOn(activity.findViewById(R.id.button2_start));

            YoYo.with(Techniques.FlipInX)

                    .duration(300)
                    .playOn(activity.findViewById(R.id.social));

            YoYo.with(Techniques.BounceIn)
                    .duration(300)
                    .playOn(activity.findViewById(R.id.startscreen));


        }
    }


    Activity activity;

    private final int AD_WAITING = 5000;
    /**
     * Field initializers run before the constructor body, despite being declared after it, so
     * startApp is already true when the constructor schedules its timer.
     */
    private boolean startApp = true;
    private Context context;
}
