package com.quavorio.jblconnectplus.core.operation;

import com.quavorio.jblconnectplus.core.operations.DeviceOperation;
import com.quavorio.jblconnectplus.core.operations.FeedbackOperation;
import com.quavorio.jblconnectplus.core.operations.HfpOperation;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.utils.PacketBuilder;
import com.quavorio.sdk.utils.PacketFormat;

/** Turns a speaker's feedback tone on or off. */
public class SetFeedbackOperation extends DeviceOperation {
    private boolean value;

    public SetFeedbackOperation(boolean value) {
        this.value = value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * Asks the main speaker for the features its settings show: the feedback tone and call answering
     * (the replies come as RET_FEEDBACK_TONE_UPDATE and RET_HFP_UPDATE).
     */
    public static void requestStatus() {
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        if (main == null) return;
        FeedbackOperation request = new FeedbackOperation();
        request.execute(null, request, main);
        HfpOperation hfp = new HfpOperation();
        hfp.execute(null, hfp, main);
    }

    @Override
    protected void run(JBLDeviceModel model) {
        report(BluetoothDataManager.getInstance().sendCommand(PacketBuilder.buildPacket(PacketFormat.SET_FEEDBACK_STATUS, new byte[]{(byte) (value ? 1 : 0)}, false), model));
    }
}
