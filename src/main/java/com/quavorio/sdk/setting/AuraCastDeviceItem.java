/*
 * One product of the cross-maker Auracast list held by CrossAuraCastConfig. It has only getters,
 * so its values come from the parsed list, and a field the list omits stays null.
 */
package com.quavorio.sdk.setting;

import java.util.Map;

public class AuraCastDeviceItem {
    private String pid;
    private String platform;
    /** "adv_format_3" .. "adv_format_6" */
    private String advFormat;
    private String defaultName;
    private String cmdFormat;
    /** Image path by area code. */
    private Map<String, String> images;
    private String imageVersion;
    /** "auracast", "partyboost", "horizon" or "soundStick" */
    private String partyIcon;

    public String getPid() {
        return pid;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAdvFormat() {
        return advFormat;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public String getCmdFormat() {
        return cmdFormat;
    }

    public Map<String, String> getImages() {
        return images;
    }

    public String getImageVersion() {
        return imageVersion;
    }

    public String getPartyIcon() {
        return partyIcon;
    }
}
