/*
 * Watches music-stream volume broadcasts and reports them to one listener after a delay, and reads
 * or sets that stream through the system AudioManager. registerReceiver creates a private
 * VolumeBroadcastReceiver on the application context. Each matching broadcast cancels any pending
 * main-looper message and schedules a new one 600 ms later, so a burst of changes yields one
 * callback. When the message runs, it updates currentVolume on the weakly held observer and calls
 * volumeChangeListener. Broadcasts that arrive while the listener is null are dropped, and
 * unregisterReceiver also clears the listener.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.quavorio.jbl.portable.JBLConnectBaseApplication
import com.quavorio.log.Logger
import java.lang.ref.WeakReference

/**
 * VolumeChangeObserver
 *
 * Observer for the system volume change
 * Controller for the system volume
 */
class VolumeChangeObserver {

    private var mContext: Context? = null
    private var mAudioManager: AudioManager? = null
    private var mVolumeBroadcastReceiver: VolumeBroadcastReceiver? = null
    /**
     * Keeps registerReceiver from registering twice and unregisterReceiver from unregistering a
     * receiver that was never registered.
     */
    private var mRegistered = false

    var volumeChangeListener: VolumeChangeListener? = null
    /**
     * Last volume delivered by the delayed handler, starting at 0; unlike currentMusicVolume it is
     * not read from the AudioManager.
     */
    var currentVolume = 0


    init {
        mContext = JBLConnectBaseApplication.getAppContext()
        //Get the system audio manager
        mAudioManager = mContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    fun registerReceiver() {
        if (!mRegistered) {
            // Each registration makes a new receiver with its own handler, so its removeMessages
            // cannot cancel messages still pending on an earlier receiver.
            mVolumeBroadcastReceiver = VolumeBroadcastReceiver(this)
            val filter = IntentFilter()
            filter.addAction(VOLUME_CHANGED_ACTION)
            filter.addAction(STREAM_VOLUME_CHANGED_ACTION)
            // On API 33 and later the flag stops other apps from sending to this receiver; older
            // releases use the overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext?.registerReceiver(
                    mVolumeBroadcastReceiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                mContext?.registerReceiver(mVolumeBroadcastReceiver, filter)
            }
            mRegistered = true
        }
    }

    fun unregisterReceiver() {
        if (mRegistered) {
            try {
                // If this throws, the stack trace is printed and both the listener and mRegistered
                // stay as they were, so a later call tries again.
                mContext!!.unregisterReceiver(mVolumeBroadcastReceiver)
                volumeChangeListener = null
                mRegistered = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Queried on each access, so it gives the stream's volume at that moment rather than the last
     * broadcast value.
     */
    val currentMusicVolume: Int
        /**
         * Get the music volume
         *
         * @return the current music stream volume, or -1 without an audio manager
         */
        get() {
            if (mAudioManager != null) {
                return mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
            return -1
        }


    val maxMusicVolume: Int
        /**
         * Get the max music volume
         *
         * @return the max music stream volume, or 30 without an audio manager
         */
        get() {
            if (mAudioManager != null) {
                return mAudioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            }
            return 30
        }


    private fun setMediaVolume(volume: Int) {
        mAudioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND)
    }

    private fun increaseVolume() {
        mAudioManager!!.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_RAISE,
            AudioManager.FLAG_SHOW_UI
        )
    }

    private fun decreaseVolume() {
        mAudioManager!!.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_LOWER,
            AudioManager.FLAG_SHOW_UI
        )
    }


    /**
     * Holds the observer only through a WeakReference, so a registered receiver does not keep the
     * observer alive; once the reference is cleared, onReceive and the handler do nothing.
     */
    private class VolumeBroadcastReceiver(volumeChangeObserver: VolumeChangeObserver) :
        BroadcastReceiver() {
        private val aHandler: Handler =
            object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    if (msg.what == MSG_UPDATE_VOLUME) {
                        Logger.d(TAG, "volume update called")
                        val observer = mObserverWeakReference.get()
                        // This reports the broadcast's new value and its previous value.
                        observer?.let {
                            observer.currentVolume = msg.arg1
                            // maxMusicVolume is read when the message runs, not when the broadcast
                            // arrived.
                            observer.volumeChangeListener?.onVolumeChanged(
                                observer.currentVolume, observer.maxMusicVolume, msg.arg2)
                        }
                    }
                }
            }
        private val mObserverWeakReference: WeakReference<VolumeChangeObserver> = WeakReference(
            volumeChangeObserver
        )

        private var functionDelay = false


        override fun onReceive(context: Context, intent: Intent) {

            // Only the volume-changed action for STREAM_MUSIC is handled; the stream type defaults
            // to -1, so a missing extra never matches.
            if (VOLUME_CHANGED_ACTION == intent.action &&
                intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC
            ) {
                val newVolume = intent.getIntExtra(EXTRA_VOLUME_STREAM_VALUE, 0)
                val preVolume =
                    intent.getIntExtra(EXTRA_PREV_VOLUME_STREAM_VALUE, 0)
                val observer = mObserverWeakReference.get()
                // Nothing is scheduled without a listener. Example: broadcasts with new/previous
                // values 6/5 and then 7/6 within 600 ms leave only the second message, so the
                // listener gets 7 and 6, not 5.
                if (observer != null && observer.volumeChangeListener != null) {
                    Logger.d(TAG, "newVolume = $newVolume, preVolume = $preVolume")
                    // Debounce: only the last change within 600 ms is reported
                    aHandler.removeMessages(MSG_UPDATE_VOLUME)
                    aHandler.sendMessageDelayed(
                        aHandler.obtainMessage(MSG_UPDATE_VOLUME, newVolume, preVolume), 600)
                }
            }
        }
    }

    interface VolumeChangeListener {
        fun onVolumeChanged(volume: Int, maxVolume: Int, preVolume: Int)
    }

    companion object {
        private const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
        private const val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
        private const val EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE"
        private const val EXTRA_PREV_VOLUME_STREAM_VALUE =
            "android.media.EXTRA_PREV_VOLUME_STREAM_VALUE"

         private const val STREAM_VOLUME_CHANGED_ACTION =
            "android.media.STREAM_VOLUME_CHANGED_ACTION"
        private const val TAG = "VolumeChangeObserver"
        /**
         * The Message.what value the receiver's handler uses to schedule, cancel and recognise
         * pending volume updates.
         */
        const val MSG_UPDATE_VOLUME = 101
    }
}
