/*
 * Plays looping ambient sounds and a timed demo sound through one SoundPool, and keeps the user's
 * sound list and selection in shared preferences as JSON. loadData builds or restores both lists,
 * registers an A2DP connection receiver and loads each sound's raw resource into the pool;
 * playAllCheckedSounds, updateStatus and the pause methods then start, toggle and stop streams. A
 * background "timer" thread counts mMillisUntilFinished down for ambient play and
 * demoSoundFileTimer for the demo, once a second, and stops each at zero. Losing audio focus leads
 * to pauseOnLoseFocus, and Bluetooth connection changes can lead to release. loadData must run
 * first, since it creates the pool and the AudioManager that the other methods use.
 */
package com.quavorio.jbl.portable.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.quavorio.jbl.portable.event.HMEvent
import com.quavorio.jbl.portable.event.HMEventBus
import com.quavorio.jbl.portable.model.AmbientSoundModel
import com.quavorio.jbl.portable.storage.SPHelper
import com.quavorio.log.Logger
import com.quavorio.sdk.utils.JsonUtil

class AmbientSoundHelper private constructor() {

    /**
     * The JVM initializes this object on first access, so every caller of instance gets the same
     * helper without explicit locking.
     */
    private object AmbientSoundHelperHolder {
        val holder: AmbientSoundHelper = AmbientSoundHelper()
    }

    private var mSoundPool: SoundPool? = null
    private var mAudioManger: AudioManager? = null
    /**
     * Counts the load-complete callbacks that the pool reports.
     */
    private var mCountOFSound: Int = 0
    private var mContext: Context? = null

    /**
     * The full sound list, saved under "KEY_AS"; each entry's soundId and streamID refer to ids in
     * the current mSoundPool.
     */
    private var mDatas: MutableList<AmbientSoundModel>? = null

    /**
     * The selected sounds in the order they were added, so the last element is the most recent
     * choice; saved under "key_selected_ambient_sound_list".
     */
    private var selectedAmbientList: MutableList<AmbientSoundModel>? = null
    private var handlerThread: HandlerThread? = null
    private var updateHandler: Handler? = null
    /**
     * Set once in loadData as current music volume over max music volume, e.g. 6 of 15 gives 0.4;
     * playSound uses it for both channels.
     */
    private var mVolumnRatio: Float = 0f

    /**
     * Holds the device the demo was played for; the Bluetooth receiver compares connection events
     * against it.
     */
    var deviceAddress: String = ""
    var isPlaying: Boolean = false
    /**
     * Non-null means a demo stream is playing; the timer loop, pauseAllCheckedSounds and the focus
     * listener all use it as that flag.
     */
    var demoSoundStreamId: Int? = null
    var demoSoundId: Int? = null
    /**
     * Must be set before playDemoSound, which copies it into demoSoundFileTimer as a count of
     * one-second ticks.
     */
    var demoSoundDuration: Long? = null
    var lostFocus: Boolean? = false

    /**
     * 1500 ticks at one per second, so ambient play stops after 25 minutes.
     */
    private val defaultMillisUntilFinished: Int = 1000 + 500

    var demoSoundFileTimer: Int = defaultMillisUntilFinished
    /**
     * Decremented once a second while isPlaying is true; only release puts it back to the default.
     */
    var mMillisUntilFinished: Int = defaultMillisUntilFinished

    /**
     * Sets the priority of aliases for getPriorityAmbientSound; filled by ambientOrderList().
     */
    private var ambientOrderList: MutableList<String>? = null

    companion object {
        private const val TAG = "AmbientSoundHelper"
        val instance: AmbientSoundHelper = AmbientSoundHelperHolder.holder
    }

    /**
     * Transient and permanent loss both pause everything; focus gains fall into the else branch,
     * so playback does not resume by itself.
     */
    private val focusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            Logger.d(TAG, "onAudioFocusChange$focusChange")
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    if (isPlaying || demoSoundStreamId != null) {
                        pauseOnLoseFocus()
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    if (isPlaying || demoSoundStreamId != null) {
                        pauseOnLoseFocus()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * A connection of any device other than deviceAddress, or a disconnection of deviceAddress
     * itself, releases the whole player. While deviceAddress is still "", every connection event
     * counts as another device.
     */
    private val bluetoothConnectionStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED == action) {
                val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)

                // API 33 added the typed getParcelableExtra overload; older versions need the
                // deprecated untyped call.
                val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                }

