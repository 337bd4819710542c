/*
 * Plays one audio file in an endless loop on the system stream by chaining two MediaPlayer
 * instances with setNextMediaPlayer. On each completion, the finished player is released, the
 * waiting player becomes current, and a new waiting player is prepared and chained behind it. If
 * the first player cannot be prepared, current stays null, pause and resume do nothing, and
 * isPlaying reports false.
 */
package com.quavorio.ble.jbllink.business;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class LoopMediaPlayer {
    public static final String TAG = LoopMediaPlayer.class.getSimpleName();
    private String mFilePath = null;

    private MediaPlayer mCurrentPlayer = null;
    private MediaPlayer mNextPlayer = null;

    public LoopMediaPlayer(String filePath) {
        mFilePath = filePath;

        mCurrentPlayer = new MediaPlayer();
        mCurrentPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        mCurrentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mCurrentPlayer.start();
            }
        });

        try {
            mCurrentPlayer.setDataSource(filePath);
            // prepare() runs synchronously, so construction blocks until the file is loaded.
            mCurrentPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentPlayer.release();
            mCurrentPlayer = null;
            return;
        }

        // The next player can only be chained once the current one exists, so this runs last.
        createNextMediaPlayer(filePath);
    }

    public void stopAndRelease() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.stop();
            mCurrentPlayer.release();
        }

        if (mNextPlayer != null) {
            mNextPlayer.stop();
            mNextPlayer.release();
        }
    }

    public void pauseMusic() {
        if (mCurrentPlayer != null) {
            if (mCurrentPlayer.isPlaying())
                mCurrentPlayer.pause();
        }
    }

    public void resumeMusic() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.start();
        }
    }

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
            mCurrentPlayer = mNextPlayer;
            createNextMediaPlayer(mFilePath);
        }
    };

    private void createNextMediaPlayer(String filePath) {
        mNextPlayer = new MediaPlayer();
        mNextPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        try {
            mNextPlayer.setDataSource(filePath);
            mNextPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mNextPlayer.release();
            mNextPlayer = null;
            return;
        }
        // Chaining and the completion listener are set only when the next player prepared; on
        // failure the current player is left unchained and playback ends when it finishes.
        mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
        mCurrentPlayer.setOnCompletionListener(onCompletionListener);
    }

    public boolean isPlaying() {
        return mCurrentPlayer == null ? false : mCurrentPlayer.isPlaying();
    }
}
