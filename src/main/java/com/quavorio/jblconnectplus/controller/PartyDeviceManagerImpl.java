/*
 * Drives the party panel through views looked up in the host activity on each call. It keeps an
 * in-memory member list, unique by MAC ignoring case, plus a leader that is either null or one of
 * those members. updateMembers(), assignLeader() and clearLinks() keep that invariant.
 * refreshPanel() renders the names, tagging the leader. finishParty() switches PartyBoost off on a
 * linked main speaker, then clears state and closes the activity.
 */
package com.quavorio.jblconnectplus.controller;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.controller.api.PartyDeviceManager;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.ui.customviews.WavePanel;
import com.quavorio.sdk.utils.DeviceRole;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The party panel of a dashboard screen: the main speaker's name and battery (views deviceName,
 * ucBatteryProgressBar), its wave, and the linked speakers' names on the second panel
 * (multi_device_name).
 */
public class PartyDeviceManagerImpl implements PartyDeviceManager {
    /**
     * This is the Bundle key restoreState() reads to decide whether the wave runs again.
     */
    private static final String KEY_PANEL = "party_panel_visible";
    private final Activity activity;
    private final WavePanel devicePanel;
    private final WavePanel multiDevicePanel;
    /**
     * Insertion order matters: assignLeader() and showStereoPanel() pick the earliest qualifying
     * member.
     */
    private final List<Member> members = new ArrayList<>();
    private Member leader;
    /**
     * This only takes effect on the next refreshPanel(), as panel alpha.
     */
    private boolean batterySaver;

    public PartyDeviceManagerImpl(Activity activity, WavePanel devicePanel, WavePanel multiDevicePanel) {
        this.activity = activity;
        this.devicePanel = devicePanel;
        this.multiDevicePanel = multiDevicePanel;
    }

    @Override
    public void setPanelVisible(boolean visible, boolean animate) {
        if (visible) devicePanel.startWave(); else devicePanel.stopWave();
    }

    @Override
    public void refreshPanel() {
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        TextView name = activity.findViewById(R.id.deviceName);
        if (main != null && name != null) name.setText(main.getDeviceName());
        // setEnabled() also sets this alpha, so whichever runs last wins. For example,
        // setEnabled(false) followed by refreshPanel() with the saver off gives 1.
        devicePanel.setAlpha(batterySaver ? 0.5f : 1f);
        TextView memberNames = activity.findViewById(R.id.multi_device_name);
        List<String> names = new ArrayList<>();
        // For members A and B with B leading, this shows "A, B (L)".
        for (Member member : members) names.add(member == leader ? member.name + " (L)" : member.name);
        if (memberNames != null) memberNames.setText(TextUtils.join(", ", names));
        // The second panel hides whenever no speaker is linked.
        if (multiDevicePanel != null) multiDevicePanel.setVisibility(members.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateBattery(int percent, boolean charging, boolean isMain) {
        ProgressBar battery = activity.findViewById(R.id.ucBatteryProgressBar);
        // Only the main speaker's percent reaches the bar; values for linked speakers are dropped.
        if (battery != null && isMain) battery.setProgress(percent);
    }

    /** Leaves PartyBoost; unless the speaker is gone (killed) a linked main speaker leaves link mode. */
    @Override
    public void finishParty(boolean killed) {
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        // A role other than NORMAL means the main speaker is linked. CommandCodes stages the
        // command statically, so setCommand must come directly before getCommand.
        if (!killed && main != null && main.getRole() != DeviceRole.NORMAL) {
            CommandCodes.setCommand(CommandCodes.PARTYBOOST_SWITCH, new byte[]{0x00});
            BluetoothDataManager.getInstance().sendCommand(CommandCodes.getCommand(), main);
        }
        setPanelVisible(false, false);
        clearLinks();
        activity.finish();
    }

    @Override
    public void restoreState(Bundle savedState) {
        if (savedState != null) setPanelVisible(savedState.getBoolean(KEY_PANEL), false);
    }

    @Override
    public void clearLinks() {
        members.clear();
        leader = null;
    }

    @Override
    public void clearSelection() {
        leader = null;
    }

    @Override
    public void clearPanel() {
        TextView memberNames = activity.findViewById(R.id.multi_device_name);
        if (memberNames != null) memberNames.setText("");
    }

    @Override
    public void updateMembers(Set<String> connectedMacs) {
        // Removing through the iterator avoids a ConcurrentModificationException while pruning
        // members that are no longer connected.
        for (Iterator<Member> it = members.iterator(); it.hasNext(); ) {
            if (!connectedMacs.contains(it.next().macAddress)) it.remove();
        }
        // This keeps the leader among the remaining members.
        if (leader != null && !connectedMacs.contains(leader.macAddress)) leader = null;
    }

    @Override
    public boolean hasLeader() {
        return leader != null;
    }

    @Override
    public Member getLeader() {
        return leader;
    }

    /** The first member still connected leads; with no set, nobody does. */
    @Override
    public void assignLeader(Set<String> connectedMacs) {
        // The leader is reset first, so if no member is connected, or the set is null, the leader
        // stays null.
        leader = null;
        for (Member member : members) {
            if (connectedMacs != null && connectedMacs.contains(member.macAddress)) {
                leader = member;
                break;
            }
        }
        refreshPanel();
    }

    @Override
    public void showLinkPanel() {
        setPanelVisible(true, true);
        refreshPanel();
    }

    @Override
    public void showStereoPanel() {
        // An existing leader is kept; otherwise the first added member leads.
        if (leader == null && !members.isEmpty()) leader = members.get(0);
        refreshPanel();
    }

    @Override
    public Member createMemberItem(String productId, String modelId, String name, String macAddress, float battery) {
        return new Member(productId, modelId, name, macAddress, battery);
    }

    @Override
    public void addMember(Member member) {
        for (Member known : members) {
            // A duplicate MAC, ignoring case, is ignored, and the first entry is kept.
            if (known.macAddress.equalsIgnoreCase(member.macAddress)) return;
        }
        members.add(member);
    }

    @Override
    public int getMemberCount() {
        return members.size();
    }

    @Override
    public void setBatterySaverState(boolean on) {
        batterySaver = on;
    }

    @Override
    public void setEnabled(boolean enabled) {
        devicePanel.setEnabled(enabled);
        // The dimmed look is 0.5 alpha, the same value the battery saver uses in refreshPanel().
        devicePanel.setAlpha(enabled ? 1f : 0.5f);
    }
}
