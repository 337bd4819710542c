package com.quavorio.host.speaker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Stand-in for the phone's Bluetooth adapter on Robolectric's shadow: an app that closes its
 * profile proxy ends only its own use of it; the phone's profile (the A2DP that SpeakerHost sets up)
 * stays for the next getProfileProxy, as on a phone. robolectric.properties lists it.
 */
@Implements(BluetoothAdapter.class)
public class ShadowPhoneBluetoothAdapter extends ShadowBluetoothAdapter {
  @Implementation
  @Override
  protected void closeProfileProxy(int profile, BluetoothProfile proxy) {}
}
