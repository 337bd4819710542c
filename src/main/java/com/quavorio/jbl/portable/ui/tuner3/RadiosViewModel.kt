/*
 * Keeps a speaker's FM/DAB radio state in LiveData for the tuner screens and sends radio commands
 * to that speaker. onResume registers a connection listener and a global device listener for
 * mainDevice, and onCleared removes them; a disconnect of mainDevice posts PAGE_FINISH_SELF. Read
 * and change events both go to processMsg, which handles only successful messages from mainDevice,
 * updates the device's current station, radio type, audio source and preset states, and posts the
 * results. Command methods send with a null callback, so every answer returns through that
 * listener path, and mainDevice must be set through init, initMainDevice or updateMainDevice
 * first.
 */
package com.quavorio.jbl.portable.ui.tuner3

import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.command.ReqRadioInfoCommand
import com.quavorio.sdk.command.SetRadioInfoCommand
import com.quavorio.sdk.connect.DeviceConnector
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.PresetStation
import com.quavorio.sdk.message.RadioInfo
import com.quavorio.sdk.message.RadioInfo.Command
import com.quavorio.sdk.message.RadioInfo.RequestType
import com.quavorio.sdk.message.RadioInfo.Type as RadioType
import com.quavorio.sdk.utils.AudioSource
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StatusCode
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Relies on BaseViewModel for mainDevice, pageStatus and smartPostValue; each private
 * MutableLiveData or SingleLiveData below is exposed through a read-only LiveData property, except
 * currentStation, which exposes the mutable one.
 */
class RadiosViewModel : BaseViewModel() {
    companion object {
        val TAG = RadiosViewModel::class.simpleName
        /**
         * Value posted to pageStatus by finishSelf when mainDevice drops to STATE_DISCONNECTED
         * while switchBLEToBrEdr is not true.
         */
        val PAGE_FINISH_SELF = "PAGE_FINISH_SELF"
    }

    /**
     * Guard for the delayed preset post in processMsg: true from the moment an FMPreset or
     * DABPreset reply schedules the 150 ms post until that post runs, so further preset replies in
     * that window only update presetStationList and rely on the post already scheduled. onResume
     * sets it back to false.
     */
    private var shouldLock: Boolean = false

    /**
     * Notify the station sets.
     */
    private val notifyStationList = CopyOnWriteArrayList<RadioInfo.Station>()


    /**
     * The scanned station sets.
     */
    private val scannedStationList = CopyOnWriteArrayList<RadioInfo.Station>()
    var isScannedBefore = false
    private var notifiedPresetStationList = CopyOnWriteArrayList<RadioInfo.Station>()

    /**
     * Station list LiveData
     */
    private val _stationListLiveData = MutableLiveData<List<RadioInfo.Station>?>()
    var stationListLiveData: LiveData<List<RadioInfo.Station>?> = _stationListLiveData

    /**
     * Scanned station list LiveData
     */
    private val _scannedStationListLiveData = MutableLiveData<List<RadioInfo.Station>?>()
    /**
     * Receives the de-duplicated scan list after each FunctionalityScanResult notification, and
     * null from clearScannedStationList.
     */
    var scannedStationListLiveData: LiveData<List<RadioInfo.Station>?> =
        _scannedStationListLiveData

    /**
     * Station scan status notification LiveData
     */
    private val _stationScanStatusLiveData = SingleLiveData<RadioInfo.Station?>()
    /**
     * Posted with the first station of a scan result when scannedStationList was empty and that
     * station reports stationScanStatus 0 or 2; that station's radioType, if set, becomes
     * mainDevice.currentRadioType at the same time.
     */
    var stationScanStatusLiveData: LiveData<RadioInfo.Station?> = _stationScanStatusLiveData


    private val _getCurrentRadioListLiveData = SingleLiveData<Boolean?>()
    var getCurrentRadioListLiveData: LiveData<Boolean?> = _getCurrentRadioListLiveData


    /**
     * Current station LiveData
     */
    private val _currentStationLiveData = MutableLiveData<RadioInfo.Station?>()
    /**
     * Unlike the other properties this one exposes the MutableLiveData itself, so code outside the
     * class can also set the current station; inside, handlers post either a station or null and
     * set mainDevice.currentStation alongside.
     */
    val currentStation: MutableLiveData<RadioInfo.Station?>
        get() = _currentStationLiveData

    /**
     * Preset station list LiveData
     */
    private val _presetStationListLiveData = MutableLiveData<List<PresetStation>?>()
    /**
     * Carries mainDevice?.presetStationList after processMsg has synced each preset's Playing or
     * Stopped state; it is posted at once, after the 150 ms delay for FMPreset and DABPreset
     * replies, or by the switch and active-station branches themselves.
     */
    var presetStationListLiveData: LiveData<List<PresetStation>?> = _presetStationListLiveData


    /**
     * Radio setting LiveData
     */
    private val _radioSettingLiveData = MutableLiveData<RadioInfo.Setting?>()
    /**
     * Filled only by RequestType.RadioSetting replies, which getRadioSetting requests; a reply
     * with a null setting posts nothing.
     */
    var radioSettingLiveData: LiveData<RadioInfo.Setting?> = _radioSettingLiveData


    /**
     * Radio type LiveData
     */
    private val _radioTypeLiveData = MutableLiveData<RadioInfo.Type>()
    /**
     * Starts at FMRadio from the init block and changes only through updateSwitchRado; processMsg
     * never posts to it, so it can differ from mainDevice.currentRadioType.
     */
    var radioTypeLiveData: LiveData<RadioInfo.Type> = _radioTypeLiveData

    /**
     * Switch radio type LiveData
     */
    private val _switchRadioTypeLiveData = SingleLiveData<SwitchRadioType?>()
    /**
     * Posted by updateSwitchRado with a SwitchRadioType holding the chosen radio type.
     */
    var switchRadioTypeLiveData: LiveData<SwitchRadioType?> = _switchRadioTypeLiveData

    /**
     * Audio source LiveData
     */
    private val _audioSourceLiveData = MutableLiveData<Int?>()
    /**
     * Posted by the no-argument updateCurrentDeviceAudioSource on NOTIFY_AUDIO_SOURCE: 0 when the
     * source is NO_AUDIO, null when mainDevice or its source is missing, otherwise the AudioSource
     * value.
     */
    var audioSourceLiveData: LiveData<Int?> = _audioSourceLiveData

    /**
     * Start radio scanning LiveData
     */
    private val _startRadioScanLiveData = SingleLiveData<Boolean?>()
    var startRadioScanLiveData: LiveData<Boolean?> = _startRadioScanLiveData


    /**
     * Stop radio scanning LiveData
     */
    private val _stopRadioScanLiveData = SingleLiveData<Boolean?>()
    var stopRadioScanLiveData: LiveData<Boolean?> = _stopRadioScanLiveData

    /**
     * Play station LiveData
     */
    private val _playStationLiveData = SingleLiveData<Boolean?>()
    var playStationLiveData: LiveData<Boolean?> = _playStationLiveData


