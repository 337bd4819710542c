/*
 * Card that inflates play_music_details_layout into itself and lets the user control playback on a
 * broadcasting device. setDeviceDetails stores the device and chooses between an animated playing
 * state and a static image with a default description. The seek bar and the play/pause, previous
 * and next buttons then act on that device, but only once a listener has also been set through
 * setListener. A volume drag sets volumeChangeFromApp, and a main-thread handler clears it one
 * second after the last drag.
 */
package com.quavorio.jbl.portable.ui.customviews.partyboost

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.maintab.partyboost.PartyBoostSelectedListener
import com.quavorio.jbl.portable.ui.activities.maintab.partyboost.PartyModeSupportedType
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice

/**
 * Card showing the broadcasting device's music state with play/pause, previous, next and volume controls.
 */
class MusicPlayCard
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr),
    SeekBar.OnSeekBarChangeListener,
    View.OnClickListener {
    private var musicDescription: CustomFontTextView? = null

    private var musicImageView: AppCompatImageView? = null

    private lateinit var musicAnimation: LottieAnimationView
    private lateinit var volumeSeekBar: AppCompatSeekBar
    private lateinit var nearByMusicContainer: ConstraintLayout

    private lateinit var previous: AppCompatImageView
    private lateinit var playPause: AppCompatImageView
    private lateinit var next: AppCompatImageView
    private var listener: PartyBoostSelectedListener? = null
    private var hmDevice: HmDevice? = null
    private var volumeChangeFromApp = false

    // Runs from the init block at the end of the class, after every property initializer including
    // aHandler, so all lateinit views are assigned before any listener can fire.
    private fun initView(context: Context) {
        val layoutInflater = LayoutInflater.from(context)
        // Attaching to this view returns this view itself, so the lookups below on view and on
        // this search the same tree.
        val view = layoutInflater.inflate(R.layout.play_music_details_layout, this, true);

        musicDescription = view.findViewById(R.id.musicDescription)
        musicImageView = view?.findViewById(R.id.musicImageView)
        musicAnimation = findViewById(R.id.musicAnimation)
        nearByMusicContainer = findViewById(R.id.nearByMusicContainer)
        previous = findViewById(R.id.previous)
        playPause = findViewById(R.id.playPause)
        next = findViewById(R.id.next)
        volumeSeekBar = findViewById(R.id.volumeSeekBar)
        volumeSeekBar.setOnSeekBarChangeListener(this)

        playPause.setOnClickListener(this)
        previous.setOnClickListener(this)
        next.setOnClickListener(this)
    }

    fun setDeviceDetails(
        isBroadcastAvailable: Boolean,
        broadCastedDevice: HmDevice?,
        partyModeSupportedType: PartyModeSupportedType
    ) {
        hmDevice = broadCastedDevice
        // When a broadcast is available, the animation replaces the static image and the text
        // depends on whether the device reports an A2DP connection. A null device leaves the
        // description and container as they were.
        if (isBroadcastAvailable) {
            musicImageView?.visibility = View.INVISIBLE
            musicAnimation.visibility = View.VISIBLE
            musicAnimation.playAnimation()
            broadCastedDevice?.apply {
                if (isA2dpConnected()) {
                    // The device name is HTML-escaped before it goes into the format string, so
                    // characters such as < or & in a name appear as text instead of being parsed
                    // by Html.fromHtml.
                    musicDescription?.text = Html.fromHtml(
                        String.format(
                            resources.getString(R.string.music_indicator_playing_desc),
                            broadCastedDevice?.deviceName?.let { Html.escapeHtml(it) }
                        ), 0
                    )
                    nearByMusicContainer.isVisible = true
                } else {
                    nearByMusicContainer.isVisible = true
                    musicDescription?.text = Html.fromHtml(
                        String.format(
                            resources.getString(R.string.near_muisc_indicator_desc),
                            broadCastedDevice?.deviceName?.let { Html.escapeHtml(it) }
                        ), 0
                    )
                }

            }

        } else {
            nearByMusicContainer.isVisible = true
            musicImageView?.visibility = View.VISIBLE
            musicAnimation.visibility = View.GONE
            musicDescription?.text = resources.getString(R.string.muisc_des)
        }

    }

    fun setListener(fragment: Fragment) {
        // The cast throws ClassCastException if the fragment does not implement
        // PartyBoostSelectedListener.
        this.listener = fragment as PartyBoostSelectedListener
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    // Volume is sent only when the drag ends, not on each progress change, and the final value
    // goes both straight to the device and to the listener.
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        Logger.d("onStopTrackingTouch", seekBar?.progress.toString())
        hmDevice?.let { device ->
            listener?.let { listener ->
                device.setVolume(seekBar?.progress!!) // 音频通道音量设置
                listener.setMusicPlayVolume(device, seekBar?.progress!!)
                volumeChangeFromApp = true
                // Removing the pending message first restarts the one-second timer, so repeated
                // drags keep volumeChangeFromApp true until one second after the last one.
                aHandler.removeMessages(MSG_UPDATE_VOLUME)
                aHandler.sendEmptyMessageDelayed(MSG_UPDATE_VOLUME, 1000)
            }
        }
    }

    override fun onClick(view: View?) {
        hmDevice?.let { device ->
            listener?.let { listener ->
                when (view?.id) {
                    R.id.playPause -> {
                        // The device's playing state is flipped locally and the icon is updated
                        // before the listener is told: a playing device is set to paused and shows
                        // the play icon, and a paused one the reverse.
                        if (device.isMusicPlaying()) {
                            device.setMusicPlaying(false)
                            playPause.setImageResource(R.drawable.ic_play_bigger)
                        } else {
                            device.setMusicPlaying(true)
                            playPause.setImageResource(R.drawable.ic_music_pause)
                        }
                        listener.setMusicPlayPause(device)
                    }
                    R.id.previous -> {
                        // Previous and next only forward to the listener; device state and icons
                        // stay unchanged.
                        listener?.setMusicPlayPrevious(device)
                    }
                    R.id.next -> {
                        listener?.setMusicPlayNext(device)
                    }
                }
            }

        }


    }

    companion object {
        const val MSG_UPDATE_VOLUME = 101
    }

    // Bound to the main looper, so the flag reset runs on the UI thread; any message other than
    // MSG_UPDATE_VOLUME is ignored.
    private val aHandler = @SuppressLint("HandlerLeak") object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_UPDATE_VOLUME) {
                volumeChangeFromApp = false
            }
        }
    }

    init {
        initView(context)
    }
}
