/*
 * Runs the game's screen transitions through four states, using YoYo animations on MainActivity's
 * menu and result screens and its repeat, save and share buttons. startAnim records the state,
 * blocks clicks through yesClick, counts toward an interstitial shown on every other call, and
 * starts that state's animation. When an animation ends, startAnimation sets yesClick again and
 * fixes the view's final visibility. When the call asks for it, it also passes the current state
 * to the registered callback and resets the screens. MainActivity's views must exist before
 * construction, and setCallback must come before startAnim, because every state's screen animation
 * calls the callback.
 */
package com.bravalia.virtual.pet.cats;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;

public class GameState {

    public enum GameStateAnim {Start, Choose, Game, Finish}

    public GameStateAnim gameState = GameStateAnim.Start;

    public boolean yesClick = true;

    public interface GameStateCallback {
        public abstract void onAnimEnd(GameStateAnim gameState);
    }

    private static String LOG_TAG = "";
    private int countGames = 0;

    private GameStateCallback callback = null;

    /**
     * Runs the staggered share-button reveals; resetButtons clears every pending one by passing a
     * null token.
     */
    private Handler hdl = new Handler();

    private ArrayList<ImageView> shareButtons = new ArrayList<>();

    private int extraLongDuration = 500;
    private int longDuration = 300;
    private int shortDuration = 10;

    public GameState(Context ctx) {
        shareButtons.add(MainActivity.getInstance().repeat);
        shareButtons.add(MainActivity.getInstance().save);
        shareButtons.add(MainActivity.getInstance().share);

        resetButtons();

        LOG_TAG = ctx.getString(R.string.log_tag) + this.getClass().getSimpleName();
    }

    private void showAd() {
        // countGames starts at 0, so the 1st, 3rd, 5th and later odd-numbered transitions request
        // an interstitial.
        if(countGames % 2 == 0)
            MainActivity.getInstance().showInterstitial();

        ++countGames;
    }

    public void setCallback(GameStateCallback callback) {
        this.callback = callback;
    }

    public void resetButtons() {
        // Cancelling pending reveals keeps share buttons from reappearing after a reset.
        hdl.removeCallbacksAndMessages(null);

        MainActivity.getInstance().screenMenu.setVisibility(View.VISIBLE);
        MainActivity.getInstance().screenResult.setVisibility(View.INVISIBLE);

        resetShareButtons();
    }

    public void resetShareButtons() {
        for (int i = 0; i < shareButtons.size(); ++i) {

            shareButtons.get(i).setVisibility(View.INVISIBLE);
        }
    }

    public void startAnim(GameStateAnim gameState) {
        this.gameState = gameState;
        yesClick = false;
        showAd();
        switch (gameState) {
            case Start:
                // Start slides the menu in, then resets, which hides the result screen and the
                // share buttons.
                startAnimation(MainActivity.getInstance().screenMenu, Techniques.SlideInLeft, longDuration, false, true, true);
                break;
            case Choose:
                // Choose and Game run the same slide-out and hide the menu; only the state passed
                // to the callback differs.
                startAnimation(MainActivity.getInstance().screenMenu, Techniques.SlideOutLeft, longDuration, true, true, false);
                break;
            case Game:
                startAnimation(MainActivity.getInstance().screenMenu, Techniques.SlideOutLeft, longDuration, true, true, false);
                break;
            case Finish:

                // The buttons are hidden first so each one appears only through its own delayed
                // post.
                resetShareButtons();

                startAnimation(MainActivity.getInstance().screenResult, Techniques.RotateIn, extraLongDuration, false, true, false);

                for (int i = 0; i < shareButtons.size(); ++i) {
                    final int finalI = i;
                    // With three buttons and longDuration 300, they appear at 300, 600 and 900 ms,
                    // each with its own bounce; finalI gives the runnable a fixed index.
                    hdl.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareButtons.get(finalI).setVisibility(View.VISIBLE);
                            startAnimation(shareButtons.get(finalI), Techniques.BounceIn, longDuration, false, false, false);
                        }
                    }, (i + 1) * longDuration);
                }

                break;
        }
    }

    /**
     * With hide set, the view turns invisible when the animation ends; without it, the view is
     * visible both at start and at end.
     */
    private void startAnimation(final View view, Techniques anim, int duration, final boolean hide, final boolean startCallback, final boolean reset) {
        if (!hide)
            view.setVisibility(View.VISIBLE);

        YoYo.with(anim).duration(duration).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clicks are re-enabled at the end of any animation, including each share-button
                // bounce.
                yesClick = true;
                if (hide)
                    view.setVisibility(View.INVISIBLE);
                else
                    view.setVisibility(View.VISIBLE);

                // The callback receives the gameState field as it is at the end, which is a later
                // state if startAnim ran again meanwhile.
                if (startCallback)
                    callback.onAnimEnd(gameState);

                if (reset)
                    resetButtons();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(view);
    }
}
