package com.quavorio.jblconnectplus.bgservice.silentota;

import com.quavorio.jblconnectplus.bgservice.BackgroundServiceManager;

/** The silent update's last step: the speaker, which has the new firmware, applies it and restarts. */
public class SilentOtaController {
    private static final SilentOtaController INSTANCE = new SilentOtaController();

    public static SilentOtaController getInstance() {
        return INSTANCE;
    }

    public void onTransferComplete() {
        BackgroundServiceManager.getInstance().applyNewFirmware();
    }
}
