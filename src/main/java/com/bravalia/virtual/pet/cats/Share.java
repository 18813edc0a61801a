/*
 * Writes a bitmap as a PNG, then either saves it in the public Pictures directory or offers it to
 * other apps. Saving names the file after the current time, has the media scanner index it and
 * shows a toast. Sharing overwrites one file in the app's external cache and opens a chooser for
 * an ACTION_SEND. Only SAVE saves; SH and SHARE both share.
 */
package com.bravalia.virtual.pet.cats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Share {

    public enum ShareType {SH, SHARE, SAVE}

    private static final String TAG = "Share";
    /**
     * Request code of the chooser; activityResultVK compares returned results against it.
     */
    private static final int SHARE_REQUEST = 1001;

    private final Activity activity;

    public Share(Activity activity) {
        this.activity = activity;
    }

    public void shareButtons(Bitmap image, ShareType type, String text) {
        boolean save = type == ShareType.SAVE;
        File dir = save ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : activity.getExternalCacheDir();
        // The directory may not exist yet. The result is ignored: if it fails, opening the stream
        // below throws an IOException that is caught.
        dir.mkdirs();
        File file = new File(dir, save ? "cat_" + System.currentTimeMillis() + ".png" : "share.png");
        // Try-with-resources closes the stream even if compress throws; PNG is lossless, so the
        // quality argument has no effect.
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "can't write " + file, e);
            // After a failed write, nothing is scanned, announced or sent.
            return;
        }

        if (save) {
            MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
            Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show();
        } else {
            // FileProvider turns the cache file into a content URI under the authority
            // "<package>.fileprovider". The read-grant flag lets the receiving app open it.
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_TEXT, text);
            // A null title leaves the chooser's title to the system; starting it for a result
            // brings SHARE_REQUEST back to the activity.
            activity.startActivityForResult(Intent.createChooser(send, null), SHARE_REQUEST);
        }
    }

    /**
     * Reads only the request code: 0 for the chooser's result, 1 for any other (request code 7
     * gives 1).
     */
    public int activityResultVK(int requestCode, int resultCode, Intent data) {
        return requestCode == SHARE_REQUEST ? 0 : 1;
    }
}
