/*
 * Plays one background track from the app's assets through a single MediaPlayer and can attach a
 * SubRip subtitle track to it. preloadBackgroundMusic creates the player, and every play, pause,
 * resume, stop and volume call then acts on it; end releases it and restores the defaults.
 * mIsPaused records any pause, while mManualPaused records only pauses requested through
 * pauseBackgroundMusic, so returning from the background resumes only music that the backgrounding
 * paused. As a Handler, the class also receives the message LoadSubtitle sends and attaches the
 * subtitle on its own Looper thread.
 */
package com.lanmerix.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanmerix.ew5.R;
import com.lanmerix.ew5.ew5Activity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The no-argument Handler constructor binds to the Looper of the constructing thread, which must
 * have one.
 */
public class ecMusic extends Handler {
    private static final String TAG = "ecMusic";
    private float mLeftVolume;
    private float mRightVolume;
    /**
     * Set by any pause, manual or from onEnterBackground; cleared by play, stop and resume.
     */
    private boolean mIsPaused;
    private MediaPlayer mBackgroundMediaPlayer;
    private String mCurrentPath;
    /**
     * Cleared by play, stop and resume, but not by initData.
     */
    private boolean mManualPaused = false;

    public ecMusic() {
        initData();
    }


    public void preloadBackgroundMusic(String path) {
        // The same path keeps the current player and its state. If creation fails, the player is
        // null but the path is still recorded, so preloading that path again does not retry.
        if (mCurrentPath == null || !mCurrentPath.equals(path)) {
            // preload new background music.

            // release old resource and create a new one
            if (mBackgroundMediaPlayer != null) {
                mBackgroundMediaPlayer.release();
            }
            mBackgroundMediaPlayer = createMediaPlayerFromAssets(path);

            mCurrentPath = path;
        }
    }

