/*
 * Runs a cat-petting game: the screen shows a cat cut into four horizontal slices, and dragging a
 * finger over a slice fades out its normal image to show an active image beneath, while the
 * horizontal third of the touch sets how many points each second adds to record. Touch events
 * drive a set of Handler loops that share record, recordPlus, time and the zone flags: resultRun
 * adds points and starts purring and vibration, timerRun counts seconds, fingerOutRun restores
 * slices while no finger is down, and catRun drains points after release. Three seconds after the
 * finger lifts, endgameRun calls finishGame, which stops the loops and fills the share screen.
 * init() must load the bitmaps before the first window focus, since the scale factors are computed
 * there.
 */
package com.bravalia.virtual.pet.cats;

import android.Manifest;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.percent.PercentRelativeLayout;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends StartActivity {
	/**
	 * Link text appended to the share messages; filled from string resources in init().
	 */
	private String share_link = "";
	/**
	 * Normal slice drawables for the three cats, where catN_M is cat N, slice M from the top; only
	 * their bitmap heights are read, to size the rows.
	 */
	private BitmapDrawable cat1_1;
	private BitmapDrawable cat1_2;
	private BitmapDrawable cat1_3;
	private BitmapDrawable cat1_4;
	private BitmapDrawable cat2_1;
	private BitmapDrawable cat2_2;
	private BitmapDrawable cat2_3;
	private BitmapDrawable cat2_4;
	private BitmapDrawable cat3_1;
	private BitmapDrawable cat3_2;
	private BitmapDrawable cat3_3;
	private BitmapDrawable cat3_4;
	/**
	 * Ids of the eight generated slice images in build order: for each row the active image, then
	 * the normal one. Positions 1, 3, 5 and 7 therefore hold the ids given to the normal images of
	 * rows 1 to 4.
	 */
	private ArrayList<Integer> ids;
	/**
	 * Gates the touch listener; while true every touch is ignored. startGame() and repeat() set it
	 * false.
	 */
	private boolean endGame = false;
	/**
	 * Pixel heights of the four rows for the current cat, set by buildCatStaff() and used by
	 * cutCat() as the row boundaries.
	 */
	private int h1;
	private int h2;
	private int h3;
	private int h4;
	private VelocityTracker mVelocityTracker = null;
	/**
	 * One flag per row; true means the row may be cut on the next move into it. Entering a row
	 * clears its flag and sets the others, so a row fades only once per visit; ACTION_UP sets all
	 * four.
	 */
	private boolean zone1;
	private boolean zone2;
	private boolean zone3;
	private boolean zone4;
	/**
	 * Current cat, 1 to 3; picks the slice images, the share background and the scoring table.
	 */
	private int catNumber = 1;
	private int animTime = 500;
	/**
	 * Score, kept at zero or above by the loops. Each block of 30 points switches between the two
	 * purr tracks used by startPurr().
	 */
	public int record = 0;
	/**
	 * Points that resultRun adds each second, chosen by cutCat() from the row and horizontal third
	 * of the last move.
	 */
	public int recordPlus = 0;
	private LinearLayout catstaff;
	/**
	 * Elapsed seconds counted by timerRun since the first touch of a round.
	 */
	private int time = 0;
	/**
	 * True until the first touch of a round, which starts timerRun and fingerOutRun only on that
	 * touch.
	 */
	private boolean startGame = true;
	/**
	 * True while no finger is on the cat; fingerOutRun restores the slices only in that state.
	 */
	private boolean fingerOut = true;
	/**
	 * Lets resultRun start purring and vibration only once per touch; reset on each ACTION_DOWN.
	 */
	private boolean oneResult = true;
	/**
	 * Scale factors, one per cat, that make the four slices together fill 80% of the display
	 * height; computed once in onWindowFocusChanged.
	 */
	private float percents1;
	private float percents2;
	private float percents3;
	/**
	 * Fade time in milliseconds passed to every purr play and pause.
	 */
	private int fadeDur = 200;
	/**
	 * Makes the measuring in onWindowFocusChanged run only on the first focus gain.
	 */
	private boolean inited = false;
	/**
	 * Looping purr tracks loaded in init(); startPurr() keeps one of them playing according to the
	 * score.
	 */
	private MusicHandler purr1;
	private MusicHandler purr2;
	private MusicHandler purr3;
	private MusicHandler purr4;
	private MusicHandler purr5;
	private MusicHandler purr6;
	private MusicHandler purr7;
	private MusicHandler purr8;
	private MusicHandler purr9;

	public static MainActivity getInstance() {
		return instance;
	}

	public static MainActivity instance;
	/**
	 * Runs every 100 ms, starting one second after the finger lifts. Each run takes one point off
	 * record, not below zero, and passes -3 to drawcat. The next ACTION_DOWN stops it, as do
	 * finishGame(), repeat() and onDestroy().
	 */
	final Handler catHdl = new Handler();
	final Runnable catRun = new Runnable() {
		public void run() {
			if (record > 0) {
				record = record - 1;
			}
			drawcat.setRecord(-3);
			catHdl.postDelayed(catRun, 100);

		};
	};

	/**
	 * Started on the first touch of a round and rescheduled every 100 ms until finishGame(). While
	 * fingerOut is true, each run brings back any faded slice.
	 */
	final Handler fingerOutHdl = new Handler();
	final Runnable fingerOutRun = new Runnable() {
		public void run() {
			if (fingerOut) {
				restoreCutCat();
			}
			fingerOutHdl.postDelayed(fingerOutRun, 100);
		};
	};
	/**
	 * Posted 100 ms after each ACTION_DOWN, then every second until ACTION_UP. Each run adds
	 * recordPlus to record and clamps the result at zero. Once per touch it starts purring and a
	 * repeating vibration when record is in an odd 30-point block. Example: record 58 with
	 * recordPlus 3 gives 61, and 61/30 = 2 is even, so nothing starts; record 28 gives 31, block
	 * 1, so purring and vibration begin.
	 */
	final Handler resultHdl = new Handler();
	final Runnable resultRun = new Runnable() {
		public void run() {
			if (record >= 0) {
				record = record + recordPlus;
			}
			if (record < 0) {
				record = 0;
			}
			if (record / 30 % 2 != 0) {
				if (oneResult) {
					oneResult = false;
					startPurr();
					// 0 ms delay, 300 ms vibrate, 1200 ms pause; repeat index 0 loops the pattern
					// until vibro.cancel().
					pattern = new long[] { 0, 300, 1200 };
					vibro.vibrate(pattern, 0);
				}
			}
			drawcat.setRecord(recordPlus);

			resultHdl.postDelayed(resultRun, 1000);
		};
	};
	private DrawCat drawcat;
	private Handler timerHdl = new Handler();
	/**
	 * Seconds field (0 to 59) of the clock at init(), used as the base for generated view ids.
	 */
	private int startTime;
	private String shareTime;
	/**
	 * Adds one second every second and stores the display form in shareTime. Below 60 it is the
	 * plain count; from 60 on it is minutes and seconds, with minutes taken within the hour.
	 * Example: time 75 gives minutes 1, seconds 15 and the text " 1:15", because %2d pads the
	 * minutes to two places.
	 */
	private Runnable timerRun = new Runnable() {
		public void run() {
			time = time + 1;
			int minutes = time % 3600 / 60;
			int seconds = time % 60;
			String timeString;

			if (time > 59) {
				timeString = String.format("%2d:%02d", minutes, seconds);
				shareTime = timeString;
			} else {
				timeString = String.valueOf(time);
				shareTime = timeString;
			}
			timerHdl.postDelayed(timerRun, 1000);
		};
	};
	private String sharerText;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (!inited) {
				inited = true;
				// Height is set to the measured width so the share image comes out square.
				findViewById(R.id.share_layout).getLayoutParams().height = findViewById(
						R.id.share_layout).getWidth();
				percents1 = (float) (getDisplaySize().y * 0.8)
						/ (cat1_1.getBitmap().getHeight()
								+ cat1_2.getBitmap().getHeight()
								+ cat1_3.getBitmap().getHeight() + cat1_4
								.getBitmap().getHeight());
				percents2 = (float) (getDisplaySize().y * 0.8)
						/ (cat2_1.getBitmap().getHeight()
								+ cat2_2.getBitmap().getHeight()
								+ cat2_3.getBitmap().getHeight() + cat2_4
								.getBitmap().getHeight());
				percents3 = (float) (getDisplaySize().y * 0.8)
						/ (cat3_1.getBitmap().getHeight()
								+ cat3_2.getBitmap().getHeight()
								+ cat3_3.getBitmap().getHeight() + cat3_4
								.getBitmap().getHeight());
			}
		}
	}
 
	public ImageView repeat;
	public ImageView save;

	public PercentRelativeLayout screenMenu;
	public PercentRelativeLayout screenResult;
	public ImageView share;
	public ImageView insta;
	public ImageView vk;

	/**
	 * Looks up the views, loads the twelve slice drawables and the nine purr tracks, and sets the
	 * share font. It must run before the first focus gain and before buildCatStaff(), because both
	 * read these fields.
	 */
	public void init() {
		repeat = (ImageView) findViewById(R.id.rep);
		save = (ImageView) findViewById(R.id.save);
		share = (ImageView) findViewById(R.id.share);
		screenMenu = (PercentRelativeLayout) findViewById(R.id.menu);
		screenResult = (PercentRelativeLayout) findViewById(R.id.share_layout);
		share_link= getResources().getString(R.string.share_link);
		catstaff = (LinearLayout) findViewById(R.id.catstaff);
		vibro = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		drawcat = (DrawCat) findViewById(R.id.catemotion);
		cat1_1 = (BitmapDrawable) getResources().getDrawable(

		R.drawable.catstaff_1_normal_1);
		cat1_2 = (BitmapDrawable) getResources().getDrawable(

		R.drawable.catstaff_1_normal_2);
		cat1_3 = (BitmapDrawable) getResources().getDrawable(

		R.drawable.catstaff_1_normal_3);
		cat1_4 = (BitmapDrawable) getResources().getDrawable(

		R.drawable.catstaff_1_normal_4);
		cat2_1 = (BitmapDrawable) getResources().getDrawable(

		R.drawable.catstaff_2_normal_1);
		cat2_2 = (BitmapDrawable) getResources().getDrawable(

		R.drawable.catstaff_2_normal_2);
		cat2_3 = (BitmapDrawable) getResources().getDrawable(

		R.drawable.catstaff_2_normal_3);
		cat2_4 = (BitmapDrawable) getResources().getDrawable(

		R.drawable.catstaff_2_normal_4);
		cat3_1 = (BitmapDrawable) getResources().getDrawable(

		R.drawable.catstaff_3_normal_1);
		cat3_2 = (BitmapDrawable) getResources().getDrawable(

		R.drawable.catstaff_3_normal_2);
		cat3_3 = (BitmapDrawable) getResources().getDrawable(

		R.drawable.catstaff_3_normal_3);
		cat3_4 = (BitmapDrawable) getResources().getDrawable(

		R.drawable.catstaff_3_normal_4);
		purr1 = new MusicHandler(this);

		purr1.load(R.raw.purr1, true);
		purr2 = new MusicHandler(this);

		purr2.load(R.raw.purr2, true);
		purr3 = new MusicHandler(this);

		purr3.load(R.raw.purr3, true);
		purr4 = new MusicHandler(this);

		purr4.load(R.raw.purr4, true);
		purr5 = new MusicHandler(this);

		purr5.load(R.raw.purr5, true);
		purr6 = new MusicHandler(this);

		purr6.load(R.raw.purr6, true);
		purr7 = new MusicHandler(this);

		purr7.load(R.raw.purr7, true);
		purr8 = new MusicHandler(this);

		purr8.load(R.raw.purr8, true);
		purr9 = new MusicHandler(this);

		purr9.load(R.raw.purr9, true);

		Typeface tf = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/firenight-regular.otf");
		TextView share_text = (TextView) findViewById(R.id.share_text);
		share_text.setTypeface(tf);
		Calendar rightNow = Calendar.getInstance();
		// Only the seconds field of the current time is kept, so startTime lies in 0 to 59.
		startTime = rightNow.get(Calendar.SECOND);

	}

	/**
	 * Handles the buttons of the menu, game and share screens; clicks are ignored unless
	 * gameState.yesClick is true.
	 */
	public void onClick(View v) {

		if (gameState.yesClick) { 
			switch (v.getId()) {

			case R.id.rate:
				// Tries the store app first and falls back to the web page when no activity can
				// handle the market scheme.
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ getPackageName())));
				} catch (final ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ getPackageName())));
				}
				break;
			case R.id.sh:
				// Builds a general invitation text, unlike the result text that finishGame()
				// builds; createShareImg() sets it again for this share type.
				sharerText = getString(R.string.iplay) + " "
						+ getString(R.string.inapp) + " "
						+ getString(R.string.app_name) + " "
						+ getString(R.string.hash) + " "
						+ share_link;
				shareAll.shareButtons(createShareImg(Share.ShareType.SH),
						Share.ShareType.SH, sharerText);
				break;

			case R.id.share:
				// Uses whatever sharerText was last set, normally the result text from
				// finishGame().
				shareAll.shareButtons(createShareImg(Share.ShareType.SHARE),
						Share.ShareType.SHARE, sharerText);
				break;

			case R.id.button2_start:
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://developer?id=Example+Developer")));
				} catch (final ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/developer?id=Example+Developer")));
				}
				break;
			case R.id.rep:
			case R.id.back:
				repeat();
				break;
			case R.id.repeat:
				// Stops the pending finish and the timer before switching cats. It then cycles 1
				// to 2 to 3 and back to 1, and rebuilds the rows.
				endgameHdl.removeCallbacks(endgameRun);
				timerHdl.removeCallbacks(timerRun);
				if (catNumber == 3) {
					catNumber = 1;
				} else {
					catNumber = catNumber + 1;
				}
				buildCatStaff();
				break;
			case R.id.save:
				// The save is made here only when requestPermission returns true.
				if (requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE)) {
					resultRequest(REQUEST_WRITE);
				}
				break;
			case R.id.button1_start:
				startGame();

				break;
			}
		}
	}

	/**
	 * Rebuilds the four rows for catNumber. Each row's height is the bitmap height of that slice
	 * times the cat's scale factor. Each row stacks the active image under the normal one, so
	 * fading the normal image shows the active one. It also installs the touch listener that
	 * drives the round. The scale factors must be computed first; until then they are 0 and every
	 * row is 0 pixels high.
	 */
	public void buildCatStaff() {
		h1 = 0;
		h2 = 0;
		h3 = 0;
		h4 = 0;
		if (catNumber == 1) {

			h1 = (int) (cat1_1.getBitmap().getHeight() * percents1);
			h2 = (int) (cat1_2.getBitmap().getHeight() * percents1);
			h3 = (int) (cat1_3.getBitmap().getHeight() * percents1);
			h4 = (int) (cat1_4.getBitmap().getHeight() * percents1);
			((ImageView) findViewById(R.id.share_back)).setImageResource(R.mipmap.share_cat1);
		} else if (catNumber == 2) {
			h1 = (int) (cat2_1.getBitmap().getHeight() * percents2);
			h2 = (int) (cat2_2.getBitmap().getHeight() * percents2);
			h3 = (int) (cat2_3.getBitmap().getHeight() * percents2);
			h4 = (int) (cat2_4.getBitmap().getHeight() * percents2);
			((ImageView) findViewById(R.id.share_back)).setImageResource(R.mipmap.share_cat2);
		} else if (catNumber == 3) {
			h1 = (int) (cat3_1.getBitmap().getHeight() * percents3);
			h2 = (int) (cat3_2.getBitmap().getHeight() * percents3);
			h3 = (int) (cat3_3.getBitmap().getHeight() * percents3);
			h4 = (int) (cat3_4.getBitmap().getHeight() * percents3);
			((ImageView) findViewById(R.id.share_back)).setImageResource(R.mipmap.share_cat3);
		}
		// Drops the previous rows and ids so a rebuild starts from an empty list.
		catstaff.removeAllViews();
		ids = new ArrayList<Integer>();
		int newId;
		// z is the row number, 1 at the top; the ids for row z are added at positions 2(z-1) and
		// 2(z-1)+1.
		for (int z = 1; z <= 4; z++) {
			RelativeLayout.LayoutParams cats_inner = null;
			if (z == 1) {
				cats_inner = new RelativeLayout.LayoutParams(

				RelativeLayout.LayoutParams.MATCH_PARENT, h1);

			}
			if (z == 2) {
				cats_inner = new RelativeLayout.LayoutParams(

				RelativeLayout.LayoutParams.MATCH_PARENT, h2);

			}
			if (z == 3) {
				cats_inner = new RelativeLayout.LayoutParams(

				RelativeLayout.LayoutParams.MATCH_PARENT, h3);

			}
			if (z == 4) {
				cats_inner = new RelativeLayout.LayoutParams(

				RelativeLayout.LayoutParams.MATCH_PARENT, h4);

			}

			RelativeLayout oneLine = new RelativeLayout(this);

			// i = 0 adds the active image first and i = 1 adds the normal image second; in a
			// RelativeLayout the later child is drawn on top.
			for (int i = 0; i < 2; i++) { 
				int imageSrc;
				if (i == 0) { 
					// Resource names follow catstaff_<cat>_active_<row> and
					// catstaff_<cat>_normal_<row>; for example, cat 2, row 3 gives
					// catstaff_2_active_3.
					imageSrc = getResources().getIdentifier("catstaff_"
							+ (catNumber) + "_active_" + (z), "drawable",

					getPackageName());
				} else {
					imageSrc = getResources().getIdentifier("catstaff_"
							+ (catNumber) + "_normal_" + (z), "drawable",
							getPackageName());

				}
				// Id is startTime + row + image index + 1000; with startTime 10, row 1 gives 1011
				// and 1012.
				newId = startTime + z + i + 1000;

				ids.add(newId);

				ImageView imgv = new ImageView(this);
				imgv.setImageResource(imageSrc);
				imgv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imgv.setId(newId);
				{
					oneLine.addView(imgv);

				}

			}

			catstaff.addView(oneLine, cats_inner);

			// The listener sits on the catstaff container, so event coordinates are relative to
			// it. That is why cutCat() compares y with sums of row heights.
			findViewById(R.id.catstaff).setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							if (!endGame) {
								final float ex = event.getX();
								final float ey = event.getY();
								int index = event.getActionIndex();
								int action = event.getActionMasked();
								event.getPointerId(index);

								switch (action) {
								// A new touch resets oneResult and resumes vibration if the score
								// is in an odd block. On the round's first touch it starts the
								// timer and restore loops. It then schedules resultRun, cancels
								// the pending finish and the point drain, and starts purring.
								case MotionEvent.ACTION_DOWN:
									if (mVelocityTracker == null) {
										mVelocityTracker = VelocityTracker
												.obtain();
									} else {
										mVelocityTracker.clear();
									}
									mVelocityTracker.addMovement(event);
									oneResult = true;

									if (record / 30 % 2 != 0) {
										pattern = new long[] { 0, 300, 1200 };
										vibro.vibrate(pattern, 0);
									}
									if (startGame) {
										startGame = false;

										timerHdl.postDelayed(timerRun, 100);
										fingerOutHdl.postDelayed(fingerOutRun,
												100);

									}

									fingerOut = false;
									resultHdl.postDelayed(resultRun, 100);
									endgameHdl.removeCallbacks(endgameRun);
									catHdl.removeCallbacks(catRun);
									startPurr();

									break;

								case MotionEvent.ACTION_MOVE:

									mVelocityTracker.addMovement(event);
									mVelocityTracker
											.computeCurrentVelocity(1);
									// Each move re-evaluates the row and third under the finger,
									// so recordPlus follows the finger between ticks of resultRun.
									cutCat(ex, ey);

									break;

								// Lifting the finger stops sound and vibration, re-arms all four
								// rows and stops scoring. It then starts two timers: the point
								// drain after one second and the end of the round after three,
								// unless another touch comes first.
								case MotionEvent.ACTION_UP:
									stopPurr();
									fingerOut = true;
									zone1 = true;
									zone2 = true;
									zone3 = true;
									zone4 = true;
									resultHdl.removeCallbacks(resultRun);
									endgameHdl.postDelayed(endgameRun, 3000);
									catHdl.postDelayed(catRun, 1000);
									restoreCutCat();
									break;

								case MotionEvent.ACTION_CANCEL:
									mVelocityTracker.recycle();
									break;
								}
							}
							// Returning true consumes the event, so the following MOVE and UP
							// events of the gesture reach this listener.
							return true;
						}

					});
		}

	}

	/**
	 * Cancels vibration and fades out each purr track that is playing, over fadeDur milliseconds;
	 * called on ACTION_UP and from onStop().
	 */
	public void stopPurr() {
		vibro.cancel();
		if (purr1.isPlaying()) {
			purr1.pause(fadeDur);
		}
		if (purr2.isPlaying()) {
			purr2.pause(fadeDur);
		}
		if (purr3.isPlaying()) {
			purr3.pause(fadeDur);
		}

		if (purr4.isPlaying()) {
			purr4.pause(fadeDur);
		}
		if (purr5.isPlaying()) {
			purr5.pause(fadeDur);
		}
		if (purr6.isPlaying()) {
			purr6.pause(fadeDur);
		}
		if (purr7.isPlaying()) {
			purr7.pause(fadeDur);
		}
		if (purr8.isPlaying()) {
			purr8.pause(fadeDur);
		}
		if (purr9.isPlaying()) {
			purr9.pause(fadeDur);
		}

	}

	/**
	 * Picks the track from the 30-point block of record: an even block plays purr1 and an odd
	 * block plays purr2, and the other tracks fade out. Example: record 29 is block 0 and gives
	 * purr1; record 30 is block 1 and gives purr2. It ends by cancelling vibration, which is why
	 * resultRun starts its vibration after calling this.
	 */
	public void startPurr() {

		if (record / 30 % 2 == 0) {
			if (!purr1.isPlaying()) {
				purr1.play(fadeDur);
			}
			if (purr2.isPlaying()) {
				purr2.pause(fadeDur);
			}
			if (purr3.isPlaying()) {
				purr3.pause(fadeDur);
			}

			if (purr4.isPlaying()) {
				purr4.pause(fadeDur);
			}
			if (purr5.isPlaying()) {
				purr5.pause(fadeDur);
			}
			if (purr6.isPlaying()) {
				purr6.pause(fadeDur);
			}
			if (purr7.isPlaying()) {
				purr7.pause(fadeDur);
			}
			if (purr8.isPlaying()) {
				purr8.pause(fadeDur);
			}
			if (purr9.isPlaying()) {
				purr9.pause(fadeDur);
			}
		} else if (record / 30 % 2 == 1) {
			if (!purr2.isPlaying()) {
				purr2.play(fadeDur);
			}
			if (purr1.isPlaying()) {
				purr1.pause(fadeDur);
			}
			if (purr3.isPlaying()) {
				purr3.pause(fadeDur);
			}

			if (purr4.isPlaying()) {
				purr4.pause(fadeDur);
			}
			if (purr5.isPlaying()) {
				purr5.pause(fadeDur);
			}
			if (purr6.isPlaying()) {
				purr6.pause(fadeDur);
			}
			if (purr7.isPlaying()) {
				purr7.pause(fadeDur);
			}
			if (purr8.isPlaying()) {
				purr8.pause(fadeDur);
			}
			if (purr9.isPlaying()) {
				purr9.pause(fadeDur);
			}
		} else if (record / 30 % 2 == 2) {
			if (!purr3.isPlaying()) {
				purr3.play(fadeDur);
			}
			if (!purr1.isPlaying()) {
				purr1.pause(fadeDur);
			}
			if (!purr2.isPlaying()) {
				purr2.pause(fadeDur);
			}

			if (!purr4.isPlaying()) {
				purr4.pause(fadeDur);
			}
			if (!purr5.isPlaying()) {
				purr5.pause(fadeDur);
			}
			if (!purr6.isPlaying()) {
				purr6.pause(fadeDur);
			}
			if (!purr7.isPlaying()) {
				purr7.pause(fadeDur);
			}
			if (!purr8.isPlaying()) {
				purr8.pause(fadeDur);
			}
			if (!purr9.isPlaying()) {
				purr9.pause(fadeDur);
			}
		} else if (record / 30 % 2 == 3) {
			if (!purr3.isPlaying()) {
				purr3.play(fadeDur);
			}
			if (purr1.isPlaying()) {
				purr1.pause(fadeDur);
			}
			if (purr2.isPlaying()) {
				purr2.pause(fadeDur);
			}

			if (purr3.isPlaying()) {
				purr3.pause(fadeDur);
			}
			if (purr5.isPlaying()) {
				purr5.pause(fadeDur);
			}
			if (purr6.isPlaying()) {
				purr6.pause(fadeDur);
			}
			if (purr7.isPlaying()) {
				purr7.pause(fadeDur);
			}
			if (purr8.isPlaying()) {
				purr8.pause(fadeDur);
			}
			if (purr9.isPlaying()) {
				purr9.pause(fadeDur);
			}
		} else if (record / 30 % 2 == 4) {
			if (!purr4.isPlaying()) {
				purr4.play(fadeDur);
			}
			if (purr1.isPlaying()) {
				purr1.pause(fadeDur);
			}
			if (purr2.isPlaying()) {
				purr2.pause(fadeDur);
			}

			if (purr3.isPlaying()) {
				purr3.pause(fadeDur);
			}
			if (purr5.isPlaying()) {
				purr5.pause(fadeDur);
			}
			if (purr6.isPlaying()) {
				purr6.pause(fadeDur);
			}
			if (purr7.isPlaying()) {
				purr7.pause(fadeDur);
			}
			if (purr8.isPlaying()) {
				purr8.pause(fadeDur);
			}
			if (purr9.isPlaying()) {
				purr9.pause(fadeDur);
			}
		} else if (record / 30 % 2 == 5) {
			if (!purr5.isPlaying()) {
				purr5.play(fadeDur);
			}
			if (purr1.isPlaying()) {
				purr1.pause(fadeDur);
			}
			if (purr2.isPlaying()) {
				purr2.pause(fadeDur);
			}

			if (purr3.isPlaying()) {
				purr3.pause(fadeDur);
			}
			if (purr4.isPlaying()) {
				purr4.pause(fadeDur);
			}
			if (purr6.isPlaying()) {
				purr6.pause(fadeDur);
			}
			if (purr7.isPlaying()) {
				purr7.pause(fadeDur);
			}
			if (purr8.isPlaying()) {
				purr8.pause(fadeDur);
			}
			if (purr9.isPlaying()) {
				purr9.pause(fadeDur);
			}
		} else if (record / 30 % 2 == 6) {
			if (!purr6.isPlaying()) {
				purr6.play(fadeDur);
			}
			if (purr1.isPlaying()) {
				purr1.pause(fadeDur);
			}
			if (purr2.isPlaying()) {
				purr2.pause(fadeDur);
			}

			if (purr3.isPlaying()) {
				purr3.pause(fadeDur);
			}
			if (purr4.isPlaying()) {
				purr4.pause(fadeDur);
			}
			if (purr5.isPlaying()) {
				purr5.pause(fadeDur);
			}
			if (purr7.isPlaying()) {
				purr7.pause(fadeDur);
			}
			if (purr8.isPlaying()) {
				purr8.pause(fadeDur);
			}
			if (purr9.isPlaying()) {
				purr9.pause(fadeDur);
			}
		} else if (record / 30 % 2 == 7) {
			if (!purr7.isPlaying()) {
				purr7.play(fadeDur);
			}
			if (purr1.isPlaying()) {
				purr1.pause(fadeDur);
			}
			if (purr2.isPlaying()) {
				purr2.pause(fadeDur);
			}

			if (purr3.isPlaying()) {
				purr3.pause(fadeDur);
			}
			if (purr4.isPlaying()) {
				purr4.pause(fadeDur);
			}
			if (purr5.isPlaying()) {
				purr5.pause(fadeDur);
			}
			if (purr6.isPlaying()) {
				purr6.pause(fadeDur);
			}
			if (purr8.isPlaying()) {
				purr8.pause(fadeDur);
			}
			if (purr9.isPlaying()) {
				purr9.pause(fadeDur);
			}
		} else if (record / 30 % 2 == 8) {
			if (!purr8.isPlaying()) {
				purr8.play(fadeDur);
			}
			if (purr1.isPlaying()) {
				purr1.pause(fadeDur);
			}
			if (purr2.isPlaying()) {
				purr2.pause(fadeDur);
			}

			if (purr3.isPlaying()) {
				purr3.pause(fadeDur);
			}
			if (purr4.isPlaying()) {
				purr4.pause(fadeDur);
			}
			if (purr5.isPlaying()) {
				purr5.pause(fadeDur);
			}
			if (purr6.isPlaying()) {
				purr6.pause(fadeDur);
			}
			if (purr7.isPlaying()) {
				purr7.pause(fadeDur);
			}
			if (purr9.isPlaying()) {
				purr9.pause(fadeDur);
			}
		} else if (record / 30 % 2 == 9) {
			if (!purr9.isPlaying()) {
				purr9.play(fadeDur);
			}
			if (purr1.isPlaying()) {
				purr1.pause(fadeDur);
			}
			if (purr2.isPlaying()) {
				purr2.pause(fadeDur);
			}

			if (purr3.isPlaying()) {
				purr3.pause(fadeDur);
			}
			if (purr4.isPlaying()) {
				purr4.pause(fadeDur);
			}
			if (purr5.isPlaying()) {
				purr5.pause(fadeDur);
			}
			if (purr6.isPlaying()) {
				purr6.pause(fadeDur);
			}
			if (purr7.isPlaying()) {
				purr7.pause(fadeDur);
			}
			if (purr8.isPlaying()) {
				purr8.pause(fadeDur);
			}
		}
		vibro.cancel();

	}

	/**
	 * Vibration timings handed to vibro; rebuilt before each vibrate call.
	 */
	private long[] pattern;
	public Vibrator vibro;

	/**
	 * Makes each hidden normal image visible again with a fade-in and leaves visible ones alone,
	 * so repeated calls from fingerOutRun change nothing once all are shown. It reads ids
	 * positions 1, 3, 5 and 7, so buildCatStaff() must have run.
	 */
	public void restoreCutCat() {
		if (findViewById(ids.get(1)).getVisibility() == View.INVISIBLE) {
			findViewById(ids.get(1)).setVisibility(View.VISIBLE);

			YoYo.with(Techniques.FadeIn).duration(animTime)
					.playOn(findViewById(ids.get(1)));

		}

		if (findViewById(ids.get(3)).getVisibility() == View.INVISIBLE) {
			findViewById(ids.get(3)).setVisibility(View.VISIBLE);

			YoYo.with(Techniques.FadeIn).duration(animTime)
					.playOn(findViewById(ids.get(3)));

		}

		if (findViewById(ids.get(5)).getVisibility() == View.INVISIBLE) {
			findViewById(ids.get(5)).setVisibility(View.VISIBLE);
			YoYo.with(Techniques.FadeIn).duration(animTime)

			.playOn(findViewById(ids.get(5)));

		}

		if (findViewById(ids.get(7)).getVisibility() == View.INVISIBLE) {
			findViewById(ids.get(7)).setVisibility(View.VISIBLE);

			YoYo.with(Techniques.FadeIn).duration(animTime)

			.playOn(findViewById(ids.get(7)));

		}

	}

	/**
	 * Finds the row under y by comparing it with running sums of the row heights, bottom row
	 * first. It fades out that row's normal image if the row's zone flag allows, then sets
	 * recordPlus from a per-cat table by horizontal third. The right third is above two-thirds of
	 * the display width, the middle third above one-third. Example: rows 300, 270, 330 and 252
	 * high make y = 950 exceed 900, so row 4 is hit; for cat 1 at x = 800 on a 1080-wide display
	 * (800 > 720), recordPlus is 1.
	 */
	public void cutCat(float ex, float ey) {
		if (ey > h1 + h2 + h3) {

			zone1 = true;
			zone2 = true;
			zone3 = true;

			if (zone4) {
				// Restores any other faded row first, so only one row shows its active image at a
				// time.
				restoreCutCat();
				zone4 = false;
				// Setting INVISIBLE when the fade ends keeps the image hidden after the animation
				// and marks it for restoreCutCat().
				YoYo.with(Techniques.FadeOut).duration(animTime)
						.withListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								findViewById(ids.get(7))
										.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						}).playOn(findViewById(ids.get(7)));

			}
			// Row 4 table: cat 1 gives 1 on the right and -2 in the middle, cat 2 gives -2 in the
			// middle, cat 3 gives 2 in the middle; every other case gives 0.
			if (catNumber == 1) {
				if (ex > getDisplaySize().x * 2 / 3) {
					recordPlus = 1;
				} else {
					if (ex > getDisplaySize().x / 3) {
						recordPlus = -2;

					} else {
						recordPlus = 0;
					}
				}
			}
			if (catNumber == 2) {
				if (ex > getDisplaySize().x * 2 / 3) {
					recordPlus = 0;

				} else {
					if (ex > getDisplaySize().x / 3) {
						recordPlus = -2;
					} else {
						recordPlus = 0;

					}
				}
			}
			if (catNumber == 3) {
				if (ex > getDisplaySize().x * 2 / 3) {
					recordPlus = 0;
				} else {
					if (ex > getDisplaySize().x / 3) {

						recordPlus = 2;
					} else {
						recordPlus = 0;
					}
				}
			}

		} else { 

			// Row 3 is hit when y is above h1 + h2 but not above h1 + h2 + h3.
			if (ey > h1 + h2) {

				zone1 = true;
				zone2 = true;

				zone4 = true;
				if (zone3) {

					restoreCutCat();

					zone3 = false;
					YoYo.with(Techniques.FadeOut).duration(animTime)
							.withListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {

									findViewById(ids.get(5))
											.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onAnimationCancel(Animator animation) {
								}
							}).playOn(findViewById(ids.get(5)));

				}

				// Row 3 table: the middle third gives 3 for every cat, the left third gives 1 for
				// cats 1 and 2, and all else gives 0.
				if (catNumber == 1) {
					if (ex > getDisplaySize().x * 2 / 3) {
						recordPlus = 0;
					} else {
						if (ex > getDisplaySize().x / 3) {
							recordPlus = 3;

						} else {
							recordPlus = 1;
						}
					}
				}
				if (catNumber == 2) {
					if (ex > getDisplaySize().x * 2 / 3) {
						recordPlus = 0;
					} else {
						if (ex > getDisplaySize().x / 3) {
							recordPlus = 3;

						} else {
							recordPlus = 1;
						}
					}
				}
				if (catNumber == 3) {

					if (ex > getDisplaySize().x * 2 / 3) {
						recordPlus = 0;
					} else {
						if (ex > getDisplaySize().x / 3) {
							recordPlus = 3;

						} else {
							recordPlus = 0;

						}
					}
				}

			} else { 

				// Row 2 is hit when y is above h1.
				if (ey > h1) {

					zone1 = true;

					zone3 = true;
					zone4 = true;
					if (zone2) {
						restoreCutCat();

						zone2 = false;

						YoYo.with(Techniques.FadeOut).duration(animTime)
								.withListener(new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(
											Animator animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animator animation) {
									}

									@Override
									public void onAnimationEnd(
											Animator animation) {
										findViewById(ids.get(3))
												.setVisibility(View.INVISIBLE);

									}

									@Override
									public void onAnimationCancel(
											Animator animation) {
									}
								}).playOn(findViewById(ids.get(3)));

					}
					// Row 2 table: 3 in the middle third for every cat, 0 elsewhere.
					if (catNumber == 1) {
						if (ex > getDisplaySize().x * 2 / 3) {
							recordPlus = 0;

						} else {
							if (ex > getDisplaySize().x / 3) {
								recordPlus = 3;
							} else {
								recordPlus = 0;
							}
						}
					}
					if (catNumber == 2) {
						if (ex > getDisplaySize().x * 2 / 3) {
							recordPlus = 0;

						} else {
							if (ex > getDisplaySize().x / 3) {
								recordPlus = 3;
							} else {
								recordPlus = 0;

							}
						}
					}

					if (catNumber == 3) {

						if (ex > getDisplaySize().x * 2 / 3) {
							recordPlus = 0;

						} else {
							if (ex > getDisplaySize().x / 3) {
								recordPlus = 3;
							} else {
								recordPlus = 0;

							}
						}
					}

				} else {

					// Any y not above h1 counts as row 1, including touches dragged above the
					// container.
					zone2 = true;
					zone3 = true;

					zone4 = true;
					if (zone1) {

						restoreCutCat();

						zone1 = false;
						YoYo.with(Techniques.FadeOut).duration(animTime)
								.withListener(new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(
											Animator animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animator animation) {
									}

									@Override
									public void onAnimationEnd(
											Animator animation) {
										findViewById(ids.get(1))
												.setVisibility(View.INVISIBLE);

									}

									@Override
									public void onAnimationCancel(
											Animator animation) {
									}
								}).playOn(findViewById(ids.get(1)));

					}

					// Row 1 table: 2 in the middle third for every cat, 0 elsewhere.
					if (catNumber == 1) {
						if (ex > getDisplaySize().x * 2 / 3) {
							recordPlus = 0;
						} else {
							if (ex > getDisplaySize().x / 3) {
								recordPlus = 2;
							} else {
								recordPlus = 0;

							}
						}
					}
					if (catNumber == 2) {
						if (ex > getDisplaySize().x * 2 / 3) {
							recordPlus = 0;
						} else {
							if (ex > getDisplaySize().x / 3) {
								recordPlus = 2;
							} else {
								recordPlus = 0;

							}
						}
					}

					if (catNumber == 3) {
						if (ex > getDisplaySize().x * 2 / 3) {
							recordPlus = 0;
						} else {
							if (ex > getDisplaySize().x / 3) {
								recordPlus = 2;
							} else {
								recordPlus = 0;

							}
						}
					}

				}

			}
		}
	}

	/**
	 * Builds the rows before switching the game state, so the cat is in place when the game screen
	 * animates in.
	 */
	public void startGame() {
		buildCatStaff();
		endGame = false;
		gameState.startAnim(GameState.GameStateAnim.Game);

	}

	private Handler endgameHdl = new Handler();
	/**
	 * Posted three seconds after ACTION_UP and cancelled by the next ACTION_DOWN, so a round ends
	 * after three seconds without a touch.
	 */
	private Runnable endgameRun = new Runnable() {
		public void run() {
			finishGame();
		};
	};

	/**
	 * Stops all four loops and animates the game views out. It writes the result into both the
	 * share text and the on-screen label, in minutes from 60 seconds up, otherwise in seconds.
	 * After 500 ms it switches to the finish state and shows the share screen.
	 */
	public void finishGame() {
		fingerOutHdl.removeCallbacks(fingerOutRun);
		timerHdl.removeCallbacks(timerRun);
		resultHdl.removeCallbacks(resultRun);
		catHdl.removeCallbacks(catRun);

		YoYo.with(Techniques.ZoomOut).duration(500)
				.playOn(findViewById(R.id.repeat));
		YoYo.with(Techniques.ZoomOut).duration(500)
				.playOn(findViewById(R.id.catemotion));

		// Uses the same 60-second threshold as timerRun, so shareTime already holds the
		// minutes-and-seconds form here.
		if (time > 59) {

			sharerText = getString(R.string.mrr) + " " + shareTime + " "
					+ getString(R.string.minutes) + " " +

					getString(R.string.inapp) + " " + getString(R.string.app_name) + " "
					+ getString(R.string.hash) + " "
					+ share_link;
			((TextView) findViewById(R.id.share_text)).setText(getString(R.string.mrr) + "\n" + shareTime + " "
					+ getString(R.string.minutes));

		} else {
			sharerText = getString(R.string.mrr) + " " + String.valueOf(time) + " "
					+ getString(R.string.seconds) + " " +

					getString(R.string.inapp) + " " + getString(R.string.app_name) + " "
					+ getString(R.string.hash) + " "
					+ share_link;

			((TextView) findViewById(R.id.share_text)).setText(getString(R.string.mrr) + "\n" + String.valueOf(time) + " "
					+ getString(R.string.seconds));

		}
 
		YoYo.with(Techniques.RotateOut).duration(500)
				.playOn(findViewById(R.id.catstaff));
		// The delay matches the 500 ms ZoomOut and RotateOut animations above.
		new Handler().postDelayed(new Runnable() {

			@Override	
			public void run() {
					
			gameState.startAnim(GameState.GameStateAnim.Finish);
			findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.share_button).setVisibility(View.VISIBLE);

			}
		}, 500);

	}

	/**
	 * Returns to the start state and resets the round. It cancels the pending finish, the timer,
	 * the restore loop and the point drain, sets cat 1, and clears time and scores so the next
	 * first touch restarts the loops.
	 */
	public void repeat() {
		gameState.startAnim(GameState.GameStateAnim.Start);
		endgameHdl.removeCallbacks(endgameRun);
		timerHdl.removeCallbacks(timerRun);

		fingerOutHdl.removeCallbacks(fingerOutRun);
		catHdl.removeCallbacks(catRun);
		endGame = false;
		startGame = true;

		catNumber = 1;
		time = 0;
		record = 0;
		recordPlus = 0;

		drawcat.startDraw();
	}

	@Override
	public void onBackPressed() {
		// Outside the start screen, Back acts like the back button, which restarts through
		// repeat() and is subject to the same yesClick check; on the start screen it leaves as
		// usual.
		if (gameState.gameState != GameState.GameStateAnim.Start) {
			onClick(findViewById(R.id.back));
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// Removes the repeating callbacks so they no longer run against this activity after it is
		// destroyed.
		super.onDestroy();
		catHdl.removeCallbacks(catRun);
		fingerOutHdl.removeCallbacks(fingerOutRun);
		timerHdl.removeCallbacks(timerRun);
		resultHdl.removeCallbacks(resultRun);
	}
	@Override
	public void onPause() {

		super.onPause();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {

		super.onStop();
		// Fades out the purring and stops vibration when the activity is no longer visible.
		stopPurr();

	}

	@Override
	public void onAnimEnd(GameState.GameStateAnim screen) {

		switch (screen) {
		case Start:
			findViewById(R.id.share_layout).setVisibility(View.INVISIBLE);
			findViewById(R.id.share_button).setVisibility(View.INVISIBLE);
			catstaff.setVisibility(View.VISIBLE);

			YoYo.with(Techniques.RotateIn).duration(10)
					.playOn(findViewById(R.id.catstaff));

			findViewById(R.id.repeat).setVisibility(View.VISIBLE);
			findViewById(R.id.catemotion).setVisibility(View.VISIBLE);

			YoYo.with(Techniques.ZoomIn).duration(10)
					.playOn(findViewById(R.id.repeat));
			YoYo.with(Techniques.ZoomIn).duration(10)
					.playOn(findViewById(R.id.catemotion));

			break;
		default: 

		}
	}

 
	/**
	 * Runs the save once write permission is available; other request codes are ignored.
	 */
	public void resultRequest(int requestCode) {
		switch (requestCode) {

		case REQUEST_WRITE:
			shareAll.shareButtons(createShareImg(Share.ShareType.SAVE),
					Share.ShareType.SAVE, sharerText);

			break;
		}
	}

	/**
	 * Snapshots share_layout through the drawing cache, with the bg image as its background. It
	 * then turns the cache off and clears the background so the screen looks as before. The bitmap
	 * is copied before the cache is disabled.
	 */
	private Bitmap createShareImg(Share.ShareType shareType) {
		findViewById(R.id.share_layout).setBackgroundResource(R.mipmap.bg);
		findViewById(R.id.share_layout).setDrawingCacheEnabled(true);
		Bitmap lastBitmap = Bitmap.createBitmap(findViewById(R.id.share_layout)
				.getDrawingCache());
		findViewById(R.id.share_layout).setDrawingCacheEnabled(false);
		findViewById(R.id.share_layout).setBackgroundResource(0);
		
		switch (shareType) {

		// Only SH changes the result: the snapshot is replaced by the launcher icon and sharerText
		// is reset to the invitation text; SHARE and SAVE keep the snapshot.
		case SH:
			lastBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.mipmap.ic_launcher);
			sharerText = getString(R.string.iplay) + " "
					+ getString(R.string.inapp) + " "
					+ getString(R.string.app_name) + " " + getString(R.string.hash)
					+ " " + getString(R.string.share_link);
			break;

		}

		return lastBitmap;
	}

 

}
