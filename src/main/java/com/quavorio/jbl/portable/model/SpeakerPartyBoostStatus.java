/*
 * Grouping states of linked speakers: party sizes and stereo left and right channel arrangements.
 */
package com.quavorio.jbl.portable.model;

public enum SpeakerPartyBoostStatus {
    party_one_speaker ,
    party_two_same_speakers,
    party_two_diff_speakers,
    party_more_speakers,
    stereo_only_left,
    stereo_only_right,
    stereo_left_right,
    stereo_right_left;
}