    public void playBackgroundMusic(boolean isLoop) {
        if (mBackgroundMediaPlayer == null) {
            ecLogUtil.ecLogError(TAG, "playBackgroundMusic: background media player is null");
        } else {
            mBackgroundMediaPlayer.setLooping(isLoop);

            try {
                // Every play prepares again and seeks to 0, so play always restarts from the
                // beginning. A playing or paused player is stopped first, because only a new or a
                // stopped player can be prepared.
                mBackgroundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mBackgroundMediaPlayer.seekTo(0);
                        mBackgroundMediaPlayer.start();
                    }
                });
                if (mBackgroundMediaPlayer.isPlaying() || mIsPaused) {
                    mBackgroundMediaPlayer.stop();
                }
                mBackgroundMediaPlayer.prepareAsync();
                // The flags clear before playback actually begins, since start happens later in
                // onPrepared.
                mIsPaused = false;
                mManualPaused = false;
            } catch (Exception e) {
                // State errors are only logged, and mIsPaused keeps whatever value it had.
                ecLogUtil.ecLogError(TAG, "playBackgroundMusic: error state");
            }

        }
    }

    public void stopBackgroundMusic() {
        if (mBackgroundMediaPlayer != null) {
            // After a stop, resume has no effect because mIsPaused is false; only
            // playBackgroundMusic restarts, by preparing again.
            mBackgroundMediaPlayer.stop();
            mIsPaused = false;
            mManualPaused = false;
        }
    }

    public void pauseBackgroundMusic() {
        // A player that is not playing is left alone, so the flags stay as they were.
        if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
            mBackgroundMediaPlayer.pause();
            mIsPaused = true;
            mManualPaused = true;
        }
    }

    public void resumeBackgroundMusic() {
        // This resumes after either kind of pause, unlike onEnterForeground.
        if (mBackgroundMediaPlayer != null && mIsPaused) {
            mBackgroundMediaPlayer.start();
            mIsPaused = false;
            mManualPaused = false;
        }
    }

    public void end() {
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.release();
        }
        // This drops the player reference and resets the volume to 0.5, so preload must run again
        // before the next play.
        initData();
    }

    public float getBackgroundVolume() {
        if (mBackgroundMediaPlayer != null) {
            // The setter always gives both channels the same value, so this is that common volume.
            return ((mLeftVolume + mRightVolume) / 2);
        }
        return 0f;
    }

    public void setBackgroundVolume(float volume) {
        // Clamped to 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0. The value is stored even with no
        // player, and createMediaPlayerFromAssets applies it to the next one.
        if (volume < 0.0f) {
            volume = 0.0f;
        }
        if (volume > 1.0f) {
            volume = 1.0f;
        }
        mLeftVolume = mRightVolume = volume;

        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.setVolume(volume, volume);
        }
    }

    private void initData() {
        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
        mBackgroundMediaPlayer = null;
        mIsPaused = false;
        mCurrentPath = null;
    }

    private MediaPlayer createMediaPlayerFromAssets(String path) {
        MediaPlayer mediaPlayer = null;
        Context context = ew5Activity.GetContext();
        try {
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(path);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.setVolume(mLeftVolume, mRightVolume);
        } catch (Exception e) {
            // Any failure yields null, which play logs as a null player and which stop, pause and
            // resume skip.
            mediaPlayer = null;
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
        return mediaPlayer;
    }

    private String getSubtitleFile(int res_id) {
        Context context = ew5Activity.GetContext();
        String resourceName = context.getResources().getResourceEntryName(res_id);
        // Copied once into app-private storage under the resource's entry name. Later calls reuse
        // that file. Returns "" if copying fails, and removes what was copied.
        File outFile = context.getFileStreamPath(resourceName);

        if (outFile.exists()) {
            ecLogUtil.ecLogDebug(TAG ,"Subtitle already exists");
            return outFile.getAbsolutePath();
        }
        ecLogUtil.ecLogDebug(TAG, "Subtitle does not exists, copy it from res/raw");
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getResources().openRawResource(res_id);
            fileOutputStream = new FileOutputStream(outFile, false);
            copyFile(inputStream, fileOutputStream);
            return outFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            outFile.delete();
        } finally {
            closeStreams(inputStream, fileOutputStream);
        }
        return "";
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; the caller owns and closes both streams.
     */
    private void copyFile(InputStream input, OutputStream output) throws IOException {
        int length;
        byte[] buffer = new byte[1024];
        while ((length = input.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
    }

    /**
     * Closes the specified streams, skipping null ones.
     */
    private void closeStreams(Closeable... closeable){
        if (closeable != null) {
            for (Closeable stream : closeable) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first track of the given type, or -1 if there is none.
     */
    private int findTrackIndexFor(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
        for (int i = 0; i < trackInfo.length; i++) {
            if (trackInfo[i].getTrackType() == mediaTrackType) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        // Only what 0 is acted on, the message LoadSubtitle sends.
        if (msg.what == 0){
            AddTimedTextSource();
        }
    }

    protected void LoadSubtitle(){
        // Subtitles are skipped below API level 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        Message message = new Message();
        message.obj = 0;
        message.what = 0;

        // Sending instead of calling directly makes AddTimedTextSource run on this handler's
        // Looper thread; obj is never read.
        sendMessage(message);
    }

    protected void AddTimedTextSource(){
        try {
            // This needs a preloaded player. A null player, or the empty path returned when
            // copying fails, throws, and the catch below only prints the error.
            this.mBackgroundMediaPlayer.addTimedTextSource(getSubtitleFile(R.raw.sub), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);

            MediaPlayer.TrackInfo[] info = this.mBackgroundMediaPlayer.getTrackInfo();

            if (info != null && info.length > 0) {
                // Every timed-text track found is selected in turn.
                for(int index = 0; index < info.length; ++index) {

                    MediaPlayer.TrackInfo trackInfo = info[index];
                    if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                        this.mBackgroundMediaPlayer.selectTrack(index);
                    }
                }
            }

            // The listener receives each subtitle cue but does nothing with it.
            this.mBackgroundMediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                @Override
                public void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the application will enter background
     */
    public void onEnterBackground() {
        try {
            if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
                mBackgroundMediaPlayer.pause();
                // mManualPaused stays false here, which is what lets onEnterForeground undo this
                // pause.
                mIsPaused = true;
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "onEnterBackground, IllegalStateException was triggered!");
        }

    }

    /**
     * Called when the application will enter foreground
     */
    public void onEnterForeground() {
        try {
            // Resumes only if the player was paused by going to background, not by
            // pauseBackgroundMusic.
            if (!mManualPaused && mBackgroundMediaPlayer != null && mIsPaused) {
                mBackgroundMediaPlayer.start();
                mIsPaused = false;
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "onEnterForeground, IllegalStateException was triggered!");
        }

    }
}
