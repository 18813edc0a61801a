package com.bravalia.virtual.pet.cats;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** The start: does the host's part as a phone does, then prints the start screen. Not a test: it asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The host's media player must know the clips. Each loop of a clip doubles Robolectric's pending playback
     * events, so they are given a length that few games loop over.
     */
    static void knowTheClips() {
        // 60000 ms is each clip's length, so a 61000 ms hold loops once. 0 is the preparation
        // delay, so prepare ends at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** A phone starts the app in a new process; Robolectric keeps statics, so FileProvider's roots of the last test go. */
    static void newProcess() throws ReflectiveOperationException {
        // The name must match FileProvider's private static field, or getDeclaredField throws.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Launches the manifest's launcher activity: created, started, resumed, visible, with window focus. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws ReflectiveOperationException {
        // Cleared first, so that getUriForFile builds its roots from this test's directories
        // rather than an earlier test's.
        newProcess();
        knowTheClips();
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The cast is unchecked: a launcher that is not a MainActivity fails only where it is used
        // as one.
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(start.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(launcher, start).setup();
        controller.windowFocusChanged(true);
        // a phone draws the first frame; Robolectric's legacy graphics draw no view by themselves
        View face = controller.get().findViewById(R.id.catemotion);
        // setup() has laid the view out. A zero width or height would make createBitmap throw.
        face.draw(new Canvas(Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888)));
        return controller;
    }

    static void idleFor(long millis) {
        // The main looper runs posted and delayed work only as this advances its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        idleFor(5500);
        for (int id : new int[] {R.id.loading, R.id.startscreen, R.id.button1_start, R.id.button2_start, R.id.social}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (activity.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
    }
}
