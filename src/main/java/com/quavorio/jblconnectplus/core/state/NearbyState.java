package com.quavorio.jblconnectplus.core.state;

/** The PartyBoost state a dashboard shows: alone, speakers nearby, party, or stereo left/right. */
public enum NearbyState {
    NO_NEARBY, OLD_NORMAL, HAS_NEARBY, PARTY, STEREO_LEFT, STEREO_RIGHT
}
