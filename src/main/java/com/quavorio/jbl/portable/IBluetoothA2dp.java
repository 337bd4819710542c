package com.quavorio.jbl.portable;

import android.bluetooth.BluetoothDevice;

/**
 * The part of the platform's hidden A2DP service interface that the music-cast dialog reads: the
 * device that currently plays the phone's audio.
 */
public interface IBluetoothA2dp {
    BluetoothDevice getActiveDevice();
}
