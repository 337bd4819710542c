/*
 * Holds the state of one speaker reached over Bluetooth LE and drives the request sequence that
 * fills that state after each connection. One receiver, shared by every instance and registered
 * once with the application context, looks up the model by the device address in each link
 * broadcast. It then calls that model's connect, discovery, MTU or reset step, or hands received
 * bytes to BluetoothDataManager. Service discovery starts a chain on the model's Handler: an MTU
 * request, then processing of the read characteristic, then delayed request messages, the retrying
 * ones resending themselves until a received flag is set through the setters or a trial cap is
 * hit. setBatteryInfoFound schedules further product-specific requests, and retry counters and
 * flags are cleared on disconnect or reconnect so the next link repeats the sequence.
 */
package com.quavorio.jblconnectplus.engine.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.BluetoothLeService;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.utils.AppPaths;
import com.quavorio.jblconnectplus.core.constants.BorderDimens;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.core.constants.DevicePlatform;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.jblconnectplus.core.types.FeatureType;
import com.quavorio.jblconnectplus.core.callbacks.SlaveConnectCallback;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.operations.BrightnessRequest;
import com.quavorio.jblconnectplus.core.operations.DeviceInfoRequest;
import com.quavorio.jblconnectplus.core.operations.DeviceOperation;
import com.quavorio.jblconnectplus.core.operations.DisconnectOperation;
import com.quavorio.jblconnectplus.core.operations.FirmwareUpdateOperation;
import com.quavorio.jblconnectplus.core.operations.MfbRequest;
import com.quavorio.jblconnectplus.core.operations.PatternListRequest;
import com.quavorio.jblconnectplus.core.operations.ResetOperation;
import com.quavorio.jblconnectplus.core.features.ProductFeatures;
import com.quavorio.jblconnectplus.core.threads.SpeakerResponseThread;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Equality and hashing use only macKey, so two instances built for the same address are
 * interchangeable in sets and maps, and the shared receiver keeps one model per address, the
 * latest registered.
 */
public class JBLDeviceModel implements Parcelable {
    /**
     * Cap on counted EQ retries in MSG_REQ_EQ; the MFB, brightness, light-status and pattern-list
     * loops use their own literal cap of 5, and the device-info and version loops use MAXTRIALS.
     */
    private static final int MAX = 5;
    /**
     * Message codes for myHandler. Several call sites send or remove the bare numbers instead of
     * these names, so a renumbered constant must also be changed at those sites.
     */
    private static final int MSG_DO_AFTER_SERVICE_DISCOVERED = 9;

    /**
     * Sent 800 ms after services are discovered; its handler requests the MTU and then schedules
     * MSG_DO_AFTER_SERVICE_DISCOVERED 1200 ms later.
     */
    private static final int MSG_REQUEST_MTU_AND_REQ_DEV_INFO = 8;

    private static final int MSG_REQ_BRIGHTNESS_status = 2021;
    private static final int MSG_REQ_DEVINFO = 0;
    /**
     * Device-info polling used when this model is not the main speaker; disconnected() removes
     * pending copies of it by the bare code 5.
     */
    private static final int MSG_REQ_DEVINFO_FORSLAVE = 5;

    private static final int MSG_REQ_EQ = 10;
    private static final int MSG_REQ_FEATURE = 3;
    private static final int MSG_REQ_MFB = 2;
    private static final int MSG_REQ_PATTERN_LIST = 6;
    private static final int MSG_REQ_VER = 1;
    private static final String TAG = "JBLDeviceModel";
    private static final int MSG_REQ_BRIGHTNESS = 7;

    /**
     * Process-wide guard so the shared receiver is registered only once: the first getAndSet(true)
     * returns false and registers, and every later call sees true and only adds its model to the
     * map.
     */
    private static AtomicBoolean broadcastRegister = new AtomicBoolean(false);

    /**
     * Static, so one receiver serves all instances; it finds the target model through the address
     * map filled by registerBLEBroadcast.
     */
    private static GattUpdateReceiver mGattUpdateReceiver = new GattUpdateReceiver();

    public BluetoothDevice bluetoothDevice;
    /**
     * Set by connectBLESlave and called with true by servicesDiscovered when a slave connect
     * reaches discovery.
     */
    public SlaveConnectCallback iConnectCallback;
    private boolean EQModeReceived;
    private boolean HFPStatus;
    private boolean HFPStatusReceived;
    private int audioSource;
    private int batteryPercent;
    private boolean brightnessOff;
    private boolean changeToVoiceInteraction;
    private boolean chargingState;
    private DeviceOperation currentOperation;
    private int deviceIndex;
    private String dfuStatusData;
    private String dfuVersion;
    private int[] dfuVersionInts;
    private TimerTask discoverTimerTask;
    private Timer discoveryTimer;
    int discoveryTrials;
    private boolean feedBackReceived;
    private boolean feedBackStatusRequired;
    private int[] firmwareVersionInts;
    private boolean indoorMode;
    private InputStream inputStream;
    private boolean isConnectionCalledOnce;
    private boolean isFirmwareUpdateAvailable;
    private boolean isFirmwareVersionFound;
    private boolean isMusicPlaying;
    private boolean isNewPartyStereoFm;
    private boolean isReceiveDevInfoByCmd;
    private boolean isRetDevInfosFound;
    private boolean isServiceDiscovered;
    private Date lastModifiedFirmwareDate;
    private long lastSeenTime;
    private int linkedDeviceCount;
    private BluetoothLeService mBluetoothLeService;
    private int mBrightness;
    private EQ mEQ;
    private String mFirmwareVersion;
    private boolean mSupportBREDR;
    private String mUpdateFirmwareAvailable;
    private String mUpdateFirmwareAvailableSize;
    private String modelId;
    private String modelName;
    private String onePackageDfuData;
    private OutputStream outputStream;
    private String productId;
    private BluetoothGattCharacteristic readCharacteristic;
    private TimerTask reqDevInfoTask;
    private Timer reqDevInfoTimer;
    /**
     * Shared by the MSG_REQ_DEVINFO and MSG_REQ_DEVINFO_FORSLAVE loops and capped by MAXTRIALS;
     * reset by servicesDiscovered and resetParameter so each new link gets a fresh budget.
     */
    int reqDevInfoTrials;
    int reqFirmwareVersionTrials;
    private boolean requestMTUTimerTaskStarted;
    private BluetoothSocket socket;
    private SpeakerResponseThread speakerResponseThread;
    private ArrayList<String> themeKeys;
    private Map<String, ThemeModel> themesMap;
    private RemoteUpdateModel updateModel;
    private WhatsNewUpdateModel whatsNewContent;
    private int serviceStautus = 400;
    /**
     * Set by this class to STATE_CONNECTING, STATE_CONNECTED or STATE_DISCONNECTED, starting from
     * the default here; setConnectionState accepts any string.
     */
    private String connectionState = "STATE_DEAFULT";
    private int nosRetDevInfoCalled = 0;
    private boolean isMasterSpeaker = false;
    private boolean isOTARunning = false;
    private boolean waitingForReboot = false;
    private String themeNumber = "00";
    /**
     * One instance reused by every disconnectFromSpeaker call.
     */
    private DisconnectOperation disconnectDeviceOperation = new DisconnectOperation();
    /**
     * Cap for the device-info and firmware-version loops: with those loops rescheduling every 5000
     * ms, the eighth and last try goes out about 35 s after the first.
     */
    int MAXTRIALS = 8;
    int TIMER_DELAY = 1000;
    private boolean patternlistReceived = false;
    private boolean eqReceived = false;
    private String TriggerUpgradeErrorCode = "";
    private boolean hasSendToAws = false;
    private boolean isDeviceLocked = false;
    /**
     * Retry counter for the pattern-list loop.
     */
    private int times = 0;
    /**
     * Each counter here caps its own retry loop in MyHandler and is set back to 0 when that loop
     * stops, so a later trigger starts from zero.
     */
    private int reqMfbTimes = 0;
    private int reqBrightnessTimes = 0;
    private int reqBrightnessStatusTimes = 0;
    private int reqEQTimes = 0;
    public String macKey;
    private String deviceName;
    private DeviceRole role;
    private Context mContext;

