package com.quavorio.sdk.scan;

import android.bluetooth.le.ScanRecord;

import java.util.Map;

/** Reads an advertisement into named fields (Product_ID, Role, Crc, ...). */
public interface BleBroadCastParser {
    Map<String, String> parseBleScanRecordData(ScanRecord record);
}
