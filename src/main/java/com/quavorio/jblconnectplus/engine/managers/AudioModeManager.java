package com.quavorio.jblconnectplus.engine.managers;

import com.quavorio.jblconnectplus.core.log.DebugLog;

import java.util.EnumMap;
import java.util.Map;

/**
 * Counts how the speakers are used (single, party or stereo mode, custom EQ, toggles, minutes in
 * the app) for the speaker-mode analytics.
 */
public class AudioModeManager {
    public enum AudioMode {
        SINGLE, PARTY, STEREO, CustomizeEQ, ToneToggle, HFPToggle, AppDurationJBLConnect
    }

    private static final AudioModeManager INSTANCE = new AudioModeManager();
    private final Map<AudioMode, Integer> usage = new EnumMap<>(AudioMode.class);

    public static AudioModeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void recordUsage(AudioMode mode, int count) {
        usage.merge(mode, count, Integer::sum);
        DebugLog.log("AudioModeManager", mode, usage.get(mode));
    }

    public synchronized int getUsage(AudioMode mode) {
        return usage.getOrDefault(mode, 0);
    }
}
