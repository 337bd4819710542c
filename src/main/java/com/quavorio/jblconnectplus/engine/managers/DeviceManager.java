package com.quavorio.jblconnectplus.engine.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.content.Intent;

import com.quavorio.jblconnectplus.common.operations.ScanDevicesOperation;
import com.quavorio.jblconnectplus.core.constants.BorderDimens;
import com.quavorio.jblconnectplus.core.operations.FirmwareUpdateOperation;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.engine.model.HarmanDevice;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.impl.scan.SpeakerBleBroadCastParser;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.HexUtil;
import com.quavorio.sdk.utils.PacketFormat;
import com.quavorio.jblconnectplus.utils.PacketBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The speakers the connect-plus engine knows: every speaker the scan has seen (HarmanDevice, by
 * MAC), the ones with an engine model (JBLDeviceModel, by MAC), and the main speaker the screens
 * show.
 */
public class DeviceManager implements ScanManager.ScanListener {
    private static final DeviceManager INSTANCE = new DeviceManager();
    public static boolean isConnecting;
    private final Map<String, JBLDeviceModel> devices = new ConcurrentHashMap<>();
    private final Map<String, HarmanDevice> seen = new ConcurrentHashMap<>();
    private final Map<String, JBLDeviceModel> possible = new ConcurrentHashMap<>();
    /** The speakers the scan has lost (Bluetooth off, out of range): found again, they join the list as new ones do. */
    private final Set<String> lost = ConcurrentHashMap.newKeySet();
    private JBLDeviceModel mainDevice;
    private BluetoothLeService bluetoothLeService;
    private boolean locked;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public JBLDeviceModel getMainDevice() {
        return mainDevice;
    }

    public void setMainDevice(JBLDeviceModel device) {
        mainDevice = device;
    }

    /** Engine models by MAC address. */
    public Map<String, JBLDeviceModel> getDevices() {
        return devices;
    }

    public boolean containsDevice(String mac) {
        return devices.containsKey(mac);
    }

    public void removeDevice(String mac) {
        devices.remove(mac);
    }

    /** The speaker the scan saw under this MAC, or null. */
    public HarmanDevice getDevice(String mac) {
        return seen.get(mac);
    }

    /** How many speakers with an engine model are connected. */
    public int getConnectedDeviceCount() {
        int count = 0;
        for (JBLDeviceModel model : devices.values()) {
            if (model.isLEConected()) count++;
        }
        return count;
    }

    /** The first speaker with an engine model other than the main one, or null. */
    public JBLDeviceModel getSecondaryDevice() {
        for (JBLDeviceModel model : devices.values()) {
            if (model != mainDevice) return model;
        }
        return null;
    }

    public boolean hasConnectedDevice() {
        return getConnectedDeviceCount() > 0;
    }

    /** The speakers that joined the main speaker: the other models out of NORMAL role. */
    public int getSlaveCount() {
        int count = 0;
        for (JBLDeviceModel model : devices.values()) {
            if (model != mainDevice && model.getRole() != null && model.getRole() != DeviceRole.NORMAL) count++;
        }
        return count;
    }

