/*
 * Holds a serializable pair of int counters, Indoor and Outdoor, with plain accessors and no
 * isChanged check.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.io.Serializable;

public class EQSettingAnalytics implements Serializable {

    private int Indoor;

    private int Outdoor;

    public int getIndoor() {
        return Indoor;
    }

    public int getOutdoor() {
        return Outdoor;
    }

    public void setIndoor(int Indoor) {
        this.Indoor = Indoor;
    }

    public void setOutdoor(int Outdoor) {
        this.Outdoor = Outdoor;
    }
}
