/*
 * Exercises music and effects through ecNative's static calls while watching Robolectric's
 * MediaPlayer shadows. The Before method gives every data source a 60-second length and records
 * each MediaPlayer as it is created. That lets playMusic take the newest one as the music player.
 * The tests check that both volumes clamp to 0..1 and that an app pause and resume through
 * Game.controller restore music only when the game had not paused it itself.
 */
package com.lanmerix.ew5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.lanmerix.lib.ecNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Music and effects through ecNative, with the placeholder sound click.wav under the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    /**
     * Filled in creation order by the create listener, so the last entry is the newest player.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void aPhoneThatPlaysTheMusic() {
        // MediaInfo(60000, 0) gives any source a 60000 ms length and no preparation delay, so
        // click.wav can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private MediaPlayer playMusic() {
        ecNative.preloadBackgroundMusic("click.wav");
        ecNative.playBackgroundMusic(true);
        // Lets queued looper work run before the player's state is read.
        Game.idle();
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        return player;
    }

    @Test
    public void backgroundMusicPlaysPausesResumesStopsAndKeepsItsVolumeInRange() {
        Game.launch();
        MediaPlayer player = playMusic();
        assertTrue(player.isLooping());

        ecNative.pauseBackgroundMusic();
        assertFalse(player.isPlaying());
        ecNative.resumeBackgroundMusic();
        assertTrue(player.isPlaying());
        ecNative.stopBackgroundMusic();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());

        // 1.5 is clamped to 1.0, both in the stored volume and on the player itself; -0.2 below is
        // clamped to 0.0.
        ecNative.setBackgroundMusicVolume(1.5f);
        assertEquals(1.0f, ecNative.getBackgroundMusicVolume(), 0);
        assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0);
        ecNative.setBackgroundMusicVolume(-0.2f);
        assertEquals(0.0f, ecNative.getBackgroundMusicVolume(), 0);
    }

    @Test
    public void musicFollowsTheAppUnlessTheGamePausedIt() {
        Game.launch();
        MediaPlayer player = playMusic();
        Game.controller.pause();
        assertFalse(player.isPlaying());
        Game.controller.resume();
        assertTrue(player.isPlaying());

        // Once the game has paused music itself, an app pause and resume leave it paused.
        ecNative.pauseBackgroundMusic();
        Game.controller.pause().resume();
        assertFalse(player.isPlaying());
    }

    @Test
    public void effectsPlayAsStreamsAndKeepTheirVolumeInRange() {
        Game.launch();
        ecNative.preloadEffect("click.wav");
        assertNotEquals(0, ecNative.playEffect("click.wav", true));
        // A missing asset gives stream id 0 instead of throwing.
        assertEquals(0, ecNative.playEffect("missing.wav", false));

        ecNative.setEffectsVolume(1.5f);
        assertEquals(1.0f, ecNative.getEffectsVolume(), 0);
        ecNative.setEffectsVolume(-1f);
        assertEquals(0.0f, ecNative.getEffectsVolume(), 0);

        ecNative.pauseAllEffects();
        ecNative.resumeAllEffects();
        ecNative.stopAllEffects();
        ecNative.unloadEffect("click.wav");
        // After end(), playEffect still returns a nonzero id and the effects volume reads 0.5,
        // having been 0.0 just before.
        ecNative.end();
        assertNotEquals(0, ecNative.playEffect("click.wav", false));
        assertEquals(0.5f, ecNative.getEffectsVolume(), 0);
    }
}
