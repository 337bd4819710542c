package com.quavorio.firebase;

import java.util.List;

/**
 * The device that analytics are collected for: key is its MAC address, pid its product id in hex.
 */
public class AwsData {
    public String key;
    public String deviceName;
    public String pid;
    public String crc;
    public String fwVersion;
    public String midName;
    public int mid;
    public boolean isSupport;
    public List<Integer> analyticsDefaultList;
}