    /**
     * Keeps the application context, not mBase itself, and reads address and name from the device,
     * so neither argument may be null. role is left null here; until setRole or resetRole runs,
     * getRole() returns null, so connectionBLE never starts discovery for this model. myHandler is
     * built by its field initializer before this body runs, on the constructing thread's Looper.
     */
    public JBLDeviceModel(BluetoothDevice bluetoothDevice, Context mBase) {
        DebugLog.info("JBLDeviceModel 7role set to: " + this.role + " for " + this.macKey + "  " + this);
        this.bluetoothDevice = bluetoothDevice;
        this.macKey = bluetoothDevice.getAddress();
        this.deviceName = bluetoothDevice.getName();
        this.mContext = mBase.getApplicationContext();
        registerBLEBroadcast();
    }

    /**
     * Builds a placeholder with role NORMAL and no device, context or receiver registration;
     * bluetoothDevice stays null, so the connect methods that read its address would throw on it.
     */
    public JBLDeviceModel() {
        this.macKey = "";
        this.deviceName = "Pulse 3 speaker";
        this.role = DeviceRole.NORMAL;
        DebugLog.info("JBLDeviceModel 3role set to: " + this.role + " for " + this.macKey + "  " + this);
    }

    /**
     * Sets the command on CommandCodes and then reads it back to send, so the two calls must stay
     * together in this order; the payload is one zero byte.
     */
    private void ReqEQMode() {
        CommandCodes.setCommand(CommandCodes.EQ_MODE, new byte[]{0});
        BluetoothDataManager.getInstance().sendCommand(CommandCodes.getCommand(), this);
    }

    /**
     * Same set-then-get pair as ReqEQMode, with LIGHT_STATUS and a one-byte zero-filled payload.
     */
    private void ReqLightStatus() {
        CommandCodes.setCommand(CommandCodes.LIGHT_STATUS, new byte[1]);
        BluetoothDataManager.getInstance().sendCommand(CommandCodes.getCommand(), this);
    }

    /**
     * Handles ACTION_GATT_CONNECTED. When ConnectionManager is absent or the app is not marked
     * running, the link is dropped at once instead of being recorded.
     */
    private void connected() {
        if (ConnectionManager.getInstance() != null && ConnectionManager.getInstance().isAppRunning) {
            setLastSeenTime(System.currentTimeMillis());
            setLEConected(true);
            this.connectionState = "STATE_CONNECTED";
            // A slave connect, started by connectBLESlave, is not added to the device map or
            // announced; servicesDiscovered reports it through the callback instead.
            if (!this.isSlaveConnect) {
                DebugLog.info("JBLDeviceModel jump to dashboard initializeDeviceEngineModelBLE231 adding speaker: " + getDeviceName() + " isMainSpeaker = " + isMasterSpeaker());
                DebugLog.logSeparator();
                DeviceManager.getInstance().getDevices().put(getMacKey(), this);
                ConnectionManager.getInstance().notifyState(ConnectionState.SUCCESS_DEVICE_FOUND, "isBLEConnected");
            }
            DebugLog.info("JBLDeviceModel < ---   onConnectionStateChange() CONNECTED mac=" + getMacKey() + ",mtuChanged=" + this.mtuChanged + ",isconnectable=" + isConnectable());
        } else if (this.mBluetoothLeService != null) {
            this.mBluetoothLeService.disconnect(this.macKey);
        }
    }

    /**
     * Handles ACTION_GATT_DISCONNECTED: stops slave polling, clears per-link flags and counters so
     * the next connection reruns the whole post-discovery sequence, drops the link, unregisters
     * the device and posts a state chosen by whether this was the main speaker.
     */
    private void disconnected() {
        if (!this.isMasterSpeaker) {
            // Only code 5 is removed here; other queued request messages remain in the queue.
            this.myHandler.removeMessages(5);
        }
        resetParameter();
        // The slave poll sends requests, and setRole posts LINK_SYSTEM_CHANGED, only once this is
        // true again after a new MTU change.
        this.mtuChanged = false;
        this.mturequestTrials = 0;
        this.discoveryTrials = 0;
        this.isServiceDiscovered = false;
        DebugLog.info("JBLDeviceModel < ---   onConnectionStateChange() DISCONNECT mac= " + getMacKey() + ",isMasterSpeaker=" + this.isMasterSpeaker);
        if (this.mBluetoothLeService != null) {
            this.mBluetoothLeService.disconnect(this.macKey);
            this.isConnectionCalledOnce = false;
            this.connectionState = "STATE_DISCONNECTED";
            this.isLEConected = false;
        }
        if (DeviceManager.getInstance() != null) {
            DeviceManager.getInstance().removeDevice(getMacKey());
            // Losing the main speaker clears the main-device slot in DeviceManager.
            if (this.isMasterSpeaker) {
                DeviceManager.getInstance().setMainDevice(null);
            }
            if (DeviceManager.getInstance().getDevice(getMacKey()) != null) {
                DebugLog.info("setOnline 8 ");
                DebugLog.info("JBLDeviceModel  removeDisconnectDevice 4");
                DeviceManager.getInstance().getDevice(getMacKey()).setOnline(false);
            }
        }
        // Main-speaker loss posts CONNECTION_FIAL; any other speaker posts LINK_SYSTEM_CHANGED.
        if (this.isMasterSpeaker) {
            ConnectionManager.getInstance().postState(ConnectionState.CONNECTION_FIAL);
        } else {
            ConnectionManager.getInstance().postState(ConnectionState.LINK_SYSTEM_CHANGED);
        }
    }

    /**
     * Seven actions, each handled by one branch of GattUpdateReceiver.onReceive; an action added
     * here needs a matching branch there, and one removed here is never delivered.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavorio.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.quavorio.bluetooth.le.ACTION_GATT_RECONNECTED");
        intentFilter.addAction("com.quavorio.bluetooth.le.ACTION_GATT_RECONNECTED_FAIL");
        intentFilter.addAction("com.quavorio.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.quavorio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.quavorio.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.quavorio.bluetooth.le.ACTION_MTU_CHANGE");
        return intentFilter;
    }

    /**
     * Status 0 is the GATT success code; the receiver passes -1 when the extra is missing, which
     * counts as failure. Either way the device counts as seen now.
     */
    private void mtuChanged(int status) {
        setLastSeenTime(System.currentTimeMillis());
        if (status == 0) {
            this.mtuChanged = true;
            DebugLog.info("JBLDeviceModel onMtuChanged() successfully changed MTU ");
            return;
        }
        this.mtuChanged = false;
        DebugLog.info("JBLDeviceModel onMTUChanged() not success ");
    }

    /**
     * Handles ACTION_GATT_RECONNECTED_FAIL: outside an OTA the connection-check timer is started,
     * during an OTA the model goes through the full disconnected() teardown. Both paths leave
     * bleIsNotConnect true.
     */
    private void reConnectedFail() {
        if (!DeviceManager.getInstance().isOtaRunning()) {
            ConnectionManager.getInstance().postState(ConnectionState.START_CONNECTION_CHECK_TIMER);
        } else {
            disconnected();
        }
        this.bleIsNotConnect = true;
    }

