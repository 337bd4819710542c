/*
 * Plays one audio file in an endless loop on the system stream by chaining two MediaPlayer
 * instances for the same path. The constructor prepares the current player, which starts itself
 * once prepared, and createNextMediaPlayer prepares a second player and links it with
 * setNextMediaPlayer. When the current player completes, the listener releases it, promotes the
 * next player to current and prepares a fresh successor, so at most two players exist at once.
 * Pause, resume and isPlaying act only on the current player.
 */
package com.quavorio.ble.jbllink.pulse2;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class LoopMediaPlayer {
    public static final String TAG = LoopMediaPlayer.class.getSimpleName();
    private String mFilePath = null;
    private MediaPlayer mCurrentPlayer = null;
    private MediaPlayer mNextPlayer = null;

    /**
     * Stops and releases whichever players exist; MusicHelper drops the instance right after
     * calling this.
     */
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
        if (mCurrentPlayer != null && mCurrentPlayer.isPlaying()) {
            mCurrentPlayer.pause();
        }
    }

    /**
     * Calls start() on the current player only; the chained next player begins on its own when the
     * current one completes.
     */
    public void resumeMusic() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.start();
        }
    }

    public boolean isPlaying(){
        if(mCurrentPlayer==null){
            return false;
        }
        return mCurrentPlayer.isPlaying();
    }

    public LoopMediaPlayer(String path) {
        this.mFilePath = path;
        mCurrentPlayer = new MediaPlayer();
        mCurrentPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);

        mCurrentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
            @Override
            public void onPrepared(MediaPlayer mp) {
                mCurrentPlayer.start();
            }
        });
        // On a failure the player is released and nothing plays.
        try {
            mCurrentPlayer.setDataSource(path);
            mCurrentPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentPlayer.release();
            mCurrentPlayer = null;
            return;
        }
        // Reached only when the current player prepared, so createNextMediaPlayer can rely on
        // mCurrentPlayer being non-null.
        createNextMediaPlayer(path);
    }

    private void createNextMediaPlayer(String path) {

        mNextPlayer = new MediaPlayer();
        mNextPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);

        try {
            mNextPlayer.setDataSource(path);
            mNextPlayer.prepare();

        } catch (Exception e) {
            e.printStackTrace();
            mNextPlayer.release();
            mNextPlayer = null;
            return;
        }
        // The next player is prepared before being chained (one that fails is released, and the
        // current one plays out unchained). The completion listener is set again on each new
        // current player.
        mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
        mCurrentPlayer.setOnCompletionListener(onCompletionListener);
    }

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // mp is the player that just finished, the old current one; the chain has already
            // handed playback to mNextPlayer.
            mp.release();

            mCurrentPlayer = mNextPlayer;
            createNextMediaPlayer(mFilePath);
        }
    };
}
