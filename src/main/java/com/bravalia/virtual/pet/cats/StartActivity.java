/*
 * Activity that sets up a full-screen, keep-awake window and wires the game's ads, sharing and
 * GameState. init registers this object as MainActivity.instance and runs MainActivity.init. It
 * then builds GAdv, Share, the Wazz ad, the AdColony wrapper and GameState, in that order;
 * GameState and GAdv read views and flags through MainActivity, so they must follow it.
 * showInterstitial tries the Wazz ad, then AdColony, then the Google interstitial. Permission
 * requests made here report their grants to MainActivity.resultRequest.
 */
package com.bravalia.virtual.pet.cats;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;

public class StartActivity extends AppCompatActivity implements GameState.GameStateCallback, WazzTrackedActivity {
    private static String LOG_TAG = "";

    private Point displaySize;

    public Share shareAll;
    public boolean DEBUG_MODE = false;
    private AdColonyInterstitialWrapper adColony;
    private GAdv adV;
    public GameState gameState;

    public final int REQUEST_CAMERA = 1;
    public final int REQUEST_WRITE = 2;
    public final int REQUEST_READ = 3;
    public final int REQUEST_RECORD = 4;

    private WazzAdvertising wazzAdvertising;

    protected void showInterstitial() {
            // Only the first ready source is shown; adV.showAd checks its own load state.
            if(wazzAdvertising != null && wazzAdvertising.isAdReady()) {
                wazzAdvertising.showAd();
            } else if (adColony != null && adColony.isLoaded()) {
                adColony.show();
            }  else if (adV != null) {
                adV.showAd();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        init();
    }

    private void init() {
        LOG_TAG = getString(R.string.log_tag) + this.getClass().getSimpleName();
        setSizes();
            // The running activity must be a MainActivity, or this cast throws.
            MainActivity.instance = (MainActivity) this;
        MainActivity.getInstance().init();
        // GAdv looks up views from activity_main and reads DEBUG_MODE, so it needs setContentView
        // and the instance set first.
        adV = new GAdv(this);
        shareAll = new Share(this);
        wazzAdvertising = new WazzAdvertising(this);

        wazzAdvertising.loadAd(true);

        // Built on the main thread here, so AdColony retries run on it.
        adColony = new AdColonyInterstitialWrapper();
        adColony.onCreate(this);
        gameState = new GameState(this);
        gameState.setCallback(this);
    }

    private void setSizes() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        displaySize = new Point(displaymetrics.widthPixels, displaymetrics.heightPixels);
    }

    public Point getDisplaySize() {
        return displaySize;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

 @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            // The superclass also gets the result only when activityResultVK returns 1.
            if (shareAll.activityResultVK(requestCode, resultCode, data) == 1) {
                super.onActivityResult(requestCode, resultCode, data);
            }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(adColony != null) adColony.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAnimEnd(GameState.GameStateAnim gameState) {
        // With only a default branch, every state is forwarded.
        switch (gameState) {
            default:
                MainActivity.getInstance().onAnimEnd(gameState);
        }
    }

    @Override
    public String getActivityName() {
        return "MainActivity";
    }

    /**
     * Only the first permission is checked. The method returns true when it is already granted;
     * otherwise it starts a request and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean requestPermission(String[] permission, int requestCode) {
        if (ActivityCompat.checkSelfPermission(this, permission[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permission, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Codes other than the four REQUEST_ constants go to the superclass.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_WRITE && requestCode != REQUEST_READ && requestCode != REQUEST_RECORD) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Only the first result decides; an empty array, as from a cancelled request, counts as
        // denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            MainActivity.getInstance().resultRequest(requestCode);
            Toast.makeText (this, R.string.permission_granted, Toast.LENGTH_SHORT).show ();
        } else {
            Toast.makeText (this, R.string.permission_notgranted, Toast.LENGTH_SHORT).show ();
        }

    }

}
