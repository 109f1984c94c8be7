/*
 * Plays sound effects from the app's assets through one SoundPool of up to five streams. Each
 * asset path is loaded once and its sound id is cached. playEffect loads on demand and records
 * each stream it starts under its path, so unloading, volume changes, stop, pause and resume can
 * reach those streams. end releases the pool and starts again with empty maps and the default
 * volume.
 */
package com.lanmerix.lib;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.lanmerix.ew5.ew5Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays the short sound effects from the assets.
 */
public class ecSound {
    private static final String TAG = "ecSound";
    /**
     * A play beyond five concurrent streams makes SoundPool drop a stream to make room.
     */
    private static final int MAX_STREAMS = 5;

    private SoundPool mSoundPool;
    // path -> the sound loaded from it
    private HashMap<String, Integer> mSoundIds;
    // path -> the streams started from it
    private HashMap<String, ArrayList<Integer>> mStreamIds;
    private float mEffectsVolume;

    public ecSound() {
        initData();
    }

    private void initData() {
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(MAX_STREAMS)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
        mSoundIds = new HashMap<String, Integer>();
        mStreamIds = new HashMap<String, ArrayList<Integer>>();
        // The default volume, used for both left and right channels.
        mEffectsVolume = 0.5f;
    }

    /**
     * Returns the sound id, or -1 when the asset cannot be opened.
     */
    public int preloadEffect(String path) {
        Integer soundId = mSoundIds.get(path);
        if (soundId == null) {
            try {
                AssetFileDescriptor afd = ew5Activity.GetContext().getAssets().openFd(path);
                // load is asynchronous: the id comes back at once, but a play made straight after
                // may find the sample not ready and return 0.
                soundId = mSoundPool.load(afd, 1);
                afd.close();
            } catch (IOException e) {
                ecLogUtil.ecLogError(TAG, "preloadEffect: cannot open " + path);
                // A failed open is not cached, so every later call for this path tries to open it
                // again.
                return -1;
            }
            mSoundIds.put(path, soundId);
        }
        return soundId;
    }

    public void unloadEffect(String path) {
        // The path's streams are stopped before its sound is unloaded, and both map entries are
        // removed.
        ArrayList<Integer> streamIds = mStreamIds.remove(path);
        if (streamIds != null) {
            for (int streamId : streamIds) {
                mSoundPool.stop(streamId);
            }
        }
        Integer soundId = mSoundIds.remove(path);
        if (soundId != null) {
            mSoundPool.unload(soundId);
        }
    }

    /**
     * Returns the stream id, 0 when the sound could not be played.
     */
    public int playEffect(String path, boolean isLoop) {
        int soundId = preloadEffect(path);
        // preloadEffect's -1 becomes 0, the same value SoundPool itself returns for no stream.
        if (soundId == -1) {
            return 0;
        }
        // A loop value of -1 repeats until stopped and 0 plays once. Priority is 1 and rate is
        // 1.0.
        int streamId = mSoundPool.play(soundId, mEffectsVolume, mEffectsVolume, 1, isLoop ? -1 : 0, 1.0f);
        // Only started streams are recorded. Ids of finished one-shot streams stay in the list
        // until unloadEffect, stopAllEffects or end removes them.
        if (streamId != 0) {
            ArrayList<Integer> streamIds = mStreamIds.get(path);
            if (streamIds == null) {
                streamIds = new ArrayList<Integer>();
                mStreamIds.put(path, streamIds);
            }
            streamIds.add(streamId);
        }
        return streamId;
    }

    public float getEffectsVolume() {
        return mEffectsVolume;
    }

    public void setEffectsVolume(float volume) {
        // Clamped to [0, 1] like the background music.
        if (volume < 0.0f) {
            volume = 0.0f;
        }
        if (volume > 1.0f) {
            volume = 1.0f;
        }
        mEffectsVolume = volume;

        // The new volume also goes to every recorded stream. SoundPool ignores ids of streams that
        // have already ended.
        for (ArrayList<Integer> streamIds : mStreamIds.values()) {
            for (int streamId : streamIds) {
                mSoundPool.setVolume(streamId, volume, volume);
            }
        }
    }

    public void stopAllEffects() {
        for (ArrayList<Integer> streamIds : mStreamIds.values()) {
            for (int streamId : streamIds) {
                mSoundPool.stop(streamId);
            }
        }
        // Only the stream ids are dropped; loaded sounds stay in mSoundIds, so later plays need no
        // reload.
        mStreamIds.clear();
    }

    public void pauseAllEffects() {
        // The ids are kept, so resumeAllEffects can reach the same streams.
        for (ArrayList<Integer> streamIds : mStreamIds.values()) {
            for (int streamId : streamIds) {
                mSoundPool.pause(streamId);
            }
        }
    }

    public void resumeAllEffects() {
        for (ArrayList<Integer> streamIds : mStreamIds.values()) {
            for (int streamId : streamIds) {
                mSoundPool.resume(streamId);
            }
        }
    }

    public void end() {
        // A released pool cannot be used again, so initData builds a new one. The old sound ids
        // are dropped with the maps.
        mSoundPool.release();
        initData();
    }

    /**
     * autoPause and autoResume leave the streams that the game paused itself paused.
     */
    public void onEnterBackground() {
        // This pauses the whole pool at once, without going through mStreamIds.
        mSoundPool.autoPause();
    }

    public void onEnterForeground() {
        mSoundPool.autoResume();
    }
}
