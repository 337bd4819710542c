package com.quavorio.sdk.scan;

import android.bluetooth.le.ScanRecord;

import java.util.Map;

/** Decides whether a parsed advertisement is a device to list. */
public interface ScanFilter {
    boolean filter(ScanRecord record, Map<String, String> broadCastInfo);
}
