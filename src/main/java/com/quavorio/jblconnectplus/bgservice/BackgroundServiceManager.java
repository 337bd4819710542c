package com.quavorio.jblconnectplus.bgservice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.quavorio.jbl.portable.utils.Util;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.engine.model.WhatsNewUpdateModel;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.ota.OTADfuInfo;
import com.quavorio.sdk.ota.OTATask;
import com.quavorio.sdk.ota.RemoteOTAConfig;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.setting.ProductConfig;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.OTAStatus;
import com.quavorio.sdk.utils.StatusCode;

import java.util.Collections;
import java.util.Locale;

/**
 * The background service's work on the SDK transport: it connects the speaker that came back on
 * A2DP, reads its firmware and battery, fetches the product's OTA config and what's new from the
 * cloud, and when the cloud offers newer firmware it downloads the file and sends it to the
 * speaker in the background; "finshed_upgrade" then tells the service to show the update
 * notification. The speaker applies the new firmware when the silent-OTA screens ask it to.
 */
public class BackgroundServiceManager implements ScanManager.ScanListener, DeviceConnector.ConnectionListener,
        OTATask.StatusListener {
    private static final String TAG = BackgroundServiceManager.class.getSimpleName();
    private static final BackgroundServiceManager INSTANCE = new BackgroundServiceManager();
    private Context context;
    private DeviceInfo deviceInfo;
    private HmDevice device;

    public static BackgroundServiceManager getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getCurrentDevice() {
        return deviceInfo;
    }

    /**
     * A product with an OTA config is supported; its speaker is then looked for on the SDK scan,
     * and the update check runs once it is connected.
     */
    public boolean isDeviceSupported(Context context, BluetoothDevice bluetoothDevice, String productId) {
        ProductConfig.ProductItem item = productId == null ? null : DeviceUtils.getProductItem(productId);
        if (item == null || TextUtils.isEmpty(item.getOtaUrl(item.getPid()))) {
            return false;
        }
        this.context = context.getApplicationContext();
        deviceInfo = new DeviceInfo(bluetoothDevice.getName(), bluetoothDevice.getAddress(), productId);
        device = null;
        DeviceMgr.INSTANCE.getScanManager().addScanListener(Collections.emptyList(), this, null);
        return true;
    }

    /** The speaker restarts on the firmware it has received. */
    public void applyNewFirmware() {
        if (device != null) {
            DeviceMgr.INSTANCE.getOTATask(device).applyNewFirmware(device);
        }
    }

    public void release() {
        DeviceMgr.INSTANCE.getScanManager().removeScanListener(Collections.emptyList(), this);
        if (device != null) {
            DeviceMgr.INSTANCE.getDeviceConnector(device).unregisterConnectionListener(this);
            DeviceMgr.INSTANCE.getOTATask(device).unregisterOTAStatusListener(this);
        }
        device = null;
        deviceInfo = null;
    }

    @Override
    public void onScanResult(HmDevice found) {
        if (device != null || deviceInfo == null || !deviceInfo.getDeviceAddress().equalsIgnoreCase(found.getBleAddress())) {
            return;
        }
        device = found;
        DeviceMgr.INSTANCE.getScanManager().removeScanListener(Collections.emptyList(), this);
        DeviceConnector connector = DeviceMgr.INSTANCE.getDeviceConnector(found);
        connector.registerConnectionListener(this);
        if (found.isConnected()) {
            onStatusChanged(found, BluetoothProfile.STATE_CONNECTED, found.getPreferredProtocol());
        } else {
            connector.connect(found);
        }
    }

    @Override
    public void onDeviceOffline(HmDevice device) {
    }

    @Override
    public void onScanFailed(int errorCode, String message) {
    }

    /** Connected: battery, then the firmware version, whose reply starts the update check. */
    @Override
    public void onStatusChanged(HmDevice changed, int status, DeviceProtocol protocol) {
        if (changed != device || status != BluetoothProfile.STATE_CONNECTED || deviceInfo.firmwareVersion != null) {
            return;
        }
        DeviceMgr.INSTANCE.getDeviceController(device).getBatteryInfo(device, null);
        DeviceMgr.INSTANCE.getDeviceController(device).getFirmwareVer(device, new DeviceListener() {
            @Override
            public void onChanged(HmDevice hmDevice, StatusCode code, BaseMessage msg) {
            }

            @Override
            public void onRead(HmDevice hmDevice, StatusCode code, BaseMessage msg) {
                if (hmDevice != device || hmDevice.getFirmwareVer() == null || deviceInfo.firmwareVersion != null) {
                    return;
                }
                deviceInfo.firmwareVersion = hmDevice.getFirmwareVer();
                if (hmDevice.getBatteryInfo() != null) {
                    deviceInfo.batteryPercent = hmDevice.getBatteryInfo().getMasterLevel();
                    deviceInfo.charging = hmDevice.getBatteryInfo().isMasterCharging();
                }
                OTATask task = DeviceMgr.INSTANCE.getOTATask(hmDevice);
                task.registerOTAStatusListener(BackgroundServiceManager.this);
                task.requestRemoteConfig(hmDevice);
            }
        });
    }

    @Override
    public void onDataReceived(BaseMessage message) {
    }

    /** A newer firmware than the speaker's: its what's new is read and its file downloaded. */
    @Override
    public void onRemoteConfigRead(HmDevice hmDevice, RemoteOTAConfig config) {
        if (hmDevice != device || config == null || config.getVersion() == null
                || !Util.isOTAVersionSupported(hmDevice.getDevicePid(), hmDevice.getFirmwareVer(), config)
                || !Util.hasNewFirmware(config.getVersion(), hmDevice.getFirmwareVer())) {
            DebugLog.info(TAG + " no newer firmware for " + deviceInfo.getDeviceName());
            return;
        }
        deviceInfo.serverVersion = config.getVersion();
        deviceInfo.firmwareSize = Formatter.formatShortFileSize(context, config.getFirmwareFileSize());
        deviceInfo.releaseDate = config.getFirmwareUpdateDate();
        OTATask task = DeviceMgr.INSTANCE.getOTATask(hmDevice);
        task.requestFirmwareWhatsNew(hmDevice, Locale.getDefault());
        task.startDownloadOtaFile(hmDevice, config);
    }

    @Override
    public void onFwWhatsNewRead(HmDevice hmDevice, RemoteOTAConfig config) {
        if (hmDevice == device && config != null && !TextUtils.isEmpty(config.getWhatsNewContent())) {
            WhatsNewUpdateModel model = new WhatsNewUpdateModel();
            model.setLocale(Locale.getDefault().getLanguage());
            model.addPoint(config.getWhatsNewContent());
            deviceInfo.whatsNewModel = model;
        }
    }

    /** Downloaded: the transfer starts; transferred: the service shows the update notification. */
    @Override
    public void onOTAStatusChanged(HmDevice hmDevice, OTAStatus status, int code) {
        if (hmDevice != device) {
            return;
        }
        if (status == OTAStatus.STATUS_DOWNLOAD_SUCCEED) {
            DeviceMgr.INSTANCE.getOTATask(hmDevice).startFirmwareOta(hmDevice, hmDevice.getRemoteOTAConfig());
        } else if (status == OTAStatus.STATUS_TRANSFER_COMPLETED) {
            context.sendBroadcast(new Intent("finshed_upgrade"));
        }
    }

    @Override
    public void onDFUInfoRead(HmDevice hmDevice, OTADfuInfo otaDfuInfo) {
    }
}
