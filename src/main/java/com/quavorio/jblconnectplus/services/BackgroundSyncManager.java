/*
 * A single shared instance merges a saved speaker list into DeviceManager and then overwrites the
 * file with DeviceManager's full list, so each call both restores and saves.
 */
package com.quavorio.jblconnectplus.services;

import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.HarmanDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the hub's known speakers across app starts: speakers saved earlier and not seen yet join
 * DeviceManager's list (offline), then the whole list is saved again.
 */
public class BackgroundSyncManager {
    private static final BackgroundSyncManager INSTANCE = new BackgroundSyncManager();

    public static BackgroundSyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two calls never read and write the file at once; the element cast is
     * unchecked, so a wrong element type shows up as a ClassCastException while iterating, which
     * the catch below handles.
     */
    @SuppressWarnings("unchecked")
    public synchronized void sync() {
        File file = new File(JBLConnectBaseApplication.getJblAppContext().getFilesDir(), "known_speakers");
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                for (HarmanDevice saved : (List<HarmanDevice>) in.readObject()) {
                    // Only speakers whose MAC DeviceManager does not know are added, marked
                    // offline; a speaker it already has keeps its live state.
                    if (DeviceManager.getInstance().getDevice(saved.getDeviceMac()) == null) {
                        saved.setOnline(false);
                        DeviceManager.getInstance().addDevice(saved);
                    }
                }
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                // An unreadable file is deleted, and the save below still writes a fresh one.
                file.delete();
            }
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // An ArrayList copy of the list is what gets serialized.
            out.writeObject(new ArrayList<>(DeviceManager.getInstance().getDeviceList()));
        } catch (IOException e) {
            file.delete();
        }
    }
}
