/*
 * Robolectric tests drive MainActivity through its screens: loading, the start menu, stroking the
 * cat, the result card, the market links and back navigation. Each test launches the app afresh
 * with StartApp.launch, runs timed steps by advancing the main looper with idleFor, and sends
 * touches straight to the catstaff view. The helpers build on each other: start waits out loading
 * and presses Start, startAndStroke adds a stroke, and playGame holds it and lets go. ShareTest
 * reuses them. Every MediaPlayer created is collected so that tests can check the purr, the first
 * one created.
 */
package com.bravalia.virtual.pet.cats;

import static com.bravalia.virtual.pet.cats.StartApp.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Points inside strips 1 to 4 of catstaff (94 px each here), in its left, middle and right thirds. */
    static final int[] STRIP_Y = {47, 141, 235, 329};
    static final int[] THIRD_X = {50, 160, 300};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        // Set before the launch so that players created while the activity is being created are
        // recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = StartApp.launch();
        activity = controller.get();
    }

    /**
     * Both downTime and eventTime are now and metaState is 0. The event goes to catstaff's
     * dispatchTouchEvent, so x and y are in catstaff's own coordinates.
     */
    static void touch(MainActivity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.catstaff).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** From the launch: the loading wait, then Start. */
    static void start(MainActivity activity) {
        idleFor(5500);
        activity.findViewById(R.id.button1_start).performClick();
        // The click's posted steps need looper time before the game screen is in place.
        idleFor(500);
    }

    /** From the launch: Start, then a finger down in strip 1 and moving down into the middle of strip 2. */
    static void startAndStroke(MainActivity activity) {
        start(activity);
        // A down and a move at the same point, then a move from y 47 (middle of strip 1, rows 0 to
        // 93) to y 141 (middle of strip 2, rows 94 to 187). The stroke ends inside strip 2.
        touch(activity, MotionEvent.ACTION_DOWN, THIRD_X[1], STRIP_Y[0]);
        touch(activity, MotionEvent.ACTION_MOVE, THIRD_X[1], STRIP_Y[0]);
        touch(activity, MotionEvent.ACTION_MOVE, THIRD_X[1], STRIP_Y[1]);
    }

    /** From the launch: Start, the cat stroked for holdMillis, then let go. */
    static void playGame(MainActivity activity, long holdMillis) {
        startAndStroke(activity);
        idleFor(holdMillis);
        // Lifting at the last move point ends the stroke.
        touch(activity, MotionEvent.ACTION_UP, THIRD_X[1], STRIP_Y[1]);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private int imageRes(View image) {
        // The shadow remembers which resource the drawable was loaded from, so the shown picture
        // can be compared with an id from res.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The cat of each strip: its active image and its normal one over it. */
    private void assertCat(int cat) {
        ViewGroup catstaff = (ViewGroup) view(R.id.catstaff);
        assertEquals(4, catstaff.getChildCount());
        // z runs from 1 to 4 to match the resource suffixes, while child indexes are z - 1. For
        // cat 2 in strip 3 these are catstaff_2_active_3 under catstaff_2_normal_3.
        for (int z = 1; z <= 4; z++) {
            ViewGroup strip = (ViewGroup) catstaff.getChildAt(z - 1);
            assertEquals(res("catstaff_" + cat + "_active_" + z, "drawable"), imageRes(strip.getChildAt(0)));
            assertEquals(res("catstaff_" + cat + "_normal_" + z, "drawable"), imageRes(strip.getChildAt(1)));
        }
        // The share card's background follows the cat too, as the mipmap share_catN.
        assertEquals(res("share_cat" + cat, "mipmap"), imageRes(view(R.id.share_back)));
    }

    private int res(String name, String type) {
        // getIdentifier returns 0 for an unknown name, so a misspelt name fails against any real
        // picture.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Test
    public void launchShowsLoadingThenTheStartScreen() {
        assertTrue(shown(R.id.loading));
        assertFalse(shown(R.id.button1_start));

        // 5500 ms is the same wait that start and the other tests use to get past loading.
        idleFor(5500);

        assertFalse(shown(R.id.loading));
        for (int id : new int[] {R.id.button1_start, R.id.button2_start, R.id.startscreen, R.id.social}) {
            assertTrue(shown(id));
        }
    }

    @Test
    public void startBuildsFourStripsOfCat1AndHidesTheMenu() {
        start(activity);

        assertCat(1);
        assertFalse(shown(R.id.menu));
        assertTrue(shown(R.id.catstaff));
        // The strip height is the 94 px spacing that STRIP_Y assumes.
        assertEquals(94, ((ViewGroup) view(R.id.catstaff)).getChildAt(0).getHeight());
    }

    @Test
    public void strokingPurrsFadesTheStripAndMakesTheCatHappier() {
        startAndStroke(activity);
        idleFor(3000);

        assertTrue(players.get(0).isPlaying());
        // After 3000 ms of stroking, the purr's fade-in has reached full volume.
        assertEquals(1f, ((ShadowMediaPlayer) Shadow.extract(players.get(0))).getLeftVolume(), 0);
        assertTrue(activity.record > 0);
        assertTrue(((DrawCat) view(R.id.catemotion)).getRecord() > 1);
        ViewGroup stroked = (ViewGroup) ((ViewGroup) view(R.id.catstaff)).getChildAt(1);
        // Strip 2, where the finger rests, has its normal image hidden, which uncovers the active
        // image below it.
        assertEquals(View.INVISIBLE, stroked.getChildAt(1).getVisibility());
    }

    @Test
    public void lettingGoPausesThePurrAndTheCatCalmsDown() {
        playGame(activity, 3000);
        // The record is read at the moment the finger lifts. 1500 ms later it must have dropped.
        int happiest = ((DrawCat) view(R.id.catemotion)).getRecord();
        idleFor(1500);

        assertFalse(players.get(0).isPlaying());
        assertTrue(((DrawCat) view(R.id.catemotion)).getRecord() < happiest);
        ViewGroup stroked = (ViewGroup) ((ViewGroup) view(R.id.catstaff)).getChildAt(1);
        assertEquals(View.VISIBLE, stroked.getChildAt(1).getVisibility());
        // 1500 ms after the lift is too early for the result card; the next test waits 4500 ms.
        assertFalse(shown(R.id.share_layout));

        controller.pause().stop().destroy();
        // Once the activity is destroyed, no catRun is left queued on catHdl.
        assertFalse(activity.catHdl.hasCallbacks(activity.catRun));
    }

    @Test
    public void theGameEndsOnTheResultCardWithTheSeconds() {
        playGame(activity, 3000);
        idleFor(4500);

        assertTrue(shown(R.id.share_layout));
        assertTrue(shown(R.id.share_button));
        for (int id : new int[] {R.id.rep, R.id.save, R.id.share}) {
            assertTrue(shown(id));
        }
        // A 3000 ms hold gives a count that the regex accepts only as one digit, on a second line.
        assertTrue(((TextView) view(R.id.share_text)).getText().toString().matches("My cat purred for\n\\d seconds"));
        assertFalse(activity.catHdl.hasCallbacks(activity.catRun));
    }

    @Test
    public void pastAMinuteTheResultReadsMinutesAndSeconds() {
        playGame(activity, 61000);
        idleFor(4500);

        // A 61000 ms hold switches to m:ss with a leading space; 1:0\d accepts 1:00 to 1:09.
        assertTrue(((TextView) view(R.id.share_text)).getText().toString().matches("My cat purred for\n 1:0\\d minutes"));
    }

    @Test
    public void repeatChangesTheCatInTurn() {
        start(activity);

        // After Start the cat is 1, so repeat goes 2, 3, then back to 1.
        for (int cat : new int[] {2, 3, 1}) {
            view(R.id.repeat).performClick();
            assertCat(cat);
        }
    }

    @Test
    public void rateAndMoreGamesOpenTheMarket() {
        idleFor(5500);
        view(R.id.rate).performClick();
        assertEquals("market://details?id=com.bravalia.virtual.pet.cats",
                shadowOf(activity).getNextStartedActivity().getDataString());

        view(R.id.button2_start).performClick();
        assertEquals("market://developer?id=Example+Developer",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAMarketRateOpensTheWebPage() {
        idleFor(5500);
        // With checkActivities on, startActivity throws ActivityNotFoundException for intents that
        // nothing resolves, as on a phone without a store. Only the http page gets a browser
        // below, so the market intent fails and the web fallback is what starts.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.bravalia.virtual.pet.cats"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);

        view(R.id.rate).performClick();

        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void playAgainAndBackBringTheMenuBackAndBackOnItLeaves() {
        playGame(activity, 3000);
        idleFor(4500);
        view(R.id.rep).performClick();
        idleFor(500);

        assertTrue(shown(R.id.menu));
        assertFalse(shown(R.id.share_layout));
        assertEquals(0, activity.record);
        // Play again resets the record to 0 and the face to its first picture.
        assertTrue(showsFace((DrawCat) view(R.id.catemotion), 1));

        view(R.id.button1_start).performClick();
        idleFor(500);
        view(R.id.repeat).performClick();
        // Back during a game returns to the menu without finishing the activity.
        activity.onBackPressed();
        idleFor(500);
        assertTrue(shown(R.id.menu));
        assertFalse(activity.isFinishing());
        view(R.id.button1_start).performClick();
        idleFor(500);
        // The cat picked with repeat before back does not carry over: a new Start shows cat 1.
        assertCat(1);

        view(R.id.back).performClick();
        idleFor(500);
        // Back on the menu, reached through the back button, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheAppStopsThePurr() {
        startAndStroke(activity);
        idleFor(300);

        controller.pause().stop();
        idleFor(300);

        assertFalse(players.get(0).isPlaying());
    }

    /** recordPlus for cat 1, by strip (rows) and third of the screen (left, middle, right). */
    @Test
    public void cutCatScoresEachStripAndThirdOfCat1() {
        start(activity);
        // Rows are strips 1 to 4 and columns are the left, middle and right thirds. For example,
        // the middle of strip 4 scores -2 and the left of strip 3 scores 1.
        int[][] expected = {{0, 2, 0}, {0, 3, 0}, {1, 3, 0}, {0, -2, 1}};
        for (int strip = 0; strip < 4; strip++) {
            for (int third = 0; third < 3; third++) {
                activity.cutCat(THIRD_X[third], STRIP_Y[strip]);
                assertEquals("strip " + (strip + 1) + " third " + (third + 1),
                        expected[strip][third], activity.recordPlus);
            }
        }
    }

    private String drawn(DrawCat face) {
        // The 100 px height is the 100 in the smile formula of the test below.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        face.draw(canvas);
        // Robolectric's legacy canvas records draw calls as text, which the helpers match instead
        // of pixels.
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        return shadow.getDescription();
    }

    /** Whether the face is drawn with catcolored_N, scaled or not. */
    private boolean showsFace(DrawCat face, int n) {
        // (?s) lets .* span line breaks; \b stops catcolored_1 from matching catcolored_12.
        return drawn(face).matches("(?s).*/catcolored_" + n + "\\b.*");
    }

    /** The face is catcolored_1 to 36 whatever the record, and the smile (its start at 0.85 * 100 - N) bends only up to 16. */
    @Test
    public void theFaceStaysWithinItsPicturesAndTheSmileWithinItsBend() {
        DrawCat face = (DrawCat) view(R.id.catemotion);
        // Forty steps of +1 go well past the last picture and test the clamp. The smile starts at
        // 85 - 16 = 69, and at -3 it starts at 85 - 0 = 85.
        for (int i = 0; i < 40; i++) {
            face.setRecord(1);
        }
        assertTrue(showsFace(face, 36));
        assertTrue(drawn(face).contains("Point(25.0,69.0,"));

        for (int i = 0; i < 40; i++) {
            face.setRecord(-3);
        }
        assertTrue(showsFace(face, 1));
        assertTrue(drawn(face).contains("Point(25.0,85.0,"));
    }
}
