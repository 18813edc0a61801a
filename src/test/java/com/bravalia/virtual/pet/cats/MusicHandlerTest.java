/*
 * Checks that a play issued 100 ms into a 200 ms fade-out wins over it. The purr player must end
 * up started at full volume, not paused and not at a partial volume.
 */
package com.bravalia.virtual.pet.cats;

import static com.bravalia.virtual.pet.cats.StartApp.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicHandlerTest {
    private ShadowMediaPlayer player;

    @Test
    public void playDuringAFadeOutEndsPlayingAtFullVolume() {
        // Clips need a known length before load, so this runs before the handler is made.
        StartApp.knowTheClips();
        // Keeps the shadow of the player the handler creates, so its state and volume can be read.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = shadow);
        MusicHandler purr = new MusicHandler(RuntimeEnvironment.getApplication());
        purr.load(R.raw.purr1, true);

        purr.play(200);
        idleFor(300);
        purr.pause(200);
        idleFor(100);
        purr.play(200);
        idleFor(300);

        assertTrue(purr.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(1f, player.getLeftVolume(), 0);
    }
}
