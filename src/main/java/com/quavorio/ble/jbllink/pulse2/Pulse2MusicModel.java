/*
 * Plain data holder for one music entry: ID, md5, music URL.
 */
package com.quavorio.ble.jbllink.pulse2;

public class Pulse2MusicModel {
    public String ID;
    public String md5;
    public String musicUrl;
}
