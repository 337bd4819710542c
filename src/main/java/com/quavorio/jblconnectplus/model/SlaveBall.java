package com.quavorio.jblconnectplus.model;

import android.graphics.Bitmap;

/**
 * One joined speaker drawn as a ball around the main speaker: where it is and how it moves, its
 * images and what it shows (name, battery). state: 0 new, 1 moving in, 2 in place, 3 rolling back.
 */
public class SlaveBall {
    public int position;
    public int state;
    public float centerX;
    public float centerY;
    public float radius;
    public float degree;
    public float distance;
    public float speedX;
    public float speedY;
    public float resistanceX;
    public float resistanceY;
    public float rollbackProgress;
    public int alpha;
    public boolean showInfo;
    public long showStartTime = -1;
    public String deviceName;
    public String macAddress;
    public String productId;
    public float batteryPercent;
    public int imageResId;
    public float nameWidth;
    public Bitmap shadowBitmap;
    public int shadowWidth;
    public int shadowHeight;
    public Bitmap circledBitmap;
    public int circledWidth;
    public int circledHeight;
}
