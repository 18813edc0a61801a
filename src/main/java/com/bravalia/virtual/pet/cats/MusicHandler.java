/*
 * Fades one MediaPlayer's music in and out over a given time. load must run first, as play and
 * pause use the player it creates. Both set the playing flag at once and restart a shared Handler
 * loop that ramps volume toward 1 or 0, pausing the player only when a fade to 0 ends.
 */
package com.bravalia.virtual.pet.cats;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;

public class MusicHandler {
    private static final int FADE_STEP = 20;

    private final Context context;
    private final Handler fadeHdl = new Handler();
    private MediaPlayer player;
    private float volume = 0;
    private boolean playing = false;

    public MusicHandler(Context context) {
        this.context = context;
    }

    public void load(int rawResId, boolean looping) {
        player = MediaPlayer.create(context, rawResId);
        player.setLooping(looping);
    }

    public void play(int fadeMillis) {
        playing = true;
        if (!player.isPlaying()) {
            player.start();
        }
        fadeTo(1, fadeMillis);
    }

    public void pause(int fadeMillis) {
        playing = false;
        fadeTo(0, fadeMillis);
    }

    public boolean isPlaying() {
        return playing;
    }

    private void fadeTo(final float target, final int fadeMillis) {
        // Cancels any running fade so only one loop changes the volume.
        fadeHdl.removeCallbacksAndMessages(null);
        final float from = volume;
        final long start = SystemClock.uptimeMillis();
        fadeHdl.post(new Runnable() {
            @Override
            public void run() {
                // E.g. 250 ms into a 1000 ms fade gives 0.25; a zero duration jumps straight to
                // the target.
                float done = fadeMillis > 0 ? Math.min(1, (SystemClock.uptimeMillis() - start) / (float) fadeMillis) : 1;
                volume = from + (target - from) * done;
                player.setVolume(volume, volume);
                if (done < 1) {
                    fadeHdl.postDelayed(this, FADE_STEP);
                } else if (target == 0) {
                    player.pause();
                }
            }
        });
    }
}
