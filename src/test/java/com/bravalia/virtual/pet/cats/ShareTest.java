/*
 * Tests sharing and saving through MainActivity's buttons: the share and save buttons on the
 * result card, and the start screen's sh button. sent takes the chooser started for a result and
 * unwraps its ACTION_SEND of image/png. stream opens the shared URI as a receiving app would, and
 * assertPng checks the first bytes of the PNG signature. The last test checks that results with
 * other request codes still reach fragments.
 */
package com.bravalia.virtual.pet.cats;

import static com.bravalia.virtual.pet.cats.StartApp.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = StartApp.launch().get();
    }

    private void toResultCard() {
        // A 2000 ms hold, then the same 4500 ms wait after which the result card shows.
        MainActivityTest.playGame(activity, 2000);
        idleFor(4500);
    }

    /** The ACTION_SEND inside the chooser that was started for a result. */
    private Intent sent() {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        return send;
    }

    private static void assertPng(InputStream in) throws IOException {
        byte[] head = new byte[4];
        try (in) {
            in.read(head);
        }
        // 0x89 followed by 'P', 'N', 'G' starts every PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    /** The stream as the receiving app reads it: a content URI that the share grants it. */
    private InputStream stream(Intent send) throws IOException {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Without this flag the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Opening through the content resolver goes through the FileProvider, so this checks that
        // the URI leads back to the written file.
        return activity.getContentResolver().openInputStream(uri);
    }

    @Test
    public void shareSendsTheResultCardWithItsText() throws IOException {
        toResultCard();
        activity.findViewById(R.id.share).performClick();

        Intent send = sent();
        // The shared text puts the seconds on one line, unlike the card's two lines.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("My cat purred for \\d seconds in the app .*"));
        assertPng(stream(send));
    }

    @Test
    public void saveWritesAPictureOnlyOnceWriteIsGranted() throws IOException {
        toResultCard();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        activity.findViewById(R.id.save).performClick();
        // Save first asks for permission with request code 2; nothing is written yet.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        // After a denial the Pictures directory is either absent or empty.
        assertFalse(pictures.exists() && pictures.list().length > 0);

        activity.findViewById(R.id.save).performClick();
        // The grant is recorded before the callback, so the write that follows finds the
        // permission held.
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        File[] saved = pictures.listFiles();
        // Exactly one cat_<millis>.png is written.
        assertEquals(1, saved.length);
        assertPng(new FileInputStream(saved[0]));
    }

    @Test
    public void shareTheAppSendsTheIconWithTheInvite() throws IOException {
        idleFor(5500);
        activity.findViewById(R.id.sh).performClick();

        Intent send = sent();
        assertEquals("I play in the app Virtual Pet Cats #VirtualPetCats " + activity.getString(R.string.share_link),
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertPng(stream(send));
    }

    /** Records the results that reach it through FragmentActivity, StartActivity's super. */
    public static class ResultProbe extends Fragment {
        int resultCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
        }
    }

    @Test
    public void resultsThatAreNotSharesGoOnToSuper() {
        ResultProbe probe = new ResultProbe();
        // commitNow attaches the fragment at once, so it can start an activity on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(probe, "probe").commitNow();
        Intent pick = new Intent(Intent.ACTION_PICK);
        // The support library sends this with a request code that also carries the fragment's
        // index, so the activity sees a code other than 7 and other than Share's 1001.
        probe.startActivityForResult(pick, 7);

        // The result reaches the probe only if MainActivity passes it on to FragmentActivity's
        // onActivityResult.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());

        assertEquals(Activity.RESULT_OK, probe.resultCode);
    }
}
