/*
 * Three serializable speaker-mode counters (stereo, party, single) with getters and setters.
 * isChanged reports true when any of them is above zero. AVSAppAnalytics uses it in its own change
 * check.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.io.Serializable;

public class AVSAppAnalyticsSpeakerMode implements Serializable {

    //region Constants and Member Variables
    private static final long serialVersionUID = 1113799434508676095L;
    private int stereo;
    private int party;
    private int single;
    //endregion

    //region Getters
    public int getParty() {
        return party;
    }

    public int getSingle() {
        return single;
    }

    public int getStereo() {
        return stereo;
    }

    /**
     * Strictly positive test: all zero, or only negative values, gives false.
     */
    public boolean isChanged() {
        return getStereo() > 0
                || getParty() > 0
                || getSingle() > 0;
    }
    //endregion

    //region Setters
    public void setParty(int party) {
        this.party = party;
    }

    public void setSingle(int single) {
        this.single = single;
    }

    public void setStereo(int stereo) {
        this.stereo = stereo;
    }
    //endregion
}
