package com.quavorio.jblconnectplus.controller.api;

import android.os.Bundle;

import java.util.Set;

/**
 * The dashboard's party panel: the main speaker with its wave while PartyBoost is on, and the
 * speakers linked to it (members), one of which may lead the stereo pair.
 */
public interface PartyDeviceManager {
    /** A linked speaker as the panel shows it; battery 0 to 1. */
    class Member {
        public final String productId;
        public final String modelId;
        public final String name;
        public final String macAddress;
        public final float battery;

        public Member(String productId, String modelId, String name, String macAddress, float battery) {
            this.productId = productId;
            this.modelId = modelId;
            this.name = name;
            this.macAddress = macAddress;
            this.battery = battery;
        }
    }

    void setPanelVisible(boolean visible, boolean animate);

    void refreshPanel();

    void updateBattery(int percent, boolean charging, boolean isMain);

    void finishParty(boolean killed);

    void restoreState(Bundle savedState);

    void clearLinks();

    void clearSelection();

    void clearPanel();

    void updateMembers(Set<String> connectedMacs);

    boolean hasLeader();

    Member getLeader();

    void assignLeader(Set<String> connectedMacs);

    void showLinkPanel();

    void showStereoPanel();

    Member createMemberItem(String productId, String modelId, String name, String macAddress, float battery);

    void addMember(Member member);

    int getMemberCount();

    void setBatterySaverState(boolean on);

    void setEnabled(boolean enabled);
}