    // Invokes the hidden BluetoothGatt.refresh() through reflection.
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        // getMethod throws NoSuchMethodException rather than returning null when refresh is
        // absent; that and any failure during the call land in the catch, and the method returns
        // false.
        try {
            Method declaredMethod = gatt.getClass().getMethod("refresh", new Class[0]);
            if (declaredMethod != null) {
                return ((Boolean) declaredMethod.invoke(gatt, new Object[0])).booleanValue();
            }
        } catch (Exception e) {
            DebugLog.info("JBLDeviceModel  An exception occured while refreshing device");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds this model to the shared map on each call, replacing any model with the same MAC; the
     * receiver itself is registered once per process through broadcastRegister. Without a context,
     * which only the device constructor sets, nothing happens.
     */
    private void registerBLEBroadcast() {
        DebugLog.info("JBLDeviceModel register BLE broadcast context = " + mContext);
        if (this.mContext != null) {
            mGattUpdateReceiver.addDeviceModel(this);
            if (!broadcastRegister.getAndSet(true)) {
                // From API 33 the register call takes an export flag; RECEIVER_NOT_EXPORTED limits
                // delivery to broadcasts sent from inside this app.
                if (Build.VERSION.SDK_INT >= 33) {
                    this.mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
                }
            }
        }
    }

    /**
     * Clears per-link request state; called on reconnect and from disconnected().
     * setRetDevInfosFound(false) only clears the flag, since the ACK is sent only for true.
     */
    private void resetParameter() {
        this.isReceiveDevInfoByCmd = false;
        this.reqDevInfoTrials = 0;
        setRetDevInfosFound(false);
        this.bleIsNotConnect = true;
        this.reqFirmwareVersionTrials = 0;
        this.reqBrightnessTimes = 0;
        this.reqMfbTimes = 0;
        setFirmwareVersionFound(false);
        // Equivalent to a current operation that is a FirmwareUpdateOperation; only then is
        // isOTARunning refreshed from DeviceManager, otherwise it keeps its earlier value, which
        // MSG_DO_AFTER_SERVICE_DISCOVERED reads.
        if (!(EventBus.getInstance().getCurrentOperation() == null || !(EventBus.getInstance().getCurrentOperation() instanceof FirmwareUpdateOperation))) {
            this.isOTARunning = DeviceManager.getInstance().isOtaRunning();
        }
        DebugLog.info(" isMasterSpeaker: " + isMasterSpeaker() + " isOTARunning: " + this.isOTARunning + " getPlatform(): " + getPlatform());
        if (isMasterSpeaker()) {
            ConnectionManager.getInstance().postState(ConnectionState.CONNECTION_FIAL);
        }
    }

    /**
     * Sends a DeviceInfoRequest as the acknowledgement; called when device info is marked found on
     * a platform other than VIMICRO.
     */
    private void sendAppACK() {
        new DeviceInfoRequest().send(this);
    }

    /**
     * Handles ACTION_GATT_SERVICES_DISCOVERED after the receiver has marked the model connectable.
     */
    private void servicesDiscovered() {
        // During a firmware update the reconnection is posted and the OTA flag refreshed for the
        // later VIMICRO check.
        if (!(EventBus.getInstance().getCurrentOperation() == null || !(EventBus.getInstance().getCurrentOperation() instanceof FirmwareUpdateOperation))) {
            this.isOTARunning = DeviceManager.getInstance().isOtaRunning();
            ConnectionManager.getInstance().postState(ConnectionState.RECONNECTED_SUCCESS_WHILE_OTA);
        }
        setServiceDiscovered(true);
        // Counters restart so each link gets the full retry budget.
        this.reqDevInfoTrials = 0;
        this.reqFirmwareVersionTrials = 0;
        this.reqBrightnessTimes = 0;
        this.reqMfbTimes = 0;
        // A slave connect ends here: the callback fires with true and the flag clears, so later
        // discoveries take the normal path. If no callback was set, the flag stays true and the
        // MTU chain is not started.
        if (this.isSlaveConnect) {
            if (this.iConnectCallback != null) {
                this.iConnectCallback.onResult(true);
                this.isSlaveConnect = false;
            }
            return;
        }
        // Starts the chain: MTU request at 800 ms, post-discovery work 1200 ms after that, so on
        // the main speaker device info is first requested about 2.4 s after discovery.
        this.myHandler.sendEmptyMessageDelayed(8, 800);
    }

    /**
     * -1 means no bass volume has arrived yet; bassVolumeReceived tests for it and getBassVolume
     * reports it as 0.
     */
    private int mBassVolume = -1;

    public boolean bassVolumeReceived() {
        return this.mBassVolume != -1;
    }

    public int getBassVolume() {
        if (this.mBassVolume == -1) {
            return 0;
        }
        return this.mBassVolume;
    }

    public int getBatteryPercent() {
        return this.batteryPercent;
    }

    /**
     * Set true by resetParameter and reConnectedFail, and false once post-discovery work starts on
     * the main speaker.
     */
    private boolean bleIsNotConnect;
    private String leftRightNoneChannel = "NONE_CHANNEL";

    public boolean isBleIsNotConnect() {
        return this.bleIsNotConnect;
    }

    public void setBleIsNotConnect(boolean bleIsNotConnect) {
        this.bleIsNotConnect = bleIsNotConnect;
    }

    /**
     * Binds the service and connects by address; the connect result is only logged.
     */
    public void connectBLE(BluetoothLeService mBluetoothService) {
        if (mBluetoothService == null) {
            DebugLog.info("---------RECEIVER device connect ble service is null!--------->");
            return;
        }
        this.mBluetoothLeService = mBluetoothService;
        DebugLog.info("JBLDeviceModel----------device ble connect status--------------->" + this.mBluetoothLeService.connect(this.bluetoothDevice.getAddress()));
    }

    /**
     * Takes the service from DeviceManager and marks STATE_CONNECTING even when that service is
     * null and no connect was attempted.
     */
    public void reConnectBLE() {
        this.mBluetoothLeService = DeviceManager.getInstance().getBluetoothLeService();
        if (this.mBluetoothLeService != null) {
            DebugLog.info("JBLDeviceModel----------device ble connect status--------------->" + this.mBluetoothLeService.connect(this.bluetoothDevice.getAddress()));
        }
        this.connectionState = "STATE_CONNECTING";
    }

    /**
     * Connects when a service is given and either needScan is set or DeviceManager approves this
     * model; otherwise the existing connection is closed. A null service therefore also leads to
     * closeConnector, which acts only if an earlier call bound a service.
     */
    public void connectionBLE(boolean needScan, BluetoothLeService mBluetoothLeService) {
        if (mBluetoothLeService == null) {
            DebugLog.error("JBLDeviceModel leService Null when connect BLE!!!!");
        }
        if (mBluetoothLeService != null && (needScan || DeviceManager.getInstance().shouldConnect(this))) {
            // Below API 21 an approved call does nothing at all, neither connecting nor closing.
            if (Build.VERSION.SDK_INT >= 21) {
                this.mBluetoothLeService = mBluetoothLeService;
                DebugLog.info("JBLDeviceModel----------device ble connect status--------------->" + this.mBluetoothLeService.connect(this.bluetoothDevice.getAddress()));
                if (!DeviceManager.isConnecting) {
                    // Discovery starts only for a scan-driven connect of a NORMAL device while
                    // DeviceManager.isConnecting is false.
                    if (needScan && getRole() == DeviceRole.NORMAL) {
                        ConnectionManager.getInstance().startDiscovery();
                    }
                }
            }
        } else {
            DebugLog.info("JBLDeviceModel checkWhetherBLEConnectionNeeded closing BLE connection from " + this.deviceName);
            closeConnector();
        }
    }

    /**
     * Each call starts a new thread and replaces the stored reference; an earlier thread is not
     * stopped here.
     */
    public void createSpeakerResponseThread() {
        this.speakerResponseThread = new SpeakerResponseThread(this);
        this.speakerResponseThread.setName("SpeakerResponseThread");
        this.speakerResponseThread.start();
    }

    public boolean isChangeToVoiceInteraction() {
        return this.changeToVoiceInteraction;
    }

    public void setChangeToVoiceInteraction(boolean changeToVoiceInteraction) {
        this.changeToVoiceInteraction = changeToVoiceInteraction;
    }

    /**
     * Removes only this model from the shared map; the receiver stays registered, and later
     * broadcasts for this address find no model and are ignored.
     */
    public void onDestroy() {
        mGattUpdateReceiver.removeDeviceModel(this);
    }

    public int[] getFirmwareVersionInts() {
        return this.firmwareVersionInts;
    }

    /**
     * Setting true sends the app ACK immediately unless the platform, derived from productId, is
     * VIMICRO.
     */
    public void setRetDevInfosFound(boolean retDevInfosFound) {
        DebugLog.debug("trying to request");
        this.isRetDevInfosFound = retDevInfosFound;
        if (retDevInfosFound && getPlatform() != DevicePlatform.VIMICRO) {
            sendAppACK();
        }
    }

    public boolean isMFBStatusRecieved() {
        return this.isMFBStatusRecieved;
    }

    /**
     * Reads nothing from the parcel: every field keeps its default, so macKey is null.
     */
    protected JBLDeviceModel(Parcel in) {
        DebugLog.info("JBLDeviceModel 8role set to: " + this.role + " for " + this.macKey + "  " + this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a JBLDeviceModel with the
     * same address.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return this.macKey.equals(((JBLDeviceModel) o).macKey);
    }

    public int getAudioSource() {
        return this.audioSource;
    }

    public int getBrightness() {
        return this.mBrightness;
    }

    public String getConnectionState() {
        return this.connectionState;
    }

    public DeviceOperation getCurrentOperation() {
        return this.currentOperation;
    }

    public String getDFUVersion() {
        return this.dfuVersion;
    }

    public int[] getDFUVersionInts() {
        return this.dfuVersionInts;
    }

    public int getDeviceIndex() {
        return this.deviceIndex;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getDfuStatusData() {
        return this.dfuStatusData;
    }

    public EQ getEQ() {
        return this.mEQ;
    }

    public boolean getEQModeReceived() {
        return this.EQModeReceived;
    }

    public boolean getFeedBackOperationStatus() {
        DebugLog.info("JBLDeviceModel getFeedBackOperationStatus =" + this.feedBackStatusRequired);
        return this.feedBackStatusRequired;
    }

    public boolean getFeedBackReceived() {
        return this.feedBackReceived;
    }

    public boolean getHFPStatus() {
        return this.HFPStatus;
    }

    public boolean getHFPStatusReceived() {
        return this.HFPStatusReceived;
    }

    public boolean getIndoorMode() {
        return this.indoorMode;
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public String getLeftRightNoneChannel() {
        return this.leftRightNoneChannel;
    }

    public boolean ismSupportBREDR() {
        return false;
    }

    public Date getLastModifiedFirmwareDate() {
        return this.lastModifiedFirmwareDate;
    }

    public long getLastSeenTime() {
        return this.lastSeenTime;
    }

    public String getMacKey() {
        return this.macKey;
    }

    public String getModelId() {
        return this.modelId;
    }

    public String getOnePackageDfuData() {
        return this.onePackageDfuData;
    }

    /**
     * Joins md5, releaseId and the extension with underscores; null when there is no update model.
     */
    public String getOtaFileName() {
        RemoteUpdateModel updateModel = getUpdateModel();
        String extension = null;
        if (updateModel == null) {
            return null;
        }
        // A URL containing dfu anywhere wins over .bin; with neither, extension stays null and
        // concatenates as the text null.
        if (updateModel.URL.contains("dfu")) {
            extension = ".dfu";
        } else if (updateModel.URL.contains(".bin")) {
            extension = ".bin";
        }
        // Example: md5 ab12, releaseId 7 and a URL ending fw.bin give ab12_7_.bin, the underscore
        // sitting before the dot.
        return updateModel.md5 + "_" + updateModel.releaseId + "_" + extension;
    }

    /**
     * TextUtils.isEmpty covers the null name returned when there is no update model, so the result
     * is null rather than a folder path ending in a slash.
     */
    public String getOtaFilePath() {
        String otaFileName = getOtaFileName();
        if (TextUtils.isEmpty(otaFileName)) {
            return null;
        }
        return AppPaths.otaFolderPath + "/" + otaFileName;
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    /**
     * Recomputed from productId on each call, so it changes as soon as setProductId does.
     */
    public DevicePlatform getPlatform() {
        return BorderDimens.platformOf(this.productId);
    }

    public String getProductId() {
        return this.productId;
    }

    public BluetoothGattCharacteristic getReadCharacteristic() {
        return this.readCharacteristic;
    }

    public DeviceRole getRole() {
        return this.role;
    }

    public BluetoothSocket getSocket() {
        return this.socket;
    }

    public SpeakerResponseThread getSpeakerResponseThread() {
        return this.speakerResponseThread;
    }

    public String getThemeNumber() {
        return this.themeNumber;
    }

    public ArrayList<String> getThemesKeys() {
        return this.themeKeys;
    }

    public Map<String, ThemeModel> getThemesMap() {
        return this.themesMap;
    }

    public String getTriggerUpgradeErrorCode() {
        return this.TriggerUpgradeErrorCode;
    }

    public RemoteUpdateModel getUpdateModel() {
        return this.updateModel;
    }

    public WhatsNewUpdateModel getWhatsNewContent() {
        return this.whatsNewContent;
    }

    public String getmFirmwareVersion() {
        return this.mFirmwareVersion;
    }

    public String getmUpdateFirmwareAvailable() {
        return this.mUpdateFirmwareAvailable;
    }

    public String getmUpdateFirmwareAvailableSize() {
        return this.mUpdateFirmwareAvailableSize;
    }

    /**
     * Hashes the same single field that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.macKey);
    }

    public boolean isBrightnessOff() {
        return this.brightnessOff;
    }

    public boolean isChargingState() {
        return this.chargingState;
    }

    public boolean isConnectable() {
        return this.isConnectable;
    }

    public boolean isDeviceLocked() {
        return this.isDeviceLocked;
    }

    public boolean isFeatureSupported(FeatureType feature) {
        return ProductFeatures.isSupported(this.productId, feature);
    }

    public boolean isFirmwareUpdateAvailable() {
        return this.isFirmwareUpdateAvailable;
    }

    public boolean isFirmwareVersionFound() {
        return this.isFirmwareVersionFound;
    }

    public boolean isHasSendToAws() {
        return this.hasSendToAws;
    }

    public boolean isMasterSpeaker() {
        return this.isMasterSpeaker;
    }

    public boolean isMusicPlaying() {
        return this.isMusicPlaying;
    }

    public boolean isNewPartyStereoFm() {
        return this.isNewPartyStereoFm;
    }

    public boolean isPatternlistReceived() {
        return this.patternlistReceived;
    }

    public boolean isReceiveDevInfoByCmd() {
        return this.isReceiveDevInfoByCmd;
    }

    public boolean isRetDevInfosFound() {
        return this.isRetDevInfosFound;
    }

    public boolean isServiceDiscovered() {
        return this.isServiceDiscovered;
    }

    public boolean isWaitingForReboot() {
        return this.waitingForReboot;
    }

    /**
     * Sets NORMAL directly, without the main-device, discovery and state side effects of setRole.
     */
    public void resetRole() {
        DebugLog.logSeparator();
        this.role = DeviceRole.NORMAL;
        DebugLog.error("JBLDeviceModel 2role set to: " + this.role + " for " + this.macKey + "  " + this);
    }

    /**
     * Sources 1 and 3 mark music as playing and every other value clears it; AUDIO_SOURCE_CHANGE
     * is posted on each call, even when the value is unchanged.
     */
    public void setAudioSource(int source) {
        this.audioSource = source;
        if (this.audioSource == 1 || this.audioSource == 3) {
            setIsMusicPlaying(true);
        } else {
            setIsMusicPlaying(false);
        }
        ConnectionManager.getInstance().postState(ConnectionState.AUDIO_SOURCE_CHANGE);
    }

    public void setBassVolume(int bassVolume) {
        this.mBassVolume = bassVolume;
    }

    /**
     * Dismisses the popup, records the flag (which may send the ACK), stops the request timer
     * pair, then schedules follow-up requests. productId must be set before this runs, as the
     * product checks call equalsIgnoreCase on it.
     */
    public void setBatteryInfoFound(boolean foud) {
        DebugLog.info("JBLDeviceModel setBatteryInfoFound is found now closing task");
        ConnectionManager.getInstance().postState(ConnectionState.DISMISS_POPUP);
        setRetDevInfosFound(foud);
        ConnectionManager.getInstance().postState(ConnectionState.REQ_DEV_INFO_RECEIVED);
        if (isRetDevInfosFound() && this.reqDevInfoTask != null && this.reqDevInfoTimer != null) {
            this.reqDevInfoTimer.cancel();
            this.reqDevInfoTask.cancel();
        }
        // When supported, the MFB loop starts at once and sends MSG_REQ_FEATURE when it stops.
        if (ProductFeatures.isSupported(getProductId(), FeatureType.MULTI_FUNCTION_BUTTON_SUPPORT)) {
            this.myHandler.sendEmptyMessage(2);
        }
        DebugLog.info("JBLDeviceModel Trying to fetch the Led Pattern Product Id " + this.productId);
        // Follow-ups depend on the product id and run only for the main speaker. For this group:
        // pattern list at 650 ms and, when brightness is supported, brightness at 850 ms and light
        // status at 1050 ms.
        if (this.productId.equalsIgnoreCase("1ed2") || this.productId.equalsIgnoreCase("1f28") || this.productId.equalsIgnoreCase("1f56")) {
            if (isMasterSpeaker()) {
                this.myHandler.sendEmptyMessageDelayed(6, 650);
                if (DeviceManager.getInstance() == null || DeviceManager.getInstance().getMainDevice() == null) {
                    DebugLog.error("JBLDeviceModel trying to request brightness but JBLDeviceManager.getInstance().getMainDevice() null !");
                } else if (ProductFeatures.isSupported(DeviceManager.getInstance().getMainDevice().getProductId(), FeatureType.BRIGHTNESS)) {
                    this.myHandler.sendEmptyMessageDelayed(7, 850);
                    this.myHandler.sendEmptyMessageDelayed(2021, 1050);
                }
            }
        } else if ("202f".equalsIgnoreCase(this.productId) || "204f".equalsIgnoreCase(this.productId)) {
            if (isMasterSpeaker()) {
                this.myHandler.sendEmptyMessageDelayed(10, 400);
            }
        } else if ("2050".equalsIgnoreCase(this.productId) && isMasterSpeaker()) {
            this.myHandler.sendEmptyMessageDelayed(6, 650);
            this.myHandler.sendEmptyMessageDelayed(7, 850);
            this.myHandler.sendEmptyMessageDelayed(10, 1000);
            this.myHandler.sendEmptyMessageDelayed(2021, 1000);
        }
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public void setBrightness(int brightness) {
        this.mBrightness = brightness;
    }

    public void setBrightnessOff(boolean brightnessInfo) {
        this.brightnessOff = brightnessInfo;
    }

    /**
     * True stops the MSG_REQ_BRIGHTNESS loop at its next run.
     */
    public void setBrightnessReceived(boolean brightnessReceived) {
        this.brightnessReceived = brightnessReceived;
    }

    private boolean brightnessReceived = false;

    /**
     * True stops the MSG_REQ_BRIGHTNESS_status loop at its next run.
     */
    public void setBrightnessStatusReceived(boolean brightnessStatusReceived) { this.brightnessStatusReceived = brightnessStatusReceived;
    }
    private boolean brightnessStatusReceived = false;

    public void setChargingState(boolean chargingState) {
        this.chargingState = chargingState;
    }

    /**
     * The receiver sets this true on service discovery; attemptReconnection and the slave
     * device-info poll require it.
     */
    public void setConnectable(boolean connectable) {
        DebugLog.info("2171  connectable = " + connectable + " , name = " + getDeviceName());
        this.isConnectable = connectable;
    }

    public void setConnectionState(String connectionState) {
        this.connectionState = connectionState;
    }

    /**
     * EventBus is updated first so resetParameter and servicesDiscovered, which read the operation
     * from EventBus rather than this field, see the same value.
     */
    public void setCurrentOperation(DeviceOperation operation) {
        DebugLog.info("$$$+" + operation);
        DebugLog.logSeparator();
        EventBus.getInstance().setCurrentOperation(operation);
        this.currentOperation = operation;
    }

    /**
     * The first six characters are read as three hex bytes; later characters are ignored. Example:
     * 0a0b0c gives 10.11.12 and {10, 11, 12}. Shorter or non-hex input throws out of this method
     * with the previous values kept; null is logged and ignored.
     */
    public void setDFUVersion(String dfuVersion) {
        if (dfuVersion == null) {
            DebugLog.error("JBLDeviceModel dfuOri == NULL when setDFUVersion !");
            return;
        }
        int i1 = Integer.valueOf(dfuVersion.substring(0, 2), 16).intValue();
        int i2 = Integer.valueOf(dfuVersion.substring(2, 4), 16).intValue();
        int i3 = Integer.valueOf(dfuVersion.substring(4, 6), 16).intValue();
        this.dfuVersion = i1 + "." + i2 + "." + i3;
        this.dfuVersionInts = new int[3];
        this.dfuVersionInts[0] = i1;
        this.dfuVersionInts[1] = i2;
        this.dfuVersionInts[2] = i3;
    }

    public void setDeviceIndex(int index) {
        this.deviceIndex = index;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDfuStatusData(String dfuStatusData) {
        this.dfuStatusData = dfuStatusData;
    }

    public void setEQ(EQ model) {
        this.mEQ = model;
    }

    public void setEQModeReceived(boolean eQModeReceived) {
        this.EQModeReceived = eQModeReceived;
    }

    /**
     * True stops the counted MSG_REQ_EQ loop and makes the one-shot 0xFF request a no-op.
     */
    public void setEQReceived(boolean eqReceived) {
        this.eqReceived = eqReceived;
    }

    public void setFeedBackReceived(boolean feedBackReceived) {
        this.feedBackReceived = feedBackReceived;
    }

    public void setFeedBackStatusRequired(boolean feedBackOperationStatus) {
        DebugLog.info("JBLDeviceModel setFeedBackStatusRequired feedBackStatusRequired=" + feedBackOperationStatus);
        this.feedBackStatusRequired = feedBackOperationStatus;
    }

    public void setFirmwareUpdateAvailable(boolean firmwareUpdateAvailable) {
        this.isFirmwareUpdateAvailable = firmwareUpdateAvailable;
    }

    public void setFirmwareVersionFound(boolean firmwareVersionFound) {
        this.isFirmwareVersionFound = firmwareVersionFound;
    }

    public void setHFPStatus(boolean hFPStatus) {
        this.HFPStatus = hFPStatus;
    }

    public void setHFPStatusReceived(boolean hFPStatusReceived) {
        this.HFPStatusReceived = hFPStatusReceived;
    }

    public void setHasSendToAws(boolean hasSendToAws) {
        this.hasSendToAws = hasSendToAws;
    }

    public void setIndoorMode(boolean indoorMode) {
        this.indoorMode = indoorMode;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * setRole reads this flag to pick its branch, so it must be set before setRole for a new role
     * to take the main-speaker path.
     */
    public void setIsMasterSpeaker(boolean isMasterSpeaker) {
        this.isMasterSpeaker = isMasterSpeaker;
    }

    public void setIsMusicPlaying(boolean isMusicPlaying) {
        this.isMusicPlaying = isMusicPlaying;
    }

    private boolean isLEConected = false;
    public void setLEConected(boolean is) {
        this.isLEConected = is;
    }

    public void setLastModifiedFirmwareDate(Date lastModifiedFirmwareDate) {
        this.lastModifiedFirmwareDate = lastModifiedFirmwareDate;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public void setLeftRightNoneChannel(String leftRightNoneChannel) {
        DebugLog.info("JBLDeviceModelactiveChannel is  audioChannel test : setLeftRightNoneChannel=" + leftRightNoneChannel + " ismaster = " + isMasterSpeaker() + " , device = " + getDeviceName() + " , " + getMacKey());
        this.leftRightNoneChannel = leftRightNoneChannel;
    }

    public void setMFBStatusRecieved(boolean MFBStatusRecieved) {
        this.isMFBStatusRecieved = MFBStatusRecieved;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setNewPartyStereoFm(boolean isNewPartyStereoFm) {
        this.isNewPartyStereoFm = isNewPartyStereoFm;
    }

    public void setOnePackageDfuData(String onePackageDfuData) {
        this.onePackageDfuData = onePackageDfuData;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void setPatternlistReceived(boolean patternlistReceived) {
        this.patternlistReceived = patternlistReceived;
    }

    /**
     * Stored lower-case so the product-id comparisons match regardless of input case; null is
     * ignored and the previous id kept.
     */
    public void setProductId(String productId) {
        if (productId != null) {
            this.productId = productId.toLowerCase();
        }
    }

    public void setReadCharacteristic(BluetoothGattCharacteristic readCharacteristic) {
        this.readCharacteristic = readCharacteristic;
    }

    public void setReceiveDevInfoByCmd(boolean receiveDevInfo) {
        this.isReceiveDevInfoByCmd = receiveDevInfo;
    }

    /**
     * role must not be null, since both branches dereference it. On the main speaker the model
     * becomes DeviceManager's main device: NORMAL resets slaves and restarts discovery unless the
     * product is VIMICRO and always dismisses the popup, SLAVE starts the slave scan, other roles
     * do nothing more. On another speaker, NORMAL removes it from DeviceManager.
     */
    public void setRole(DeviceRole role) {
        DebugLog.info("JBLDeviceModel 1role set to: " + role + " for " + this.macKey + "  " + this);
        this.role = role;
        if (isMasterSpeaker()) {
            DeviceManager.getInstance().setMainDevice(this);
            switch (role) {
                case NORMAL:
                    if (!BorderDimens.isVimicroProduct(getProductId())) {
                        DeviceManager.getInstance().resetSlaves();
                        ConnectionManager.getInstance().startDiscovery();
                    }
                    ConnectionManager.getInstance().postState(ConnectionState.DISMISS_POPUP);
                    break;
                case SLAVE:
                    DebugLog.info("JBLDeviceModel startScanForSlave --7--");
                    ConnectionManager.getInstance().startScanForSlave();
                    break;
                default:
                    break;
            }
            role.equals(DeviceRole.NORMAL);
        } else if (role.equals(DeviceRole.NORMAL)) {
            DeviceManager.getInstance().removeDevice(this.macKey);
        }
        // LINK_SYSTEM_CHANGED is posted only after a successful MTU change, so role changes before
        // that point are not announced.
        if (!this.mtuChanged) {
            return;
        }
        ConnectionManager.getInstance().postState(ConnectionState.LINK_SYSTEM_CHANGED);
    }

    public void setServiceDiscovered(boolean isServiceDiscovered) {
        this.isServiceDiscovered = isServiceDiscovered;
    }

    /**
     * Also binds the socket in BluetoothDataManager for this device.
     */
    public void setSocket(BluetoothSocket socket) {
        this.socket = socket;
        BluetoothDataManager.getInstance().bindSocket(this, socket);
    }

    public void setSpeakerResponseThread(SpeakerResponseThread speakerResponseThread) {
        this.speakerResponseThread = speakerResponseThread;
    }

    public void setSupportBREDR(boolean support) {
        this.mSupportBREDR = support;
    }

    public void setThemeNumber(String themeNumber) {
        this.themeNumber = themeNumber;
    }

    public void setThemesKey(ArrayList<String> themesKey) {
        this.themeKeys = themesKey;
    }

    public void setThemesMap(Map<String, ThemeModel> themesMap) {
        this.themesMap = themesMap;
    }

    public void setTriggerUpgradeErrorCode(String triggerUpgradeErrorCode) {
        this.TriggerUpgradeErrorCode = triggerUpgradeErrorCode;
    }

    public void setUpdateModel(RemoteUpdateModel updateModel) {
        this.updateModel = updateModel;
    }

    public void setWaitingForReboot(boolean waitingForReboot) {
        this.waitingForReboot = waitingForReboot;
    }

    public void setWhatsNewContent(WhatsNewUpdateModel whatsNewContent2) {
        this.whatsNewContent = whatsNewContent2;
    }

    public void setisDeviceLocked(boolean isDeviceLocked) {
        this.isDeviceLocked = isDeviceLocked;
    }

    /**
     * Marks the version found before the null check, so even a null value stops the MSG_REQ_VER
     * retries.
     */
    public void setmFirmwareVersion(String mFirmwareVersion) {
        Log.d(TAG, " 0， deviceVersion = " + mFirmwareVersion);
        setFirmwareVersionFound(true);
        if (mFirmwareVersion == null) {
            DebugLog.error("JBLDeviceModel devVersion == NULL when setmFirmwareVersion !");
            return;
        }
        // Dotted input is split into decimal parts. Example: 2.10.3 gives {2, 10, 3}. A part that
        // fails to parse stays 0 while the stored string keeps the input unchanged.
        if (mFirmwareVersion.contains(".")) {
            String[] split = mFirmwareVersion.split("\\.");
            if (split != null) {
                this.firmwareVersionInts = new int[split.length];
                for (int i = 0; i < split.length; i++) {
                    try {
                        this.firmwareVersionInts[i] = Integer.parseInt(split[i]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG, " 1， deviceVersion = " + mFirmwareVersion);
            this.mFirmwareVersion = mFirmwareVersion;
            return;
        }
        // Otherwise the first eight characters are four hex bytes. Example: 01020a10 gives
        // 1.2.10.16. Parsing stops at the first failure and later parts stay 0, so 0102 gives
        // 1.2.0.0.
        int majorVersion = 0;
        int minorVersion = 0;
        int midVersion = 0;
        int updateVersion = 0;
        try {
            majorVersion = Integer.valueOf(mFirmwareVersion.substring(0, 2), 16).intValue();
            minorVersion = Integer.valueOf(mFirmwareVersion.substring(2, 4), 16).intValue();
            midVersion = Integer.valueOf(mFirmwareVersion.substring(4, 6), 16).intValue();
            updateVersion = Integer.valueOf(mFirmwareVersion.substring(6, 8), 16).intValue();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        int major = majorVersion;
        int minor = minorVersion;
        int mid = midVersion;
        int update = updateVersion;
        String versionStr = major + "." + minor + "." + mid + "." + update;
        this.firmwareVersionInts = new int[4];
        this.firmwareVersionInts[0] = major;
        this.firmwareVersionInts[1] = minor;
        this.firmwareVersionInts[2] = mid;
        this.firmwareVersionInts[3] = update;
        Log.d(TAG, " 2， deviceVersion = " + versionStr);
        this.mFirmwareVersion = versionStr;
    }

    public void setmUpdateFirmwareAvailable(String updatefirmwareVersion) {
        this.mUpdateFirmwareAvailable = updatefirmwareVersion;
    }

    public void setmUpdateFirmwareAvailableSize(String updatefirmwareVersionSize) {
        this.mUpdateFirmwareAvailableSize = updatefirmwareVersionSize;
    }

    @Override
    public String toString() {
        return "JBLDeviceModel{macKey='" + this.macKey + '\'' + ", role=" + this.role + ", deviceName='" + this.deviceName + '\'' + '}';
    }

    /**
     * Writes no fields, matching the parcel constructor, which reads none.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    /**
     * Required by Parcelable; each created instance comes from the parcel constructor.
     */
    public static final Creator<JBLDeviceModel> CREATOR = new Creator<JBLDeviceModel>() {
        @Override
        public JBLDeviceModel createFromParcel(Parcel in) {
            return new JBLDeviceModel(in);
        }

        @Override
        public JBLDeviceModel[] newArray(int size) {
            return new JBLDeviceModel[size];
        }
    };

    /**
     * A concurrent map lets models be added and removed while onReceive reads it; models are keyed
     * by MAC address.
     */
    private static class GattUpdateReceiver extends BroadcastReceiver {
        private ConcurrentHashMap<String, JBLDeviceModel> deviceModels = new ConcurrentHashMap<>();

        GattUpdateReceiver() {
        }

        public void addDeviceModel(JBLDeviceModel model) {
            this.deviceModels.put(model.getMacKey(), model);
        }

        /**
         * Removes by key, so it also removes a newer model registered under the same MAC.
         */
        public void removeDeviceModel(JBLDeviceModel model) {
            this.deviceModels.remove(model.getMacKey());
        }

        /**
         * Looks up the model by the Device_Address extra; a missing or empty address, or one with
         * no registered model, makes every action a no-op.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String eventAddress = intent.getStringExtra("Device_Address");
            DebugLog.info("JBLDeviceModel receive gatt update receiver action -------->" + action);
            JBLDeviceModel model = null;
            if (!TextUtils.isEmpty(eventAddress)) {
                model = this.deviceModels.get(eventAddress);
            }
            if ("com.quavorio.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                if (model != null) {
                    model.connected();
                }
            } else if ("com.quavorio.bluetooth.le.ACTION_GATT_RECONNECTED_FAIL".equals(action)) {
                if (model != null) {
                    model.reConnectedFail();
                }
            } else if ("com.quavorio.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                if (model != null) {
                    model.disconnected();
                }
            } else if ("com.quavorio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                if (model != null) {
                    // Marking the model connectable before servicesDiscovered lets
                    // attemptReconnection and the slave poll run on this link.
                    if (!model.isConnectable()) {
                        model.setConnectable(true);
                    }
                    model.servicesDiscovered();
                }
            } else if ("com.quavorio.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                if (model != null) {
                    // Raw bytes go to BluetoothDataManager together with the model they came from.
                    BluetoothDataManager.getInstance().onDataReceived(model, intent.getByteArrayExtra("com.quavorio.bluetooth.le.EXTRA_DATA"));
                }
            } else if ("com.quavorio.bluetooth.le.ACTION_GATT_RECONNECTED".equals(action)) {
                if (model != null) {
                    // A reconnect clears per-link request state but keeps the MTU, discovery and
                    // connection flags.
                    model.resetParameter();
                }
            } else if ("com.quavorio.bluetooth.le.ACTION_MTU_CHANGE".equals(action) && model != null) {
                // -1 when the extra is absent, which mtuChanged treats as failure.
                model.mtuChanged(intent.getIntExtra("com.quavorio.bluetooth.le.EXTRA_DATA", -1));
            }
        }
    }

    /**
     * Returns false when no connect method has bound a service yet; otherwise the service's own
     * result.
     */
    public boolean writeCharacteristic(byte[] command) {
        if (this.mBluetoothLeService == null) {
            return false;
        }
        return this.mBluetoothLeService.sendCommand(this.macKey, command);
    }
    /**
     * True after a successful MTU change; cleared on disconnect.
     */
    public boolean mtuChanged = false;

    public void requestMTU() {
        if (this.mBluetoothLeService == null) {
            return;
        }
        this.mBluetoothLeService.requestMtu(this.macKey);
    }

    int mturequestTrials;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * created the model. Most cases are retry loops: send a request, count it and reschedule the
     * same code until a received flag is set or the cap is reached.
     */
    private class MyHandler extends Handler {
        private MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case JBLDeviceModel.MSG_REQ_DEVINFO /*0*/:
                    DebugLog.info("JBLDeviceModel trying to request !isReceiveDevInfoByCmd() = " + (!JBLDeviceModel.this.isReceiveDevInfoByCmd()) + " reqDevInfoTrials < MAXTRIALS =" + (JBLDeviceModel.this.reqDevInfoTrials < JBLDeviceModel.this.MAXTRIALS) + " DeviceDiscoveryManager.getInstance() != null = " + (ConnectionManager.getInstance() != null) + " DeviceDiscoveryManager.getInstance().isAppRunning = " + ConnectionManager.getInstance().isAppRunning);
                    DebugLog.info("JBLDeviceModel trying to request Constant.isVmicroProduct(getProductId()) = " + BorderDimens.isVimicroProduct(JBLDeviceModel.this.getProductId()) + " , role != Role.NORMA = " + (JBLDeviceModel.this.role != DeviceRole.NORMAL));
                    // Requests device info every 5000 ms until isReceiveDevInfoByCmd is set or
                    // MAXTRIALS tries are used; the counter is not reset when this loop stops.
                    if (!JBLDeviceModel.this.isReceiveDevInfoByCmd() && JBLDeviceModel.this.reqDevInfoTrials < JBLDeviceModel.this.MAXTRIALS && ConnectionManager.getInstance() != null && ConnectionManager.getInstance().isAppRunning) {
                        DebugLog.info("JBLDeviceModel trying to request devinfo suc ");
                        DeviceInfoRequest infoRequest = new DeviceInfoRequest();
                        infoRequest.execute(EventBus.getInstance().getContext(), infoRequest, JBLDeviceModel.this);
                        JBLDeviceModel.this.reqDevInfoTrials++;
                        JBLDeviceModel.this.myHandler.sendEmptyMessageDelayed(0, 5000);
                        return;
                    }
                    return;
                case JBLDeviceModel.MSG_REQ_VER /*1*/:
                    DebugLog.info("JBLDeviceModeltrying to request REQ_VER isFirmwareVersionFound() = " + JBLDeviceModel.this.isFirmwareVersionFound() + " reqFirmwareVersionTrials = " + JBLDeviceModel.this.reqFirmwareVersionTrials + " isConnectable() = " + JBLDeviceModel.this.isConnectable());
                    // Asks for the version by posting UPDATE_FIRMWARE_VERSION rather than sending
                    // a command here, every 5000 ms until setmFirmwareVersion marks it found or
                    // MAXTRIALS is reached.
                    if (!JBLDeviceModel.this.isFirmwareVersionFound() && JBLDeviceModel.this.reqFirmwareVersionTrials < JBLDeviceModel.this.MAXTRIALS && ConnectionManager.getInstance() != null && ConnectionManager.getInstance().isAppRunning) {
                        ConnectionManager.getInstance().postState(ConnectionState.UPDATE_FIRMWARE_VERSION);
                        JBLDeviceModel.this.reqFirmwareVersionTrials++;
                        JBLDeviceModel.this.myHandler.sendEmptyMessageDelayed(1, 5000);
                        return;
                    }
                    return;
                case JBLDeviceModel.MSG_REQ_MFB /*2*/:
                    // Up to five MFB requests 1 s apart; when the status arrives or the cap is
                    // hit, the counter resets and the feature request follows at once. Example:
                    // with no reply, requests go out at 0 to 4 s and the feature message at 5 s.
                    if (!JBLDeviceModel.this.isMFBStatusRecieved && JBLDeviceModel.this.reqMfbTimes < 5) {
                        MfbRequest.send();
                        JBLDeviceModel.this.reqMfbTimes++;
                        JBLDeviceModel.this.myHandler.sendEmptyMessageDelayed(2, 1000);
                        return;
                    } else {
                        JBLDeviceModel.this.reqMfbTimes = 0;
                        JBLDeviceModel.this.myHandler.sendEmptyMessage(3);
                        return;
                    }
                case JBLDeviceModel.MSG_REQ_FEATURE /*3*/:
                    ConnectionManager.getInstance().postState(ConnectionState.SEND_FEATURES_COMMAND);
                    return;
                case JBLDeviceModel.MSG_REQ_BRIGHTNESS_status /*2021*/:
                    // Light-status loop: at most five tries 1 s apart, counter reset on stop.
                    if (!JBLDeviceModel.this.brightnessStatusReceived && JBLDeviceModel.this.reqBrightnessStatusTimes < 5) {
                        JBLDeviceModel.this.ReqLightStatus();
                        JBLDeviceModel.this.reqBrightnessStatusTimes++;
                        JBLDeviceModel.this.myHandler.sendEmptyMessageDelayed(JBLDeviceModel.MSG_REQ_BRIGHTNESS_status, 1000);
                        return;
                    } else {
                        JBLDeviceModel.this.reqBrightnessStatusTimes = 0;
                        return;
                    }
                case MSG_REQ_DEVINFO_FORSLAVE:
                    // Polls every 1 s while this speaker lacks device info, has tries left, is
                    // connectable and the app runs. Until the MTU has changed it only reschedules
                    // without sending or counting, so the wait uses up no tries.
                    if (!isRetDevInfosFound() && reqDevInfoTrials < MAXTRIALS  && isConnectable() && ConnectionManager.getInstance() != null && ConnectionManager.getInstance().isAppRunning) {
                        if (mtuChanged) {
                            DebugLog.info("JBLDeviceModel + + + + request Slave dev info mac =  "
                                    + getMacKey() + ",try times =  " + reqDevInfoTrials);
                            DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest();
                            deviceInfoRequest.execute(EventBus.getInstance().getContext(),
                                    deviceInfoRequest, JBLDeviceModel.this);
                            reqDevInfoTrials++;
                        }
                        myHandler.sendEmptyMessageDelayed(MSG_REQ_DEVINFO_FORSLAVE, 1000);
                        return;
                    }
                    return;
                case MSG_REQ_PATTERN_LIST:
                    // Pattern-list loop with the same five-try, 1 s pattern; times resets on stop.
                    if (!JBLDeviceModel.this.patternlistReceived && JBLDeviceModel.this.times < 5) {
                        PatternListRequest.send();
                        JBLDeviceModel.this.times++;
                        JBLDeviceModel.this.myHandler.sendEmptyMessageDelayed(6, 1000);
                        return;
                    }
                    JBLDeviceModel.this.times = 0;
                    return;
                case MSG_REQ_BRIGHTNESS:
                    // Brightness loop: at most five tries 1 s apart.
                    if (!JBLDeviceModel.this.brightnessReceived && JBLDeviceModel.this.reqBrightnessTimes < 5) {
                        BrightnessRequest.send();
                        JBLDeviceModel.this.reqBrightnessTimes++;
                        JBLDeviceModel.this.myHandler.sendEmptyMessageDelayed(7, 1000);
                        return;
                    }
                    JBLDeviceModel.this.reqBrightnessTimes = 0;
                    return;

                // VIMICRO products use the retrying request with BorderDimens.VIMICRO_MTU; others
                // use the service's default request. The next step is scheduled even without a
                // service or a successful MTU change.
                case MSG_REQUEST_MTU_AND_REQ_DEV_INFO:
                    if (mBluetoothLeService != null) {
                        if (getPlatform() != DevicePlatform.VIMICRO) {
                            mBluetoothLeService.requestMtu(macKey);
                        } else {
                            mBluetoothLeService.requestMtuWithRetry(macKey, BorderDimens.VIMICRO_MTU);
                        }
                    }
                    myHandler.sendEmptyMessageDelayed(9, 1200);
                    return;

                case MSG_DO_AFTER_SERVICE_DISCOVERED:
                    // The read characteristic is processed only for an address DeviceManager does
                    // not yet hold, with DeviceManager's locked flag set around the call.
                    if (!DeviceManager.getInstance().containsDevice(getMacKey())) {
                        DeviceManager.getInstance().setLocked(true);
                        BluetoothDataManager.getInstance().processCharacteristic(JBLDeviceModel.this, readCharacteristic);
                        DeviceManager.getInstance().setLocked(false);
                    }
                    // A non-main speaker moves to the slave poll at 500 ms. The main speaker
                    // requests device info, version, features and EQ at 400, 800, 1200 and 1600
                    // ms; the EQ message carries arg1 0xFF, making it a single request.
                    if (!isMasterSpeaker) {
                        myHandler.sendEmptyMessageDelayed(MSG_REQ_DEVINFO_FORSLAVE, 500);
                    } else {
                        setBleIsNotConnect(false);
                        int delay = 400;
                        DebugLog.info("JBLDeviceModel trying to request MSG_DO_AFTER_SERVICE_DISCOVERED");
                        myHandler.sendEmptyMessageDelayed(MSG_REQ_DEVINFO, delay);
                        myHandler.sendEmptyMessageDelayed(MSG_REQ_VER, delay * 2);
                        myHandler.sendEmptyMessageDelayed(MSG_REQ_FEATURE, delay * 3);
                        Message msg_eq = new Message();
                        msg_eq.what = 10;
                        msg_eq.arg1 = 0xff;
                        myHandler.sendMessageDelayed(msg_eq,  delay * 4);

                    }
                    DebugLog.info("---------------servicesDiscovered---------isOTARunning---------->" + isOTARunning);

                    // For a VIMICRO main speaker reconnecting during an OTA, a background thread
                    // waits 15 s, cancels the main device's firmware operation and interrupts its
                    // thread, then posts a ResetOperation 500 ms later.
                    if (isMasterSpeaker() && isOTARunning && getPlatform() == DevicePlatform.VIMICRO) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(15000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                FirmwareUpdateOperation operation = null;
                                // The platform is checked again after the wait, since productId
                                // may have changed meanwhile.
                                if (getPlatform() == DevicePlatform.VIMICRO) {
                                    JBLDeviceModel mainDevice = DeviceManager.getInstance().getMainDevice();
                                    if (mainDevice != null && mainDevice.getCurrentOperation() instanceof FirmwareUpdateOperation) {
                                        operation = (FirmwareUpdateOperation) mainDevice.getCurrentOperation();
                                    }
                                    if (operation != null) {
                                        FirmwareUpdateOperation.setRunning(false);
                                        operation.cancel();
                                        final Thread threadPrevious = operation.getThread();
                                        if (threadPrevious != null) {
                                            if (threadPrevious.isAlive()) {
                                                threadPrevious.interrupt();
                                                operation.setThread(null);
                                                DebugLog.info("JBLDeviceModel reset parameter cancel the previous Thread!");
                                            }
                                        }
                                    }
                                    // The reset runs on the main Looper rather than on the
                                    // background thread.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ResetOperation resetOperation = new ResetOperation();
                                            resetOperation.execute(null, resetOperation, JBLDeviceModel.this);
                                        }
                                    }, 500);
                                }
                            }
                        }).start();

                    }

                    break;

                case MSG_REQ_EQ:
                    int delayTime = 1000;
                    DebugLog.info("JBLDeviceModel reset parameter cancel the previous Thread! !eqReceived" + (!eqReceived) + " reqEQTimes < MAX " + (reqEQTimes < MAX));
                    // arg1 0xFF marks the one-shot request from post-discovery work: sent once,
                    // not counted, not rescheduled. Other EQ messages, including the empty ones
                    // that reschedule, carry arg1 0 and run the loop of at most MAX tries 1 s
                    // apart.
                    if (!eqReceived && msg.arg1 == 0xFF) {
                        ReqEQMode();
                    } else if (!eqReceived && reqEQTimes < MAX) {
                        ReqEQMode();
                        reqEQTimes++;
                        myHandler.sendEmptyMessageDelayed(MSG_REQ_EQ, delayTime);
                    } else {
                        reqEQTimes = 0;
                    }
            }
        }
    }

    /**
     * Created by the field initializer during construction, so the constructing thread must have a
     * Looper; Handler() throws otherwise.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * Acts only when a service is bound and the LE link is marked up. The disconnect operation
     * runs while the link is still up, then the link is dropped and both timer pairs are cancelled
     * and cleared. An exception at any step is logged and skips the remaining steps.
     */
    public void closeConnector() {
        if (this.mBluetoothLeService != null && isLEConected()) {
            DebugLog.info("JBLDeviceModelfetch closeConnector() ------>" + this.deviceName);
            try {
                disconnectFromSpeaker();
                setLEConected(false);
                this.mBluetoothLeService.disconnect(this.macKey);
                if (this.discoverTimerTask != null) {
                    this.discoverTimerTask.cancel();
                    this.discoverTimerTask = null;
                }
                if (this.discoveryTimer != null) {
                    this.discoveryTimer.cancel();
                    this.discoveryTimer = null;
                }
                if (this.reqDevInfoTask != null) {
                    this.reqDevInfoTask.cancel();
                    this.reqDevInfoTask = null;
                }
                if (this.reqDevInfoTimer != null) {
                    this.reqDevInfoTimer.cancel();
                    this.reqDevInfoTimer = null;
                }
            } catch (Exception e) {
                DebugLog.info("JBLDeviceModel  closeConnector() exception" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the shared DisconnectOperation against this model with EventBus's context.
     */
    public void disconnectFromSpeaker() {
        DebugLog.info("JBLDeviceModel  disconnectFromSpeaker() for speaker " + getDeviceName());
        this.disconnectDeviceOperation.execute(EventBus.getInstance().getContext(), this.disconnectDeviceOperation, this);
    }

    public boolean isLEConected() {
        return this.isLEConected;
    }

    private boolean isMFBStatusRecieved = false;

    /**
     * Drops the link without touching flags, counters or DeviceManager.
     */
    public void disconnectBLEConnect() {
        if (this.mBluetoothLeService != null) {
            this.mBluetoothLeService.disconnect(this.macKey);
        }
    }

    /**
     * Reconnects by MAC only when connectable, which the services-discovered broadcast sets, and a
     * service is bound.
     */
    public void attemptReconnection() {
        DebugLog.info("JBLDeviceModel  attemptReconnection() --> " + isConnectable());
        if (isConnectable() && this.mBluetoothLeService != null) {
            this.mBluetoothLeService.connect(this.macKey);
        }
    }

    /**
     * Starts false; set on the first service discovery and by setConnectable.
     */
    private boolean isConnectable = false;

    private int connections = 0;

    /**
     * The flag and callback are set before connecting so connected() skips device-map registration
     * and servicesDiscovered reports through the callback instead of starting the MTU chain.
     */
    public void connectBLESlave(boolean isSlaveConnect, SlaveConnectCallback connectCallback) {
        this.isSlaveConnect = isSlaveConnect;
        this.iConnectCallback = connectCallback;
        this.mBluetoothLeService = DeviceManager.getInstance().getBluetoothLeService();
        if (this.mBluetoothLeService != null) {
            DebugLog.info("JBLDeviceModel----------device ble connect status--------------->" + this.mBluetoothLeService.connect(this.bluetoothDevice.getAddress()));
        }
    }

    /**
     * True from connectBLESlave until a service discovery finds a callback to report to.
     */
    public boolean isSlaveConnect = false;

    /**
     * Requests a specific MTU through the service's retrying request; does nothing before a
     * service is bound.
     */
    public void requestMTU(int mtu) {
        if (this.mBluetoothLeService == null) {
            return;
        }
        this.mBluetoothLeService.requestMtuWithRetry(this.macKey, mtu);
    }
}
