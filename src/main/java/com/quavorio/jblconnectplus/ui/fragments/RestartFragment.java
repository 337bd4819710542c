package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.operations.FirmwareUpdateOperation;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.utils.PacketBuilder;

/**
 * The speaker restarts on its new firmware (a disconnect meanwhile is the upgrade screen's failure).
 * As the connect-plus restart screen (ota/OTARestartActivity) does, once the speaker is back and has
 * sent its device info this asks its firmware version, and the version it reports tells whether the
 * update took: the screen shows the result and that version. The other events go to the screen.
 */
public class RestartFragment extends Fragment implements DeviceEventListener {
    private TextView message;
    private String offeredVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade_message_cp_upgrade, container, false);
        message = view.findViewById(R.id.upgrade_message_cp_upgrade);
        message.setText(R.string.restarting_after_upgrade);
        JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
        offeredVersion = model == null ? null : model.getmUpdateFirmwareAvailable();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerListener(this);
    }

    @Override
    public void onPause() {
        if (getActivity() instanceof DeviceEventListener) {
            registerListener((DeviceEventListener) getActivity());
        }
        super.onPause();
    }

    @Override
    public void registerListener(DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }

    @Override
    public void onDeviceEvent(DeviceEvent event) {
        JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
        switch (event.getType()) {
            case REQ_DEV_INFO_RECEIVED:
                BluetoothDataManager.getInstance().sendCommand(
                        PacketBuilder.buildPacket(PacketBuilder.REQ_FIRMWARE_VERSION, new byte[] {0}, false), model);
                break;
            case FIRMWARE_VERSION_RECEIVED:
                if (FirmwareUpdateOperation.isRunning() && model != null && !TextUtils.isEmpty(model.getmFirmwareVersion())) {
                    FirmwareUpdateOperation.setRunning(false);
                    boolean updated = offeredVersion != null && offeredVersion.startsWith(model.getmFirmwareVersion());
                    message.setText(getString(updated ? R.string.update_success : R.string.upgrade_failed) + "\n"
                            + getString(R.string.current_firmware_version) + " " + model.getmFirmwareVersion());
                }
                break;
            default:
                if (getActivity() instanceof DeviceEventListener) {
                    ((DeviceEventListener) getActivity()).onDeviceEvent(event);
                }
                break;
        }
    }

    /** Back leaves the update screens for the screen shown before the update. */
    public void handleBackPressed() {
        getParentFragmentManager().popBackStack("UpgradingSpeakerFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
