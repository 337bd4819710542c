/*
 * Holds the battery state a device reported: the master's level and whether it is charging.
 */
package com.quavorio.sdk.message;

public class BatteryInfo {
    private int masterLevel;
    private boolean masterCharging;

    public int getMasterLevel() {
        return masterLevel;
    }

    public void setMasterLevel(int masterLevel) {
        this.masterLevel = masterLevel;
    }

    public boolean isMasterCharging() {
        return masterCharging;
    }

    public void setMasterCharging(boolean masterCharging) {
        this.masterCharging = masterCharging;
    }

    @Override
    public String toString() {
        return "BatteryInfo{level=" + masterLevel + ", charging=" + masterCharging + "}";
    }
}
