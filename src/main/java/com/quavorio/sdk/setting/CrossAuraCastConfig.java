package com.quavorio.sdk.setting;

import java.util.ArrayList;
import java.util.List;

/** The other makers' products that join an Auracast party (downloaded list). */
public class CrossAuraCastConfig {
    private List<AuraCastDeviceItem> auraCastItems = new ArrayList<>();
    /** The folder the list was read from; image paths are relative to it. */
    private String crossAuraCastHost;

    public List<AuraCastDeviceItem> getAuraCastItems() {
        return auraCastItems;
    }

    public void setCrossAuraCastHost(String crossAuraCastHost) {
        this.crossAuraCastHost = crossAuraCastHost;
    }
}
