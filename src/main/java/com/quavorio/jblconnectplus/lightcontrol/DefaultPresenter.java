/*
 * Presenter for the light-show screen. When restoring, it asks the main speaker for its light
 * status over Bluetooth. When a close listener is set, it runs that listener at once and finishes
 * the activity it holds. It keeps no state besides that activity.
 */
package com.quavorio.jblconnectplus.lightcontrol;

import android.app.Activity;
import android.os.Bundle;

import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.lightcontrol.contract.Presenter;

/** Reads the main speaker's light state on start and finishes the screen when asked to close. */
public class DefaultPresenter implements Presenter {
    private final Activity activity;

    public DefaultPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
        if (model != null) {
            // The command is staged in CommandCodes and then read back by getCommand, so these two
            // calls must stay in this order. The empty payload sends the request with no data.
            // Without a main device nothing is sent.
            CommandCodes.setCommand(CommandCodes.LIGHT_STATUS, new byte[0]);
            BluetoothDataManager.getInstance().sendCommand(CommandCodes.getCommand(), model);
        }
    }

    @Override
    public void setCloseListener(CloseListener listener) {
        // Setting the listener is itself the close, so the listener runs before the activity
        // finishes. A null listener leaves the screen open.
        if (listener != null) {
            listener.onClosed();
            activity.finish();
        }
    }
}