    /**
     * The speakers that could join the main speaker (by MAC): the others of its platform the scan
     * sees online that have not joined (NORMAL role); one with no engine model yet gets a model,
     * not connected, on first sight.
     */
    public Map<String, JBLDeviceModel> getPossibleDevices() {
        Map<String, JBLDeviceModel> result = new LinkedHashMap<>();
        Context context = EventBus.getInstance().getContext();
        for (HarmanDevice device : seen.values()) {
            String mac = device.getDeviceMac();
            String pid = String.format("%04x", device.PID);
            if (mainDevice == null || context == null || !device.isOnline()
                    || mac.equals(mainDevice.getMacKey()) || BorderDimens.platformOf(pid) != mainDevice.getPlatform()) continue;
            JBLDeviceModel model = devices.containsKey(mac) ? devices.get(mac) : possible.get(mac);
            if (model != null && model.getRole() != null && model.getRole() != DeviceRole.NORMAL) continue;
            if (model == null) {
                model = new JBLDeviceModel(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), context);
                model.setProductId(pid);
                model.setDeviceName(device.getDeviceName());
                model.setRole(DeviceRole.NORMAL);
            }
            result.put(mac, model);
        }
        possible.clear();
        possible.putAll(result);
        return result;
    }

    /** Whether any speaker with an engine model is connected. */
    public boolean isConnected() {
        return getConnectedDeviceCount() > 0;
    }

    /** Speakers with a connected engine model show online in the list. */
    public void updateDeviceList() {
        for (JBLDeviceModel model : devices.values()) {
            HarmanDevice device = seen.get(model.getMacKey());
            if (device != null && model.isLEConected()) device.setOnline(true);
        }
    }

    /** A speaker known from before (the hub's saved list) joins the list. */
    public void addDevice(HarmanDevice device) {
        seen.put(device.getDeviceMac(), device);
    }

    public List<HarmanDevice> getDeviceList() {
        return new ArrayList<>(seen.values());
    }

    /**
     * The engine model of a speaker the scan found, made on first use with its product, model and
     * role; a master speaker becomes the main device. With connect set, it connects at once.
     */
    public JBLDeviceModel initializeDeviceEngineModelBLE(BluetoothDevice bluetoothDevice, Context context, boolean isMaster,
            String productId, String modelId, DeviceRole role, ScanDevicesOperation scan, boolean connect, Map broadcast) {
        String mac = bluetoothDevice.getAddress();
        JBLDeviceModel model = devices.get(mac);
        if (model == null) {
            model = new JBLDeviceModel(bluetoothDevice, context);
            model.setProductId(productId);
            model.setModelId(modelId);
            HarmanDevice device = seen.get(mac);
            if (device != null) {
                model.setDeviceName(device.getDeviceName());
                model.setNewPartyStereoFm(device.isLinkableOnMobile());
            }
            devices.put(mac, model);
        }
        model.setRole(role);
        model.setIsMasterSpeaker(isMaster);
        if (isMaster) mainDevice = model;
        if (connect) model.connectBLE(getBluetoothLeService());
        return model;
    }

    /** The fields of a speaker's advertisement (scan record in hex): Product_ID, Role, Crc, ... */
    public Map<String, String> parseBroadcastData(String scanRecordHex) {
        return new SpeakerBleBroadCastParser().parseBleScanRecordData(
                ScanRecord.parseFromBytes(HexUtil.hexStringToByteArray(scanRecordHex)));
    }

    public BluetoothLeService getBluetoothLeService() {
        if (bluetoothLeService == null && EventBus.getInstance().getContext() != null) {
            bluetoothLeService = new BluetoothLeService(EventBus.getInstance().getContext());
        }
        return bluetoothLeService;
    }

    public boolean isOtaRunning() {
        return EventBus.getInstance().getCurrentOperation() instanceof FirmwareUpdateOperation;
    }

    /** While locked (a model is being set up), no other model starts connecting. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean shouldConnect(JBLDeviceModel model) {
        return !locked && !model.isLEConected();
    }

    /** Drops every model but the main speaker's (its party members are found again). */
    public void resetSlaves() {
        for (String mac : devices.keySet()) {
            if (mainDevice == null || !mac.equals(mainDevice.getMacKey())) devices.remove(mac);
        }
    }

    @Override
    public void onScanResult(HmDevice device) {
        String mac = device.getBleAddress();
        HarmanDevice known = seen.get(mac);
        boolean isNew = known == null;
        boolean isAdded = lost.remove(mac) || isNew;
        if (isNew) known = new HarmanDevice();
        known.setDeviceMac(mac);
        known.setDeviceName(device.getDeviceName());
        known.PID = Integer.parseInt(device.getDevicePid(), 16);
        known.MID = device.getDeviceMid() == null ? 0 : Integer.parseInt(device.getDeviceMid(), 16);
        known.setLastTimeFound(System.currentTimeMillis());
        known.setOnline(true);
        known.setLinkableOnMobile(device.isLinkableOnMobile());
        known.setBroadcastData(device.getReceivedContent());
        seen.put(mac, known);
        if (isAdded) {
            ConnectionManager.getInstance().postState(ConnectionState.NEAR_BY_SPEAKER_CHANGE);
            Context context = EventBus.getInstance().getContext();
            if (context != null) {
                context.sendBroadcast(new Intent("Harman_New_Device_Active"));
                context.sendBroadcast(new Intent("Harman_Device_Updated").putExtra("isAdded", true));
            }
        }
    }

    @Override
    public void onDeviceOffline(HmDevice device) {
        HarmanDevice known = seen.get(device.getBleAddress());
        if (known != null) {
            known.setOnline(false);
            lost.add(device.getBleAddress());
        }
    }

    @Override
    public void onScanFailed(int errorCode, String message) {
    }


    /** The speakers with a connected engine model, by MAC. */
    public Map<String, JBLDeviceModel> getConnectedDevices() {
        Map<String, JBLDeviceModel> connected = new ConcurrentHashMap<>();
        for (JBLDeviceModel model : devices.values()) {
            if (model.isLEConected()) connected.put(model.getMacKey(), model);
        }
        return connected;
    }

    /** Sets a speaker's stereo channel (LEFT_CHANNEL, RIGHT_CHANNEL, else none): device info token 0x46. */
    public void setChannel(JBLDeviceModel model, String channel) {
        byte value = (byte) ("LEFT_CHANNEL".equals(channel) ? 1 : "RIGHT_CHANNEL".equals(channel) ? 2 : 0);
        if (BluetoothDataManager.getInstance().sendCommand(PacketBuilder.buildPacket(PacketFormat.SET_DEV_INFO, new byte[]{0, 0x46, value}, false), model)) {
            model.setLeftRightNoneChannel(channel);
        }
    }

    /** The battery level of a battery value a speaker reports (the top bit tells charging). */
    public static int toBatteryPercent(int value) {
        return value & 0x7F;
    }
}