                if (device?.address != null) {
                    Logger.d(TAG, "BluetoothA2dp state changed: $state")
                    Logger.d(TAG, "device.address: ${device.address}")
                    Logger.d(TAG, "deviceAddress: $deviceAddress")

                    when (state) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            if (deviceAddress != device.address) {
                                release()
                            }
                        }

                        BluetoothProfile.STATE_DISCONNECTED -> {
                            if (deviceAddress == device.address) {
                                release()
                            }
                        }
                    }
                }
            }
        }
    }

    fun getmDatas(): MutableList<AmbientSoundModel>? = mDatas

    /**
     * With soundAlreadySelected true, returns the only selected sound when exactly one is
     * selected, otherwise the highest-priority selected one. With false, returns the most recently
     * added sound. An empty list makes get(-1) throw, which the catch turns into null.
     */
    fun getLastSelectedAmbientSound(soundAlreadySelected: Boolean): AmbientSoundModel? {
        try {
            return if (soundAlreadySelected) {
                if (selectedAmbientList?.isNotEmpty() == true && selectedAmbientList?.size == 1) {
                    selectedAmbientList?.get(0)
                } else {
                    getPriorityAmbientSound()
                }
            } else {
                selectedAmbientList?.get(selectedAmbientList!!.size - 1)
            }
        } catch (_: Exception) {

        }
        return null
    }

    /**
     * The outer loop follows the priority order, so the winner does not depend on selection order.
     * For example, with selection [night, wave], "fire" finds nothing and "wave" matches, so wave
     * is returned. Aliases are compared ignoring case, and the return leaves both inline forEach
     * loops at once.
     */
    private fun getPriorityAmbientSound(): AmbientSoundModel? {
        ambientOrderList?.forEach { ambientSound ->
            selectedAmbientList?.let {
                it.forEach { sound ->
                    if (ambientSound.equals(sound.alias, true)) {
                        return sound
                    }
                }
            }
        }
        return null
    }

    /**
     * Builds the fixed order fire, wave, night, morning, river; loadData calls this again each
     * time it initializes.
     */
    private fun ambientOrderList() {
        ambientOrderList = mutableListOf()
        ambientOrderList?.add("fire")
        ambientOrderList?.add("wave")
        ambientOrderList?.add("night")
        ambientOrderList?.add("morning")
        ambientOrderList?.add("river")
    }

    fun playStatus(): Boolean = isPlaying

    /**
     * Each of the thread and the handler is created only when its field is null, so repeated calls
     * do not start a second loop.
     */
    @SuppressLint("HandlerLeak")
    fun initHandler() {
        if (handlerThread == null) {
            handlerThread = HandlerThread("timer")
            handlerThread?.start()
        }

        if (updateHandler == null) {
            // The handler runs on the "timer" thread, so Thread.sleep does not block the main
            // thread. handleMessage never returns: the single message sent below starts a loop
            // that lasts for the life of the thread, and checks once a second while nothing plays.
            updateHandler = object : Handler(handlerThread!!.looper) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)

                    // 主线程不能做耗时操作
                    while (true) {
                        // Ambient play is checked first, so the demo countdown runs only while no
                        // ambient sounds are playing.
                        if (isPlaying) {
                            Logger.d(TAG, "mMillisUntilFinished = $mMillisUntilFinished")
                            if (mMillisUntilFinished > 0) {
                                isPlaying = true
                                mMillisUntilFinished--

                                // 鼓励进行每秒一次的状态更新
                                HMEventBus.getDefault().post(HMEvent("as_play_on"))

                                Thread.sleep(1000)

                            } else {
                                // Clearing isPlaying keeps the next pass out of this branch, so
                                // "as_play_off" is posted once; this branch does not sleep, so the
                                // loop checks again at once.
                                isPlaying = false
                                pauseAllCheckedSounds()
                                HMEventBus.getDefault().post(HMEvent("as_play_off"))
                            }
                        } else if (demoSoundStreamId != null) {
                            Logger.d(TAG, "demoSoundFileTimer= $demoSoundFileTimer")
                            if (demoSoundFileTimer > 0) {
                                demoSoundFileTimer--
                                Thread.sleep(1000)
                            } else {
                                // pauseDemoSound sets demoSoundStreamId to null, so the next pass
                                // falls into the idle branch.
                                pauseDemoSound()
                            }
                        } else {
                            Thread.sleep(1000)
                        }
                    }
                }
            }.apply {
                // This one message starts the endless loop in handleMessage.
                this.sendEmptyMessage(0)
            }
        }
    }

    /**
     * Returns early while a pool exists, so repeated calls keep the current state; release sets
     * the pool to null so the next call rebuilds everything. A null context makes the
     * audioManager!! call throw.
     */
    fun loadData(context: Context?) {
        if (mSoundPool != null) {
            //Already initialized
            Logger.d(TAG, "mSoundPool is not null")
            return
        }

        // The selection is reset before the preferences are read, so no stale entries survive a
        // reload.
        selectedAmbientList = mutableListOf()
        ambientOrderList()

        mContext = context
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        val streamMaxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()

        // Registered here and unregistered in release.
        val filter = IntentFilter()
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 this overload with a flag argument is used.
            mContext?.registerReceiver(bluetoothConnectionStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext?.registerReceiver(bluetoothConnectionStateReceiver, filter)
        }

        // With max 15 and current 15 the ratio is 1.0, i.e. full pool volume at the current system
        // volume.
        mVolumnRatio = streamVolume / streamMaxVolume

        // Read config data from SharePreference
        val configStr = SPHelper.getString(context?.applicationContext, "KEY_AS", null)
        val selectedAmbientListStr = SPHelper.getString(context?.applicationContext, "key_selected_ambient_sound_list", null)

        Logger.d(TAG, "loadData configStr = $configStr")
        Logger.d(TAG, "loadData selectedAmbientListStr = $selectedAmbientListStr")

        // No saved config: creates five default sounds with wave and night checked, adds them to
        // the selection in the order wave, night, and writes both lists back so later loads take
        // the else branch.
        if (TextUtils.isEmpty(configStr)) {
            mDatas = mutableListOf()
            val wave = AmbientSoundModel().apply {
                icon = "am_wave"
                alias = "wave"
                iconChecked = "am_wave_checked"
                iconHL = "am_wave_hl"
                isChecked = true
                title = "wave"
                lightPackageId = "01"
                patternId = "03"
                colorLoop = 1.toByte()
                customColor = "82F286"
                packageName = "LightshowPackage_NATURE"
            }
            mDatas?.add(wave)
            selectedAmbientList?.add(wave)
            val night = AmbientSoundModel().apply {
                icon = "am_night"
                alias = "night"
                iconChecked = "am_night_checked"
                iconHL = "am_night_hl"
                isChecked = true
                title = "night"
                lightPackageId = "03"
                patternId = "0c"
                colorLoop = 0.toByte()
                customColor = "82F286"
                packageName = "LightshowPackage_SPIRITUAL"
            }
            mDatas?.add(night)
            selectedAmbientList?.add(night)
            val fire = AmbientSoundModel().apply {
                icon = "am_fire"
                alias = "fire"
                iconChecked = "am_fire_checked"
                iconHL = "am_fire_hl"
                isChecked = false
                title = "fire"
                lightPackageId = "01"
                patternId = "01"
                colorLoop = 1.toByte()
                customColor = "82F286"
                packageName = "LightshowPackage_NATURE"
            }
            mDatas?.add(fire)
            val morning = AmbientSoundModel().apply {
                icon = "am_morning"
                alias = "morning"
                iconChecked = "am_morning_checked"
                iconHL = "am_morning_hl"
                isChecked = false
                title = "morning"
                lightPackageId = "03"
                patternId = "0b"
                colorLoop = 0.toByte()
                customColor = "F1FB04"
                packageName = "LightshowPackage_SPIRITUAL"
            }
            mDatas?.add(morning)
            val river = AmbientSoundModel().apply {
                icon = "am_river"
                alias = "river"
                iconChecked = "am_river_checked"
                iconHL = "am_river_hl"
                isChecked = false
                title = "river"
                lightPackageId = "05"
                patternId = "0e"
                colorLoop = 1.toByte()
                customColor = "F1FB04"
                packageName = "LightshowPackage_WEATHER"
            }
            mDatas?.add(river)

            val configStrNew = JsonUtil.getJson().toJson(mDatas)
            val selectedAmbientListStrNew = JsonUtil.getJson().toJson(selectedAmbientList)

            Logger.d(TAG, "configStr = $configStrNew")
            Logger.d(TAG, "selectedAmbientListStr = $selectedAmbientListStrNew")
            Logger.d(TAG, "selectedAmbientList= ${selectedAmbientList?.size}")

            SPHelper.putString(context?.applicationContext, "KEY_AS", configStrNew)
            SPHelper.putString(context?.applicationContext, "key_selected_ambient_sound_list", selectedAmbientListStrNew)
        } else {
            try {
                val type = object : TypeToken<List<AmbientSoundModel>>() {}.type
                val selectedAmbientListType = object : TypeToken<List<AmbientSoundModel>>() {}.type

                mDatas = JsonUtil.getJson().fromJson(configStr, type)
                // When parsing the selection string gives null, an empty list is used, which the
                // step below then fills from the checked sounds.
                selectedAmbientList = JsonUtil.getJson().fromJson<MutableList<AmbientSoundModel>>(selectedAmbientListStr, selectedAmbientListType) ?: mutableListOf()

                // Rebuild the selection from the checked sounds when no selection was saved
                val isNeedListUpdate = selectedAmbientList!!.isEmpty()

                mDatas?.forEach { sound ->
                    // Ids are assigned again when the sounds are loaded
                    sound.soundId = 0
                    // A streamID of 0 tells updateStatus that the sound has no stream yet, so it
                    // starts a new one instead of resuming.
                    sound.streamID = 0
                    if (sound.isChecked && isNeedListUpdate) {
                        selectedAmbientList?.add(sound)
                    }
                }
                Logger.d(TAG, "selectedAmbientList= ${selectedAmbientList?.size} isNeedListUpdate= $isNeedListUpdate")
            } catch (exception: Exception) {
                // Clearing the config makes the next loadData rebuild the defaults; mDatas may
                // stay null here, and then no sounds get loaded.
                SPHelper.putString(context?.applicationContext, "KEY_AS", "")
            }
        }

        initAudioManger()
        loadAllSoundsFromDatas()
    }

    private fun initAudioManger() {
        mAudioManger = mContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    }

    @Suppress("DEPRECATION")
    private fun requestAudioFocus(): Int? {
        val attributes = AudioAttributes.Builder()
        attributes.setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)

        val focusRequestBuilder = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
        focusRequestBuilder.setAudioAttributes(attributes.build()).setOnAudioFocusChangeListener(focusChangeListener)

        return mAudioManger?.requestAudioFocus(focusRequestBuilder.build())
    }

    /**
     * Creates a pool of up to 20 streams and loads each sound from the raw resource whose name
     * equals its title. If any load throws, the loop stops at that sound, the sounds after it keep
     * soundId 0, and the config is cleared so defaults are rebuilt next time.
     */
    private fun loadAllSoundsFromDatas() {
        val spPoolBuilder = SoundPool.Builder()
        spPoolBuilder.setMaxStreams(20)

        val attributes = AudioAttributes.Builder()
        attributes.setLegacyStreamType(AudioManager.STREAM_MUSIC)
        spPoolBuilder.setAudioAttributes(attributes.build())

        Logger.d(TAG, "request focus mSoundPool init")

        mSoundPool = spPoolBuilder.build()
        try {
            mDatas?.forEach { data ->
                val resources = mContext?.resources
                val resId = resources?.getIdentifier(data.title, "raw", mContext?.packageName)

                Logger.d(TAG, "request focus resId = $resId")
                val soundId = mSoundPool?.load(mContext, resId!!, 1)
                Logger.d(TAG, "request focus soundId = $soundId")
                data.soundId = soundId!!
            }
        } catch (e: Exception) {
            SPHelper.putString(mContext?.applicationContext, "KEY_AS", "")
            Logger.e(TAG, "loadAllSoundsFromDatas exception: $e")
            e.printStackTrace()
        }

        mSoundPool?.setOnLoadCompleteListener { _, _, _ ->
            mCountOFSound++
            if (mCountOFSound == mDatas?.size) {
            }
        }
    }

    /**
     * Does nothing unless focus is granted. Otherwise it starts a new looping stream for every
     * checked sound, stores each stream id for later pause and resume, and then stops any demo.
     */
    fun playAllCheckedSounds() {
        val requestFocusResult = requestAudioFocus()
        if (requestFocusResult == null || requestFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.d(TAG, "request focus fail")
            return
        }
        Logger.d(TAG, "request focus success")

        isPlaying = true
        lostFocus = false

        mDatas?.forEach { data ->
            if (data.isChecked) {
                data.streamID = playSound(data.soundId)
            }
        }
        pauseDemoSound()
    }

    /**
     * The demo is stopped before pauseAllCheckedSounds so that demoSoundStreamId is already null
     * there and audio focus is abandoned.
     */
    fun pauseOnLoseFocus() {
        Logger.d(TAG, "pauseOnLoseFocus called")
        HMEventBus.getDefault().post(HMEvent("audio_focus_lost"))
        lostFocus = true
        pauseDemoSound()
        pauseAllCheckedSounds()
    }

    @Suppress("DEPRECATION")
    fun pauseAllCheckedSounds() {
        if (demoSoundStreamId == null) {
            val focusRequestResult = mAudioManger?.abandonAudioFocus(focusChangeListener)
            Logger.d(TAG, "request focus release :$focusRequestResult")
        }
        isPlaying = false

        mDatas?.forEach { data ->
            if (data.isChecked) {
                mSoundPool?.pause(data.streamID)
            }
        }
    }

    /**
     * Returns -1 without a pool. Otherwise plays at the stored volume ratio on both channels,
     * priority 1, loop -1 (repeat forever), normal rate, and returns the pool's stream id.
     */
    fun playSound(soundId: Int): Int {
        if (mSoundPool == null) {
            Logger.d(TAG, "request focus playSound  mSoundPool == null")
            return -1
        }
        val result = mSoundPool?.play(soundId, mVolumnRatio, mVolumnRatio, 1, -1, 1.0f)
        Logger.d(TAG, "request focus playSound  result = $result")
        return result!!
    }

    /**
     * The timer is set before the stream id, so the loop sees a positive count once
     * demoSoundStreamId is non-null. pauseAllCheckedSounds runs after the demo starts, so it
     * clears isPlaying and lets the loop reach the demo branch, but it keeps focus because a demo
     * stream now exists. demoSoundDuration and demoSoundId must be set first.
     */
    fun playDemoSound(deviceMAC: String) {
        val focusRequestResult = requestAudioFocus()
        if (focusRequestResult == null || focusRequestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.d(TAG, "request focus fail")
        }
        Logger.d(TAG, "request focus success")

        lostFocus = false
        deviceAddress = deviceMAC
        demoSoundFileTimer = demoSoundDuration!!.toInt()

        initHandler()

        demoSoundStreamId = playSound(demoSoundId!!)
        pauseAllCheckedSounds()

        HMEventBus.getDefault().post(HMEvent("as_play_off"))
    }

    /**
     * Posts the stop event only when a demo was actually playing, so calling it again does
     * nothing.
     */
    fun pauseDemoSound() {
        Logger.d(TAG, "pauseDemoSound")
        val streamId = demoSoundStreamId
        if (streamId != null) {
            mSoundPool?.pause(streamId)
            demoSoundStreamId = null

            HMEventBus.getDefault().post(HMEvent("event_as_demo_sound_play_off"))
        }
    }

    /**
     * Keeps only the seconds part of the length: 125500 ms gives 125500 % 60000 = 5500, then 5500
     * / 1000 = 5, so whole minutes are dropped.
     */
    private fun getSoundFileDuration(filePath: String): Long {
        val mmp = MediaPlayer.create(mContext, Uri.parse(filePath))
        val result = mmp.duration
        val duration = result % (1000 * 60 * 60) % (1000 * 60) / 1000
        return duration.toLong()
    }

    /**
     * Toggles the sound at index; an index outside the list is ignored. While playing, a checked
     * sound is paused and deselected, and an unchecked one is resumed or started and appended to
     * the selection. While idle, only the flag and the selection change. Both lists are then
     * saved.
     */
    fun updateStatus(index: Int) {
        if (mDatas.isNullOrEmpty() || mDatas!!.size <= index) {
            return
        }

        val data = mDatas!![index]
        if (isPlaying) {
            if (data.isChecked) {
                mSoundPool?.pause(data.streamID)
                data.isChecked = false
                selectedAmbientList?.remove(data)
            } else {
                var streamId = data.streamID
                // A non-zero streamID comes from an earlier play in this pool; zero means loadData
                // reset it, so a new stream is needed.
                if (streamId != 0) {
                    mSoundPool?.resume(streamId)
                } else {
                    streamId = data.soundId
                    data.streamID = playSound(streamId)
                }
                data.isChecked = true
                selectedAmbientList?.add(data)
            }
        } else {
            if (data.isChecked) {
                selectedAmbientList?.remove(data)
            } else {
                selectedAmbientList?.add(data)
            }

            val reverseStatus = !data.isChecked
            data.isChecked = reverseStatus
        }

        val configStr = JsonUtil.getJson().toJson(mDatas)
        val selectedAmbientListStr = JsonUtil.getJson().toJson(selectedAmbientList)

        Logger.d(TAG, "updateStatus configStr = $configStr")
        Logger.d(TAG, "updateStatus selectedAmbientListStr = $selectedAmbientListStr")
        Logger.d(TAG, "selectedAmbientList= ${selectedAmbientList?.size}")

        SPHelper.putString(mContext?.applicationContext, "KEY_AS", configStr)
        SPHelper.putString(mContext?.applicationContext, "key_selected_ambient_sound_list", selectedAmbientListStr)
    }

    /**
     * True only when at least two sounds are selected and the model's alias matches the last one,
     * ignoring case; a single selection gives false.
     */
    fun isLastSelectedAmbientSound(model: AmbientSoundModel?): Boolean {
        if (selectedAmbientList.isNullOrEmpty() || model == null) {
            return false
        }

        if (selectedAmbientList!!.size > 1) {
            return model.alias.equals(selectedAmbientList!![selectedAmbientList!!.size - 1].alias, true)
        }

        return false
    }

    /**
     * Saves an empty string, which loadData treats like no saved selection and rebuilds from the
     * checked sounds.
     */
    fun resetAmbientSound() {
        selectedAmbientList?.clear()
        SPHelper.putString(mContext?.applicationContext, "key_selected_ambient_sound_list", "")
        Logger.d(TAG, "selectedAmbientList= ${selectedAmbientList?.size}")
    }

    /**
     * Unregistering throws when the receiver is not registered, which the catch logs. The ambient
     * sounds are paused while a demo may still hold its stream id, then the demo is stopped, the
     * ids are cleared and the pool is released. The sound list is emptied and the timer is reset,
     * so a later loadData starts again from saved preferences.
     */
    fun release() {
        Logger.d(TAG, "request focus mSoundPool?.release()")
        isPlaying = false

        try {
            mContext?.unregisterReceiver(bluetoothConnectionStateReceiver)
        } catch (exception: Exception) {
            Logger.d(TAG, exception.toString())
            Logger.e(TAG, "exception: $exception")
        }

        pauseAllCheckedSounds()
        pauseDemoSound()

        demoSoundId = null
        demoSoundStreamId = null
        deviceAddress = ""
        mSoundPool?.release()
        mSoundPool = null

        updateHandler?.removeMessages(0)
        updateHandler?.removeCallbacksAndMessages(null)
        mMillisUntilFinished = defaultMillisUntilFinished

        mDatas?.clear()

        handlerThread?.quit()
    }

    /**
     * Builds a string such as "[wave,night]" from the checked sounds in list order: a comma goes
     * before every alias, and the leading "[," is then cut to "[". With nothing checked the result
     * is "[]".
     */
    fun getSelectedSoundAlias(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("[")
        mDatas?.forEach {
            if (it.isChecked) {
                stringBuilder.append(",").append(it.alias)
            }
        }

        stringBuilder.append("]")

        val selectedAmbientList = stringBuilder.toString()

        return selectedAmbientList.replace("[,", "[", false)
    }
}
