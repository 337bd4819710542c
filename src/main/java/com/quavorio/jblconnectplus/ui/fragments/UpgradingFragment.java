package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.operations.FirmwareUpdateOperation;
import com.quavorio.jblconnectplus.engine.managers.BluetoothLeService;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.engine.model.RemoteUpdateModel;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.ota.OTADfuInfo;
import com.quavorio.sdk.ota.OTATask;
import com.quavorio.sdk.ota.RemoteOTAConfig;
import com.quavorio.sdk.utils.OTAStatus;

/**
 * Updates the main speaker's firmware: the cloud's file (the release its product's update index
 * offers, else the one its OTA config names) is downloaded and sent to the speaker
 * (on the SDK transport), which then applies it; the restart screen takes over.
 */
public class UpgradingFragment extends Fragment implements OTATask.StatusListener {
    private final Handler main = new Handler(Looper.getMainLooper());
    private TextView status;
    private HmDevice device;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrading_cp_upgrade, container, false);
        status = view.findViewById(R.id.upgrading_status_cp_upgrade);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
        device = model == null ? null : BluetoothLeService.find(model.getMacKey());
        if (device == null) {
            status.setText(R.string.upgrade_failed);
            return;
        }
        OTATask task = DeviceMgr.INSTANCE.getOTATask(device);
        task.registerOTAStatusListener(this);
        RemoteUpdateModel release = model.getUpdateModel();
        if (release != null) { // the release the product's update index offers
            RemoteOTAConfig config = new RemoteOTAConfig();
            config.setVersion(release.releaseId);
            config.setDownloadUrl(release.URL);
            config.setCheckSum(release.md5);
            device.setRemoteOTAConfig(config);
        }
        if (device.getRemoteOTAConfig() == null) {
            task.requestRemoteConfig(device);
        } else {
            task.startDownloadOtaFile(device, device.getRemoteOTAConfig());
        }
    }

    @Override
    public void onDestroyView() {
        if (device != null) {
            DeviceMgr.INSTANCE.getOTATask(device).unregisterOTAStatusListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onRemoteConfigRead(HmDevice hmDevice, RemoteOTAConfig config) {
        if (hmDevice != device) {
            return;
        }
        if (config == null) {
            main.post(() -> status.setText(R.string.upgrade_failed));
        } else {
            DeviceMgr.INSTANCE.getOTATask(hmDevice).startDownloadOtaFile(hmDevice, config);
        }
    }

    @Override
    public void onOTAStatusChanged(HmDevice hmDevice, OTAStatus newStatus, int code) {
        if (hmDevice != device) {
            return;
        }
        OTATask task = DeviceMgr.INSTANCE.getOTATask(hmDevice);
        switch (newStatus) {
            case STATUS_DOWNLOAD_SUCCEED:
                task.startFirmwareOta(hmDevice, hmDevice.getRemoteOTAConfig());
                break;
            case STATUS_TRANSFER_NEXT:
                main.post(() -> status.setText(getString(R.string.transfering) + " " + task.getUpgradeProgress() + "%"));
                break;
            case STATUS_TRANSFER_COMPLETED:
                // the speaker applies the image and restarts (CSR and QCC speakers as they drop the
                // link, with no reply): the restart screen follows, as on the app's own update screen,
                // in this screen's place on the back stack (Back leaves it as it leaves this one)
                FirmwareUpdateOperation.setRunning(true);
                task.applyNewFirmware(hmDevice);
                main.post(() -> {
                    if (isAdded()) {
                        int container = getId();
                        FragmentManager manager = getParentFragmentManager();
                        manager.popBackStack("UpgradingSpeakerFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        manager.beginTransaction().replace(container, new RestartFragment(), "RestartFragment")
                                .addToBackStack("UpgradingSpeakerFragment").commitAllowingStateLoss();
                    }
                });
                break;
            case STATUS_DOWNLOAD_FAILED:
            case STATUS_FAILED:
            case STATUS_APPLY_FM_FAILED:
                main.post(() -> status.setText(R.string.upgrade_failed));
                break;
            default:
                break;
        }
    }

    @Override
    public void onFwWhatsNewRead(HmDevice hmDevice, RemoteOTAConfig config) {
    }

    @Override
    public void onDFUInfoRead(HmDevice hmDevice, OTADfuInfo otaDfuInfo) {
    }

    /** Back does not leave while the firmware goes to the speaker: the update runs to its end. */
    public void handleBackPressed() {
    }
}
