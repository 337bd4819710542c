/*
 * Holds serializable int counters for the Party, Single and Stereo speaker modes.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.io.Serializable;

public class SpeakerModeAnalytics implements Serializable {

    private int Party;

    private int Single;

    private int Stereo;

    public int getParty() {
        return Party;
    }

    public int getSingle() {
        return Single;
    }

    public int getStereo() {
        return Stereo;
    }

    /**
     * Returns true when any of the three counters is above zero; when all are zero or negative it
     * returns false.
     */
    public boolean isChanged() {
        return getStereo() > 0
                || getParty() > 0
                || getSingle() > 0;
    }

    public void setParty(int Party) {
        this.Party = Party;
    }

    public void setSingle(int Single) {
        this.Single = Single;
    }

    public void setStereo(int Stereo) {
        this.Stereo = Stereo;
    }

}
