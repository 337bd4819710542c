/*
 * Grouping transitions considered when adding a nearby device.
 */
package com.quavorio.jbl.portable.model;

public enum AddNearbyType {
    none,
    stereo_only_one_to_party_two,
    party_one_to_party_two,
    stereo_two_to_party_more;
}