    /**
     * Stop station LiveData
     */
    private val _stopStationLiveData = SingleLiveData<Boolean?>()
    var stopStationLiveData: LiveData<Boolean?> = _stopStationLiveData


    /**
     * Prev or next station station LiveData
     */
    private val _prevOrNextStationLiveData = SingleLiveData<Boolean?>()
    var prevOrNextStationLiveData: LiveData<Boolean?> = _prevOrNextStationLiveData


    /**
     * Update Station station LiveData
     */
    private val _updateStationLiveData = SingleLiveData<Boolean?>()
    var updateStationLiveData: LiveData<Boolean?> = _updateStationLiveData


    /**
     * Active Station station LiveData
     */
    private val _activeStationLiveData = SingleLiveData<Boolean?>()
    /**
     * Set to true after a FunctionalityActiveStation notification yields a valid station; nothing
     * is posted when the notification has none.
     */
    var activeStationLiveData: LiveData<Boolean?> = _activeStationLiveData

    /**
     * Last station LiveData
     */

    private val _lastStationLiveData = MutableLiveData<RadioInfo.Station?>()
    /**
     * Posted with the first station of a LastStation reply if it carries a radioType; unlike
     * currentStation it is not cleared for a DAB station with scan status 0 or 2.
     */
    var lastStationLiveData : LiveData<RadioInfo.Station?> = _lastStationLiveData

    /**
     * Replace the main device
     */
    fun updateMainDevice(device: HmDevice) {
        // Only swaps the device reference: listeners are registered in onResume, and since
        // processMsg and connectionListener compare every event's device with mainDevice, events
        // from the previous device are ignored from now on.
        mainDevice = device
    }


    private val _switchTypeNotifiedStationLiveData = SingleLiveData<RadioInfo.Station?>()
    /**
     * Posted when a FunctionalitySwitchRadioType notification or a LastStation reply reports a DAB
     * station with stationScanStatus 0 or 2; in both cases the current station is cleared and
     * every preset is marked Stopped.
     */
    var switchTypeNotifiedStationLiveData: LiveData<RadioInfo.Station?> = _switchTypeNotifiedStationLiveData

    /**
     * Last station adopted by the switch, active, stop, play, update, last-station or fallback
     * branches of processMsg; the scan-result path leaves it alone. Callers read it directly.
     */
    var scanStatusStation: RadioInfo.Station? = null

    init {
        Logger.d(TAG, "$TAG init--->>>")
        // Set with value rather than postValue so FMRadio is already in place when the first
        // observer attaches; setValue needs the main thread, so this relies on the ViewModel being
        // built there.
        _radioTypeLiveData.value = RadioInfo.Type.FMRadio
    }

    override fun init(fragmentActivity: FragmentActivity, device: HmDevice?) {
        super.init(fragmentActivity, device)
    }

    override fun onResume() {
        super.onResume()
        Logger.d(TAG, "onResume called")
        // Listeners are registered only when mainDevice is present and connected; after either
        // early return no events reach processMsg until a later onResume gets through.
        if (mainDevice == null) {
            Logger.e(TAG, "mainDevice is null")
            return
        }

        if (!mainDevice.isConnected) {
            Logger.e(TAG, "mainDevice is not connected")
            return
        }
        // Lets the next FMPreset or DABPreset reply schedule a fresh delayed post even if an
        // earlier one left the guard set.
        shouldLock = false

        Logger.d(TAG, "registerConnectionListener called")
        // The connector delivers link status to connectionListener and the controller delivers
        // radio and audio-source messages to deviceListener; onCleared unregisters both from
        // whatever mainDevice is at that time.
        DeviceMgr.getDeviceConnector(mainDevice)?.registerConnectionListener(connectionListener)
        DeviceMgr.getDeviceController(mainDevice)?.registerGlobalListener(deviceListener)
    }

    override fun onCleared() {
        super.onCleared()
        mainDevice?.let {
            DeviceMgr.getDeviceConnector(it)?.unregisterConnectionListener(connectionListener)
            DeviceMgr.getDeviceController(it)?.unregisterGlobalListener(deviceListener)
        }
    }

    private val connectionListener: DeviceConnector.ConnectionListener =
        object : DeviceConnector.ConnectionListener {
            // Only STATE_DISCONNECTED for the same HmDevice as mainDevice has an effect; every
            // other status, and any other device, is only logged.
            override fun onStatusChanged(device: HmDevice?, status: Int, protocol: DeviceProtocol) {
                Logger.d(
                    TAG,
                    ("onStatusChanged status = " + status) + " protocol= " + protocol + " device= " + device?.deviceName + " " + device?.deviceMAC
                )
                if (mainDevice == device) {
                    when (status) {
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            if (device != null) {
                                // A null switchBLEToBrEdr counts as not switching, so the page
                                // finishes unless the flag is exactly true; a disconnect during a
                                // BLE to BR/EDR switch keeps the page open.
                                if (mainDevice.switchBLEToBrEdr != true) {
                                    Logger.d(
                                        TAG,
                                        "BluetoothProfile.STATE_DISCONNECTED= " + BluetoothProfile.STATE_DISCONNECTED
                                    )
                                    finishSelf()
                                }
                            }

                        }
                    }
                }
            }

            override fun onDataReceived(deviceMessage: BaseMessage) {
            }
        }

    private fun finishSelf() {
        // smartPostValue comes from BaseViewModel; observers of pageStatus receive
        // PAGE_FINISH_SELF.
        smartPostValue(pageStatus, PAGE_FINISH_SELF)
    }


    private val deviceListener: DeviceListener = object : DeviceListener {
        // Read replies and change notifications share one handler, so a reply to a command sent
        // from here and an unsolicited update from the speaker change state the same way.
        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }

        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }
    }

    fun initMainDevice(fragmentActivity: FragmentActivity, device: HmDevice) {
        init(fragmentActivity, device)
    }


    fun updateCurrentDeviceAudioSource() {
        // Reads the source stored on mainDevice rather than anything in the message; NO_AUDIO is
        // posted as 0 and a missing device or source as null.
        if (mainDevice?.audioSource == AudioSource.NO_AUDIO) {
            Logger.d(
                TAG,
                " RADIO_RELATED set current station to null as audio Source changed to No Audio (0)"
            )
            _audioSourceLiveData.postValue(0)
        } else
            _audioSourceLiveData.postValue(mainDevice?.audioSource?.value)
    }

    private fun processMsg(device: HmDevice, statusCode: StatusCode, baseMessage: BaseMessage) {

        // Locks on the message object itself, so two threads handling the same message instance
        // run one after the other, while different messages are not serialized against each other.
        synchronized(baseMessage) {
            // Messages from other devices and any status other than STATUS_SUCCESS are dropped
            // without logging.
            if (device == mainDevice && statusCode == StatusCode.STATUS_SUCCESS) {
                when (baseMessage.msgID) {
                    // Audio source changes only refresh audioSourceLiveData; station, type and
                    // preset state stay as they are.
                    MessageID.NOTIFY_AUDIO_SOURCE -> {
                        Logger.d(
                            TAG,
                            " RADIO_RELATED message NOTIFY_AUDIO_SOURCE"
                        )
                        updateCurrentDeviceAudioSource()

                    }
                    // RET_RADIO_INFO is expected to carry an HmDevice as msgContent, read through
                    // its radioInfo; any other content makes the as? cast yield null and the
                    // message is ignored.
                    MessageID.RET_RADIO_INFO -> {
                        (baseMessage.msgContent as? HmDevice)?.let {
                            Logger.d(
                                TAG,
                                " RADIO_RELATED message notify:mainDevice?.currentRadioType:" + mainDevice?.currentRadioType
                            )
                            // return@let leaves only this let block, so without radioInfo neither
                            // the dispatch nor the preset sync and preset post below run.
                            val radioInfo = it.radioInfo ?: return@let
                            Logger.d(
                                TAG,
                                " RADIO_RELATED message notify:radioInfo:$radioInfo"
                            )

                            Logger.d(
                                TAG,
                                " RADIO_RELATED message notify requestType:" + radioInfo.requestType
                            )
                            Logger.d(
                                TAG,
                                " RADIO_RELATED message notify functionality:" + radioInfo.functionality
                            )

                            // A null requestType skips this dispatch, but the preset sync and
                            // preset post below still run for the same message.
                            radioInfo.requestType?.let { requestType ->
                                when (requestType) {
                                    // Preset list replies are only logged in the dispatch; their
                                    // stations still reach the presets through the state sync
                                    // below, FMPreset and DABPreset replies are then posted after
                                    // the 150 ms delay, and AllPreset replies take the immediate
                                    // post unless their functionality is a switch or
                                    // active-station one.
                                    RequestType.FMPreset, RequestType.DABPreset, RequestType.AllPreset -> {
                                        Logger.d(
                                            TAG,
                                            "all stations received == " + Gson().toJson(
                                                radioInfo.stationList
                                            )
                                        )
                                    }
                                    // Unsolicited device notifications are dispatched on
                                    // functionality; a null functionality skips this block
                                    // entirely.
                                    RequestType.DeviceNotify -> {
                                        Logger.d(TAG, " RADIO_RELATED DeviceNotify called")
                                        radioInfo.functionality?.let { functionality->
                                            when(functionality){
                                                // Scan results either merge into scannedStationList
                                                // or, when it holds nothing yet, rebuild it from
                                                // this notification.
                                                Command.FunctionalityScanResult->{
                                                    Logger.d(TAG, " RADIO_RELATED FunctionalityScanResult called")
                                                    // distinctLast returns a new de-duplicated list,
                                                    // e.g. an accumulator of [A, B, A] becomes [B, A];
                                                    // an empty result is turned into null so the first
                                                    // result of a scan takes the rebuild branch below.
                                                    var dAbRadioScannedStationList: MutableList<RadioInfo.Station>? = scannedStationList.distinctLast()
                                                    if (dAbRadioScannedStationList?.isEmpty() == true) {
                                                        dAbRadioScannedStationList = null
                                                    }

                                                    if(dAbRadioScannedStationList != null){
                                                        Logger.d(TAG, " RADIO_RELATED updateScannedStationList called")
                                                        // The merge runs on the de-duplicated copy and then
                                                        // replaces the field's contents, so duplicates in
                                                        // the field never survive a merge.
                                                        updateScannedStationList(dAbRadioScannedStationList,radioInfo.stationList)
                                                    }
                                                    else{
                                                        var dAbRadioScanStationList = radioInfo.stationList
                                                        dAbRadioScanStationList?.let {
                                                            // Starts from an empty field so it holds only this
                                                            // notification's stations; a null stationList leaves
                                                            // both the field and the LiveData untouched.
                                                            scannedStationList.clear()
                                                            val station = it.getOrNull(0)
                                                            station?.let {
                                                                // When the first station reports scan status 0 or 2,
                                                                // its radioType is applied before the filtering
                                                                // below, so filterStationListByRadioType keeps
                                                                // stations of that type; the current station is
                                                                // cleared in both the LiveData and mainDevice.
                                                                if (station.stationScanStatus == 0 || station.stationScanStatus == 2) {
                                                                    station.radioType?.let {radioType->
                                                                        mainDevice?.currentRadioType = radioType
                                                                    }
                                                                    Logger.d(TAG, " RADIO_RELATED _currentStationLiveData called FunctionalityScanResult , set to null")
                                                                    _currentStationLiveData.postValue(null)
                                                                    mainDevice?.currentStation = null
                                                                    _stationScanStatusLiveData.postValue(station)
                                                                }
                                                            }

                                                            // Drops stations missing their key field (stationID
                                                            // for DAB, frequency otherwise), then stations of a
                                                            // type other than mainDevice.currentRadioType.
                                                            dAbRadioScanStationList = dAbRadioScanStationList.filter {filterStationList(it)}.toMutableList()

                                                            dAbRadioScanStationList = dAbRadioScanStationList.filter {filterStationListByRadioType(it)}.toMutableList()

                                                            scannedStationList.addAll(dAbRadioScanStationList!!.toMutableList())
                                                            Logger.d(
                                                                TAG,
                                                                " RADIO_RELATED scannedStationList init:" + scannedStationList.distinctLast()
                                                            )
                                                            // The field keeps the filtered list as received,
                                                            // while observers get the de-duplicated form.
                                                            _scannedStationListLiveData.postValue(scannedStationList.distinctLast())
                                                        }
                                                    }
                                                }
                                                // Handles the speaker's confirmation of a radio type
                                                // switch: the first station's radioType becomes the
                                                // device's radio type and audio source, then the
                                                // matching preset list is requested, and that reply
                                                // is posted through the delayed preset path.
                                                Command.FunctionalitySwitchRadioType->{
                                                    Logger.d(TAG, " RADIO_RELATED FunctionalitySwitchRadioType called")
                                                    radioInfo.stationList?.getOrNull(0)?.let { station->
                                                        station.radioType?.let {radioType->
                                                            mainDevice?.currentRadioType = radioType
                                                            RadioUtils.updateCurrentDeviceAudioSource(mainDevice, radioType)
                                                            scanStatusStation = station
                                                            Logger.d(
                                                                TAG,
                                                                " RADIO_RELATED mainDevice?.currentRadioType = ${mainDevice?.currentRadioType}"
                                                            )
                                                            // For DAB, scan status 0 or 2 clears the current
                                                            // station and stops every preset before posting
                                                            // them, while any other status makes this station
                                                            // current; a null status does neither and only the
                                                            // DAB preset request follows.
                                                            if (radioType == RadioInfo.Type.DABRadio) {
                                                                station.stationScanStatus?.let {
                                                                    if (it == 0 || it == 2) {
                                                                        _switchTypeNotifiedStationLiveData.postValue(
                                                                            station
                                                                        )
                                                                        Logger.d(
                                                                            TAG,
                                                                            " RADIO_RELATED FunctionalitySwitchRadioType _currentStationLiveData called as it is DAB, so set to null"
                                                                        )
                                                                        _currentStationLiveData.postValue(
                                                                            null
                                                                        )
                                                                        mainDevice?.currentStation =
                                                                            null
                                                                        mainDevice?.presetStationList?.forEach {
                                                                            it?.station?.state =
                                                                                RadioInfo.State.Stopped
                                                                        }
                                                                        Logger.d(
                                                                            TAG,
                                                                            " RADIO_RELATED FunctionalitySwitchRadioType _presetStationListLiveData : ${mainDevice?.presetStationList} called"
                                                                        )
                                                                        _presetStationListLiveData.postValue(
                                                                            mainDevice?.presetStationList
                                                                        )
                                                                    }else{
                                                                        Logger.d(TAG, " RADIO_RELATED update DAB mainDevice?.currentStation = ${station}")
                                                                        _currentStationLiveData.postValue(station)
                                                                        mainDevice?.currentStation =
                                                                            station
                                                                    }
                                                                }
                                                                Logger.d(
                                                                    TAG,
                                                                    " RADIO_RELATED FunctionalitySwitchRadioType getDABRadioStationList"
                                                                )
                                                                getDABRadioStationList()
                                                            } else {
                                                                // Any non-DAB type takes this branch; the station
                                                                // becomes current only if it has a frequency, and
                                                                // the FM preset request is sent either way.
                                                                station.frequency?.let {
                                                                    Logger.d(TAG, " RADIO_RELATED _currentStationLiveData called FunctionalitySwitchRadioType")
                                                                    _currentStationLiveData.postValue(
                                                                        station
                                                                    )
                                                                    mainDevice?.currentStation =
                                                                        station
                                                                }
                                                                Logger.d(
                                                                    TAG,
                                                                    " RADIO_RELATED FunctionalitySwitchRadioType getFMRadioStationList"
                                                                )
                                                                getFMRadioStationList()
                                                            }
                                                        }
                                                    }
                                                }
                                                // Handles the speaker's confirmation of an activated
                                                // station, such as a reply to activeStation or
                                                // activePresetStation; only the first station that
                                                // passes filterStationList counts, and nothing
                                                // happens if none does.
                                                Command.FunctionalityActiveStation->{
                                                    Logger.d(TAG, " RADIO_RELATED FunctionalityActiveStation called")
                                                    radioInfo.stationList?.filter {filterStationList(it)}?.getOrNull(0)?.let { station->
                                                        mainDevice?.currentStation =
                                                            station
                                                        scanStatusStation = station
                                                        Logger.d(
                                                            TAG,
                                                            " RADIO_RELATED mainDevice?.currentStation - $station"
                                                        )
                                                        Logger.d(TAG, " RADIO_RELATED _currentStationLiveData called FunctionalityActiveStation , set active station")
                                                        _currentStationLiveData.postValue(station)
                                                        // The two-argument overload sets
                                                        // mainDevice.audioSource to FM_AUDIO for FMRadio and
                                                        // DAB_AUDIO otherwise, which the preset check below
                                                        // compares against.
                                                        station.radioType?.let {radioType->
                                                            updateCurrentDeviceAudioSource(mainDevice, radioType)
                                                        }
                                                        _activeStationLiveData.postValue(true)
                                                        // Presets are posted only if at least one entry
                                                        // marked isPreset has a radio type code equal to
                                                        // mainDevice's audio source value; return@loop ends
                                                        // the whole run block at the first match, not just
                                                        // the current forEach step.
                                                        var shouldUpdatePresetList = false
                                                        run loop@{
                                                            mainDevice?.presetStationList?.forEach {
                                                                if(it?.station?.isPreset==true){
                                                                    if(it.station?.radioType?.code?.toInt() == mainDevice?.audioSource?.value ){
                                                                        shouldUpdatePresetList = true
                                                                        return@loop
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        if(shouldUpdatePresetList){
                                                            Logger.d(TAG, " RADIO_RELATED _presetStationListLiveData called FunctionalityActiveStation , update Preset List")
                                                            _presetStationListLiveData.postValue(
                                                                mainDevice?.presetStationList
                                                            )
                                                        }
                                                    }
                                                }
                                                // A stop reply is acted on only when its first entry
                                                // exists; the station used is the first valid one in
                                                // Stopped state, and it stays the current station
                                                // rather than being cleared.
                                                Command.FunctionalityStop ->{
                                                    Logger.d(TAG, " RADIO_RELATED FunctionalityStop called")
                                                    if (radioInfo.stationList?.getOrNull(0) != null) {
                                                        radioInfo.stationList?.filter {filterStationList(it)}
                                                            ?.filter { it.state == RadioInfo.State.Stopped}
                                                            ?.getOrNull(0)?.let {station->
                                                                Logger.d(
                                                                    TAG,
                                                                    " RADIO_RELATED _currentStationLiveData called FunctionalityStop , set stop station"
                                                                )
                                                                _currentStationLiveData.postValue(station)
                                                                mainDevice?.currentStation =
                                                                    station
                                                                scanStatusStation = station
                                                                Logger.d(
                                                                    TAG,
                                                                    " RADIO_RELATED mainDevice?.currentStation - " + mainDevice?.currentStation
                                                                )

                                                                station.radioType?.let {radioType->
                                                                    updateCurrentDeviceAudioSource(mainDevice, radioType)
                                                                }

                                                            }

                                                    }
                                                }
                                                // A play reply adopts the first valid station in
                                                // Playing state; a reply with no such station
                                                // changes nothing here, though the preset sync below
                                                // still runs.
                                                Command.FunctionalityPlay ->{
                                                    Logger.d(TAG, " RADIO_RELATED FunctionalityPlay called")
                                                    radioInfo.stationList?.filter {filterStationList(it)}
                                                        ?.filter { it.state == RadioInfo.State.Playing}
                                                        ?.getOrNull(0)?.let {station->
                                                            Logger.d(
                                                                TAG,
                                                                " RADIO_RELATED _currentStationLiveData called FunctionalityPlay , set play station"
                                                            )
                                                            _currentStationLiveData.postValue(station)
                                                            mainDevice?.currentStation =
                                                                station
                                                            scanStatusStation = station
                                                            Logger.d(
                                                                TAG,
                                                                " RADIO_RELATED mainDevice?.currentStation - " + mainDevice?.currentStation
                                                            )

                                                            station.radioType?.let { radioType->
                                                                updateCurrentDeviceAudioSource(mainDevice, radioType)
                                                            }
                                                        }
                                                }
                                                // After an update reply the first valid Playing
                                                // station becomes current, and if it has a radioType
                                                // it is also written into its preset slot through
                                                // updateCurrentPresetStationList, which first
                                                // re-marks every preset against the current
                                                // station's stationIndex.
                                                Command.FunctionalityUpdateStation->{
                                                    Logger.d(TAG, " RADIO_RELATED FunctionalityUpdateStation called")
                                                    radioInfo.stationList?.let {
                                                        radioInfo.stationList?.filter {filterStationList(it)}?.filter { it.state == RadioInfo.State.Playing}?.getOrNull(0)?.let {station->
                                                            Logger.d(
                                                                TAG,
                                                                " RADIO_RELATED _currentStationLiveData called FunctionalityUpdateStation , set station as it is in playing state"
                                                            )
                                                            _currentStationLiveData.postValue(station)
                                                            mainDevice?.currentStation =
                                                                station
                                                            scanStatusStation = station

                                                            station.radioType?.let { radioType->
                                                                updateCurrentDeviceAudioSource(mainDevice, radioType)
                                                                // The one-element list lets the shared preset
                                                                // updater place the station; it is placed only if
                                                                // isPreset is true and its stationIndex is between 1
                                                                // and 6.
                                                                updateCurrentPresetStationList(CopyOnWriteArrayList<RadioInfo.Station>().apply {
                                                                    add(station)
                                                                })
                                                            }
                                                        }

                                                    }
                                                }
                                                else->{
                                                    // Fallback for any other functionality, including
                                                    // replies to previous or next station: the first
                                                    // valid Playing station becomes current in the
                                                    // LiveData, mainDevice and scanStatusStation, and
                                                    // sets the audio source; the filter chain is
                                                    // evaluated again for each of these uses.
                                                    if (radioInfo.stationList?.filter {filterStationList(it)}
                                                            ?.filter { it.state == RadioInfo.State.Playing}?.getOrNull(0) != null) {
                                                        Logger.d(
                                                            TAG,
                                                            " RADIO_RELATED _currentStationLiveData called else , set play station"
                                                        )
                                                        _currentStationLiveData.postValue(radioInfo.stationList?.filter {filterStationList(it)}
                                                            ?.filter { it.state == RadioInfo.State.Playing}?.getOrNull(0))
                                                        mainDevice?.currentStation =
                                                            radioInfo.stationList?.filter {filterStationList(it)}
                                                                ?.filter { it.state == RadioInfo.State.Playing}
                                                                ?.getOrNull(0)
                                                        scanStatusStation = radioInfo.stationList?.filter {filterStationList(it)}
                                                            ?.filter { it.state == RadioInfo.State.Playing}?.getOrNull(0)
                                                        Logger.d(
                                                            TAG,
                                                            " RADIO_RELATED mainDevice?.currentStation - " + mainDevice?.currentStation
                                                        )
                                                        radioInfo.stationList?.filter {filterStationList(it)}
                                                            ?.filter { it.state == RadioInfo.State.Playing}?.getOrNull(0)?.radioType?.let {radioType->
                                                                updateCurrentDeviceAudioSource(mainDevice, radioType)
                                                            }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    RequestType.RadioSetting->{
                                        radioInfo.setting?.let {setting->
                                            Logger.d(
                                                TAG,
                                                " RADIO_RELATED RadioSetting called"
                                            )
                                            _radioSettingLiveData.postValue(setting)
                                        }
                                    }
                                    // The last station is posted as both current and last station
                                    // and sets the device's radio type; a station without a
                                    // radioType is ignored.
                                    RequestType.LastStation -> {
                                        Logger.d(TAG, " RADIO_RELATED LastStation called")
                                        radioInfo.stationList?.getOrNull(0)?.let {station ->
                                            station.radioType?.let {radioType->
                                                Logger.d(
                                                    TAG,
                                                    " RADIO_RELATED _currentStationLiveData called as it is the last station"
                                                )
                                                _currentStationLiveData.postValue(station)
                                                mainDevice?.currentStation =
                                                    station
                                                scanStatusStation = station

                                                _lastStationLiveData.postValue(station)
                                                mainDevice?.currentRadioType = radioType
                                                if(radioType == RadioInfo.Type.DABRadio){
                                                    // For DAB with scan status 0 or 2 the current
                                                    // station is posted again as null; since postValue
                                                    // delivers only the latest value when several are
                                                    // posted before the main thread runs, observers
                                                    // usually end up with null while lastStationLiveData
                                                    // keeps the station.
                                                    station.stationScanStatus?.let { if(it == 0 || it == 2){
                                                        _switchTypeNotifiedStationLiveData.postValue(station)
                                                        Logger.d(TAG, " RADIO_RELATED LastStation _currentStationLiveData called as it is DAB, so set to null")
                                                        _currentStationLiveData.postValue(null)
                                                        mainDevice?.currentStation = null
                                                        mainDevice?.presetStationList?.forEach {
                                                            it?.station?.state =
                                                                RadioInfo.State.Stopped
                                                        }
                                                    } }
                                                }
                                            }
                                        }
                                    }
                                    else -> {

                                    }
                                }

                            }

                            // Preset sync, applied to every reply that carries at least one valid
                            // station, whatever its request type.
                            var dAbRadioScannedStationList = radioInfo.stationList?.filter {filterStationList(it)}
                            if (dAbRadioScannedStationList?.isNotEmpty()==true) {
                                radioInfo.stationList?.filter {filterStationList(it)}?.forEach { station ->
                                    // Sync the preset play states with the notified station

                                    if(station?.state == RadioInfo.State.Playing){
                                        mainDevice?.presetStationList?.forEach { _preset->

                                            _preset?.station?.let { preset ->
                                                if(station.radioType == RadioInfo.Type.DABRadio){
                                                    // DAB presets match by stationIndex and all others
                                                    // by frequency; a Playing station marks matching
                                                    // presets Playing and every other preset Stopped,
                                                    // e.g. FM playing at frequency X with presets at X
                                                    // and Y gives Playing, Stopped. With several Playing
                                                    // stations in one list, each pass overwrites the
                                                    // previous one.
                                                    if(preset.stationIndex!= station?.stationIndex){
                                                        preset.state = RadioInfo.State.Stopped
                                                    } else{

                                                        preset.state = RadioInfo.State.Playing
                                                    }
                                            } else {
                                                    if(preset.frequency!= station?.frequency){
                                                        preset.state = RadioInfo.State.Stopped
                                                    } else{

                                                        preset.state = RadioInfo.State.Playing
                                                    }
                                                }


                                            }

                                        }

                                    }
                                    else if(station?.state == RadioInfo.State.Stopped){
                                        // A Stopped station only stops the presets that match it
                                        // and leaves the others as they were; stations in any
                                        // other state change no preset.
                                        mainDevice?.presetStationList?.forEach { _preset->
                                            _preset?.station?.let { preset ->
                                                if(station.radioType == RadioInfo.Type.DABRadio){
                                                    if(preset.stationIndex == station?.stationIndex){

                                                        preset.state = RadioInfo.State.Stopped
                                                    }
                                                } else {
                                                    if(preset.frequency == station?.frequency){
                                                        preset.state = RadioInfo.State.Stopped
                                                    }
                                                }

                                            }

                                        }
                                    }
                                }
                            }


                            // Preset responses are posted once after 150 ms; other notifications post the presets right away
                            if(radioInfo.requestType == RequestType.DABPreset || radioInfo.requestType == RequestType.FMPreset){
                                // The first preset reply schedules one post on the main looper;
                                // replies arriving within the next 150 ms have already updated
                                // presetStationList above and are shown by that same post.
                                if(!shouldLock){
                                shouldLock = true
                                Handler(Looper.getMainLooper()).postDelayed({
                                    Logger.d(TAG, "RADIO_RELATED _presetStationListLiveData called after 150 ms")

                                    _presetStationListLiveData.postValue(
                                        mainDevice?.presetStationList
                                    )
                                    // Released inside the delayed block, after the post, so the
                                    // next preset reply can schedule again.
                                    shouldLock = false
                                }, 150)
                                }
                            }
                            else if(radioInfo.functionality !=
                                Command.FunctionalitySwitchRadioType && radioInfo.functionality !=
                                Command.FunctionalityActiveStation){
                                // Every other reply posts presets at once, except switch and
                                // active-station notifications, which post presets themselves when
                                // needed or trigger a preset request whose reply posts later.
                                Logger.d(TAG, " RADIO_RELATED _presetStationListLiveData : ${mainDevice?.presetStationList?.size} called")
                                _presetStationListLiveData.postValue(
                                    mainDevice?.presetStationList
                                )
                            }
                            else{
                                Logger.d(TAG, " RADIO_RELATED FunctionalitySwitchRadioType/FunctionalityActiveStation, so do not update Presets")
                            }
                        }

                    }
                    else -> {}
                }

            }
        }
    }

    /**
     * Updates only local state for a radio type picked in the UI: posts the type and a
     * SwitchRadioType and sets mainDevice.audioSource to FM_AUDIO for FMRadio or DAB_AUDIO for
     * anything else; nothing is sent to the speaker, which is what switchRadioType does.
     */
    fun updateSwitchRado(itRadioType: RadioType) {
        var switchRadioType = SwitchRadioType()
        switchRadioType.radioType = itRadioType

        _radioTypeLiveData.postValue(itRadioType)
        _switchRadioTypeLiveData.postValue(switchRadioType)
        mainDevice.audioSource =
            if (RadioInfo.Type.FMRadio == itRadioType) AudioSource.FM_AUDIO else AudioSource.DAB_AUDIO
    }

    /**
     * Decides whether a reported station is usable: DAB needs a stationID, while FM and any other
     * or missing type need a frequency. The scan, active, stop, play, update and fallback branches
     * and the preset sync run it before using a station.
     */
    fun filterStationList(station: RadioInfo.Station): Boolean {


        return when (station.radioType) {
            RadioType.FMRadio -> {
                station.frequency != null // Include FM stations with non-null frequency
            }
            RadioType.DABRadio -> {
                station.stationID != null // Include DAB stations with non-null station id
            }
            else -> {
                station.frequency != null // For other types, only check that frequency is not null
            }
        }
    }

    fun filterStationListByRadioType(station: RadioInfo.Station) : Boolean{
        // Keeps only stations of mainDevice.currentRadioType; a null or unknown current type
        // counts as FM, so with no type set a DAB station is rejected.
        return when(mainDevice?.currentRadioType){
            RadioType.FMRadio->{
                station.radioType == RadioInfo.Type.FMRadio
            }
            RadioType.DABRadio->{
                station.radioType == RadioInfo.Type.DABRadio
            }
            else->{
                station.radioType == RadioInfo.Type.FMRadio
            }
        }
    }


    /**
     * Keeps the last occurrence of each element, judged by equals, in the order of those last
     * occurrences: walking backwards from the end, an element is prepended only if not yet seen,
     * so [A, B, A, C] becomes [B, A, C]. The result is a new list, and each step scans it with
     * contains.
     */
    private fun <T> List<T>.distinctLast(): MutableList<T> {
        val strings: MutableList<T> = ArrayList()
        val _temp = this
        if (_temp.isNotEmpty()) {
            val iterator = _temp.listIterator(_temp.size)
            while (iterator.hasPrevious()) {
                val constraints = iterator.previous()
                if (!strings.contains(constraints)) {
                    strings.add(0, constraints)
                }
            }
        }
        return strings
    }
    /**
     * radio stations changed
     *
     * @param updateStationList List<Station>?
     */
    private fun updateScannedStationList(
        scannedStationList: MutableList<RadioInfo.Station>,
        updateStationList: List<RadioInfo.Station>?
    ) {

        // The parameter is the de-duplicated copy passed from processMsg and shadows the field,
        // hence this@RadiosViewModel when the field is replaced; an empty copy changes nothing.
        synchronized(scannedStationList) {
            if (scannedStationList.isNotEmpty()) {
                // Index of existing entries, keyed by stationName for DAB and frequency for
                // others; it is built once before the loop, so two new stations with the same key
                // in one update are both appended.
                val scannedListGroupByKey = scannedStationList.filter {filterStationList(it)}.associateBy { station ->
                    if (station.radioType == RadioInfo.Type.DABRadio) station.stationName else station.frequency
                }

                Logger.d(TAG, " RADIO_RELATED updateScannedStationList updateStationList:$updateStationList")

                // Each valid incoming station replaces the first existing entry with the same key,
                // or is appended, e.g. existing [FM 87.5, FM 90.1] with update [FM 90.1'] gives
                // [FM 87.5, FM 90.1'].
                updateStationList?.filter {filterStationList(it)}?.forEach { it ->
                    if (it.radioType == RadioInfo.Type.DABRadio) {
                        if (scannedListGroupByKey.containsKey(it.stationName)) {
                            val index =
                                scannedStationList.indexOfFirst { station -> station.stationName == it.stationName }
                            if (index != -1) {
                                scannedStationList[index] = it
                            }

                        } else {
                            scannedStationList.add(it)
                        }
                    } else {
                        if (scannedListGroupByKey.containsKey(it.frequency)) {
                            val index =
                                scannedStationList.indexOfFirst { station -> station.frequency == it.frequency }
                            if (index != -1) {
                                scannedStationList[index] = it
                            }

                        } else {
                            scannedStationList.add(it)
                        }
                    }


                }


                Logger.d(TAG, " RADIO_RELATED updateScannedStationList stationList:$scannedStationList")

                // The merged list is cut to the current radio type, de-duplicated, copied into the
                // field and posted as a separate copy, so observers never hold the field itself.
                var filterScannedStationList =  scannedStationList.filter {filterStationListByRadioType(it)}
                this@RadiosViewModel.scannedStationList.clear()
                this@RadiosViewModel.scannedStationList.addAll(
                    filterScannedStationList.toMutableList().distinctLast()
                )
                _scannedStationListLiveData.postValue(this@RadiosViewModel.scannedStationList.toMutableList())
            }
        }
    }

    private fun filterStations(stationList: List<RadioInfo.Station>): MutableList<RadioInfo.Station> {
        // Extract preset stations and group them by stationIndex
        val presetStations = stationList.filter { it.isPreset == true }.toMutableList()
        val groupedByStationName = presetStations.groupBy { it.stationIndex }

        // Keep the stations that have no duplicates
        val filteredStations = groupedByStationName.filter { it.value.size == 1 }.values.flatten().toMutableList()

        // Get all duplicate stations from the grouped stations
        val duplicateStations = groupedByStationName.filter { it.value.size > 1 }.values.flatten().toMutableList()

        // Pick the duplicate stations that are in the "Playing" state
        val duplicatePlayingStations = duplicateStations.filter { it.state == RadioInfo.State.Playing }.toMutableList()

        // If there are duplicate stations but none are playing, select the last station
        if (duplicateStations.isNotEmpty() && duplicatePlayingStations.isEmpty()) {
            filteredStations.add(duplicateStations.last())
        } else {
            // Otherwise, add all duplicate stations that are playing
            filteredStations.addAll(duplicatePlayingStations)
        }

        // Extract stations that are not presets
        val notPresetStations = stationList.filter { it.isPreset == false }

        Logger.d(TAG, " RADIO_RELATED filterStations presetStations:$presetStations")
        Logger.d(TAG, " RADIO_RELATED filterStations duplicateStations:$duplicateStations")
        Logger.d(TAG, " RADIO_RELATED filterStations filteredStations:$filteredStations")
        Logger.d(TAG, " RADIO_RELATED filterStations notPresetStations:$notPresetStations")

        // Add non-preset stations to the filtered stations if they do not already exist
        for (station in notPresetStations) {
            if(station.radioType == RadioInfo.Type.DABRadio){
                if(filteredStations.filter { it.stationName == station.stationName }.isNullOrEmpty()){
                    filteredStations.add(station)
                }

            }
            else if (filteredStations.filter { it.frequency == station.frequency }.isNullOrEmpty()) {
                filteredStations.add(station)
            }
        }

        // Return the filtered stations as a mutable list
        return filteredStations.toMutableList()
    }


    /**
     * Marks a preset Playing when its stationIndex equals the current station's stationIndex and
     * every other preset Stopped, so the caller must set mainDevice.currentStation first, as the
     * FunctionalityUpdateStation branch does.
     */
    private fun removePlayingStateInPreset(){
        mainDevice?.presetStationList?.forEach { it ->
            if(mainDevice?.currentStation?.stationIndex == it?.station?.stationIndex){
                it?.station?.state = RadioInfo.State.Playing
            }
            else{
                it?.station?.state = RadioInfo.State.Stopped
            }
        }
    }
    /**
     * Resyncs preset states, then writes each preset station from stationList into slot
     * stationIndex - 1 of mainDevice.presetStationList, e.g. stationIndex 3 goes to slot 2.
     * Entries not marked isPreset, with a null stationIndex, or with an index above 6 or below 1
     * are skipped, and a null preset list leaves nothing to write.
     */
    private fun updateCurrentPresetStationList(stationList: List<RadioInfo.Station>?): MutableList<PresetStation?>? {
        var presetStationList =
            mainDevice?.presetStationList
        removePlayingStateInPreset()
        stationList?.forEach { station ->
            if (station.isPreset == true && station.stationIndex != null && station.stationIndex!! <= 6) {
                var presetStation = PresetStation()
                presetStation.station = station

                presetStation.presetIndex = station.stationIndex!!
                if (station.stationIndex!! - 1 >= 0 && presetStationList != null) {
                    presetStationList[station.stationIndex!! - 1] = presetStation
                }
            }
        }
        // Assigned back to mainDevice so the device holds the list just written.
        if (presetStationList != null) {
            mainDevice?.presetStationList = presetStationList
        }

        Logger.d(
            TAG,
            " RADIO_RELATED updatePresetStationList:$presetStationList"
        )
        return presetStationList
    }
    /**
     * Derives mainDevice.currentRadioType from the given device's audio source: FM_AUDIO gives
     * FMRadio, DAB_AUDIO gives DABRadio, and any other or missing source leaves the type
     * unchanged.
     */
    fun updateRadioType(hmDevice: HmDevice?) {
        hmDevice?.audioSource?.value?.let {

            if(it==AudioSource.FM_AUDIO.value){
                mainDevice?.currentRadioType = RadioInfo.Type.FMRadio
            } else if(it==AudioSource.DAB_AUDIO.value){
                mainDevice?.currentRadioType = RadioInfo.Type.DABRadio
            }

        }
    }

    fun getCurrentDeviceAudioSource() : AudioSource{
        // Falls back to BT_A2DP when there is no mainDevice or it has no audio source.
        return mainDevice?.audioSource ?: AudioSource.BT_A2DP
    }

    /**
     * Maps a radio type to the device's audio source; any type other than FMRadio is treated as
     * DAB.
     */
    fun updateCurrentDeviceAudioSource(hmDevice: HmDevice?, radioType: RadioInfo.Type){
        hmDevice?.let {
            if(radioType == RadioInfo.Type.FMRadio){
                it.audioSource = AudioSource.FM_AUDIO
            } else {
                it.audioSource = AudioSource.DAB_AUDIO
            }

        }
    }

    /**
     * Fetch the radio settings
     *
     */
    fun getRadioSetting() {
        // The null callback means the reply arrives only through deviceListener as a RadioSetting
        // reply and is posted to radioSettingLiveData.
        val reqRadioInfoCommand = ReqRadioInfoCommand(RadioInfo.RequestType.RadioSetting)
        DeviceMgr.getDeviceController(mainDevice)?.sendCommand(
            mainDevice,
            reqRadioInfoCommand,
            null
        )
    }

    /**
     * Fetch the radio stations list
     *
     */
    fun getRadioStationList() {
        // Requests every preset; the reply is only logged in the dispatch, then goes through the
        // preset sync and, unless its functionality is a switch or active-station one, the
        // immediate preset post.
        val reqRadioInfoCommand = ReqRadioInfoCommand(RadioInfo.RequestType.AllPreset)
        DeviceMgr.getDeviceController(mainDevice)?.sendCommand(
            mainDevice,
            reqRadioInfoCommand,
            null
        )
    }

    /**
     * Fetch the FM radio stations list
     *
     */
    fun getFMRadioStationList() {
        // Also sent by processMsg after a non-DAB switch confirmation; the FMPreset reply is
        // posted after the 150 ms delay.
        val reqRadioInfoCommand = ReqRadioInfoCommand(RadioInfo.RequestType.FMPreset)
        DeviceMgr.getDeviceController(mainDevice)?.sendCommand(
            mainDevice,
            reqRadioInfoCommand,
            null
        )
    }

    /**
     * Fetch the DAB radio stations list
     *
     */
    fun getDABRadioStationList() {
        // Also sent by processMsg after a DAB switch confirmation; the DABPreset reply is posted
        // after the 150 ms delay.
        val reqRadioInfoCommand = ReqRadioInfoCommand(RadioInfo.RequestType.DABPreset)
        DeviceMgr.getDeviceController(mainDevice)?.sendCommand(
            mainDevice,
            reqRadioInfoCommand,
            null
        )
    }

    /**
     * Switch Radio Type
     *
     * @param radioType
     */
    fun switchRadioType(radioType: RadioInfo.Type) {
        // Nothing is sent without a mainDevice. The speaker confirms with a
        // FunctionalitySwitchRadioType notification, which processMsg turns into a new radio type,
        // audio source and current station, followed by a preset request.
        mainDevice?.let { hmDevice ->
            val command = RadioInfo.Command.FunctionalitySwitchRadioType
            // The payload is three bytes: the RadioType command code, the constant 1, and the
            // target radio type's code; getCurrentRadioList and startRadioScan build the same
            // layout under their own command.
            val commandBytes = ByteArray(1 + 1 + 1)
            commandBytes[0] = RadioInfo.Command.RadioType.cmd.toByte()
            commandBytes[1] = 1.toByte()
            commandBytes[2] = radioType.code.toByte()

            val setRadioInfoCommand = SetRadioInfoCommand(command, commandBytes)
            DeviceMgr.getDeviceController(hmDevice)?.sendCommand(
                hmDevice,
                setRadioInfoCommand,
                null
            )
        }
    }

    /**
     * Get current radio list
     *
     * @param radioType
     */
    fun getCurrentRadioList(radioType: RadioInfo.Type) {
        // No branch of processMsg names FunctionalityCurrentRadioList, so a DeviceNotify reply
        // carrying it takes the fallback branch.
        mainDevice?.let { hmDevice ->
            val command = RadioInfo.Command.FunctionalityCurrentRadioList
            val commandBytes = ByteArray(1 + 1 + 1)
            commandBytes[0] = RadioInfo.Command.RadioType.cmd.toByte()
            commandBytes[1] = 1.toByte()
            commandBytes[2] = radioType.code.toByte()

            val setRadioInfoCommand = SetRadioInfoCommand(command, commandBytes)
            DeviceMgr.getDeviceController(hmDevice)?.sendCommand(
                hmDevice,
                setRadioInfoCommand,
                null
            )
        }
    }


    /**
     * Start radio scanning
     *
     * @param radioType
     */
    fun startRadioScan(radioType: RadioInfo.Type) {
        // Scan results come back as FunctionalityScanResult notifications; if scannedStationList
        // still holds an earlier scan they are merged into it, so call clearScannedStationList
        // first to get a list built only from this scan.
        mainDevice?.let { hmDevice ->
            val command = RadioInfo.Command.FunctionalityScan
            val commandBytes = ByteArray(1 + 1 + 1)
            commandBytes[0] = RadioInfo.Command.RadioType.cmd.toByte()
            commandBytes[1] = 1.toByte()
            commandBytes[2] = radioType.code.toByte()

            val setRadioInfoCommand = SetRadioInfoCommand(command, commandBytes)
            DeviceMgr.getDeviceController(hmDevice)?.sendCommand(
                hmDevice,
                setRadioInfoCommand,
                null
            )
        }
    }


    /**
     * Stop Radio Scan
     */
    fun stopRadioScan() {
        val command = RadioInfo.Command.FunctionalityStopScan
        // Carries no payload, unlike the start command.
        val setRadioInfoCommand = SetRadioInfoCommand(command, null)
        DeviceMgr.getDeviceController(mainDevice)?.sendCommand(
            mainDevice,
            setRadioInfoCommand,
            null
        )
    }

    /**
     * Clear scanned station list
     */
    fun clearScannedStationList() {
        // Empties the accumulator so the next scan result rebuilds it, and posts null rather than
        // an empty list.
        scannedStationList.clear()
        _scannedStationListLiveData.postValue(null)
    }

    /**
     * Play DAB and FM Station
     *
     */
    fun playStation() {
        mainDevice?.let { hmDevice ->
            val command = RadioInfo.Command.FunctionalityPlay
            // Sends no station payload; the speaker's play reply is matched to its first valid
            // Playing station.
            val setRadioInfoCommand = SetRadioInfoCommand(command, null)
            DeviceMgr.getDeviceController(hmDevice)?.sendCommand(
                hmDevice,
                setRadioInfoCommand,
                null
            )
        }
    }

    /**
     * Stop DAB and FM Station
     *
     */
    fun stopStation() {
        mainDevice?.let { hmDevice ->
            val command = RadioInfo.Command.FunctionalityStop
            // The stop reply is handled in FunctionalityStop, which keeps the stopped station as
            // current.
            val setRadioInfoCommand = SetRadioInfoCommand(command, null)
            DeviceMgr.getDeviceController(hmDevice)?.sendCommand(
                hmDevice,
                setRadioInfoCommand,
                null
            )
        }
    }


    /**
     * Prev or next station
     *
     */
    fun prevOrNextStation(prev: Boolean) {
        mainDevice?.let { hmDevice ->
            val command =
                if (prev) RadioInfo.Command.FunctionalityPreviousStation else RadioInfo.Command.FunctionalityNextStation
            val setRadioInfoCommand = SetRadioInfoCommand(command, null)
            DeviceMgr.getDeviceController(hmDevice)?.sendCommand(
                hmDevice,
                setRadioInfoCommand,
                null
            )
        }
    }

    /**
     * update station
     *
     */
    fun updateStation(station: RadioInfo.Station) {
        mainDevice?.let { hmDevice ->
            val command = RadioInfo.Command.FunctionalityUpdateStation
            // The station is serialized with infoBytes; the FunctionalityUpdateStation reply
            // writes the playing station into its preset slot.
            val setRadioInfoCommand = SetRadioInfoCommand(command, station.infoBytes())
            DeviceMgr.getDeviceController(hmDevice)?.sendCommand(
                hmDevice,
                setRadioInfoCommand,
                null
            )
        }
    }


    /**
     * active station
     *
     */
    fun activeStation(station: RadioInfo.Station) {
        mainDevice?.let { hmDevice ->
            Logger.d(TAG, " RADIO_RELATED activeStation SetRadioInfoCommand called")
            val command = RadioInfo.Command.FunctionalityActiveStation
            // Uses activeStationInfoBytes, while activePresetStation sends the same command with
            // presetInfoBytes; both replies go to the FunctionalityActiveStation branch.
            val setRadioInfoCommand =
                SetRadioInfoCommand(command, station.activeStationInfoBytes())
            DeviceMgr.getDeviceController(hmDevice)?.sendCommand(
                hmDevice,
                setRadioInfoCommand,
                null
            )
        }

    }

    /**
     * active preset station
     *
     */
    fun activePresetStation(presetStation: RadioInfo.Station) {
        mainDevice?.let { hmDevice ->
            val command = RadioInfo.Command.FunctionalityActiveStation
            val setRadioInfoCommand =
                SetRadioInfoCommand(command, presetStation.presetInfoBytes())
            DeviceMgr.getDeviceController(hmDevice)?.sendCommand(
                hmDevice,
                setRadioInfoCommand,
                null
            )
        }

    }

    /**
     * Re-posts the current station and preset list already stored on mainDevice without contacting
     * the speaker, e.g. to refresh a screen that starts observing late.
     */
    fun updateRadioDetails(){
        Logger.d(TAG, "updateRadioDetails called")
        Logger.d(
            TAG,
            " RADIO_RELATED _currentStationLiveData called updateRadioDetails , set current station"
        )
        _currentStationLiveData.postValue(
            mainDevice?.currentStation
        )
        _presetStationListLiveData.postValue(mainDevice?.presetStationList)
    }
}
