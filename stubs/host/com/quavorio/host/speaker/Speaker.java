package com.quavorio.host.speaker;

import com.quavorio.sdk.protocol4.cmd.imp.DeviceFeature;
import com.quavorio.sdk.protocol4.cmd.imp.HeaderCommandID;
import com.quavorio.sdk.utils.DeviceUtils;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for a portable speaker's firmware (the device is outside this program): it keeps the
 * speaker's state and answers each frame the app sends, classic "AA cmd len payload" frames and
 * protocol-4 "00 DD" frames, from that state; set commands change it. Replies and notifications go
 * out through {@link Link}. SpeakerHost puts it on Robolectric's Bluetooth shadows.
 */
public class Speaker {

  /** The radio side that carries frames to the app. */
  public interface Link {
    void send(byte[] frame);

    /** The speaker ends the connection (switched off, restarting). */
    default void drop() {}
  }

  public final String pid;
  public final String platform;
  public final List<String> features;
  public final String bleAddress;
  public final String classicAddress;
  public String name;
  public int mid = 1;
  public int battery = 80;
  public boolean charging;
  /** AudioChannel value: 0 none, 1 left, 2 right. */
  public int channel;
  public int channelLock;
  /** DeviceRole value: 0 normal, 1 sink, 2 source. */
  public int role;
  /** Older PartyBoost firmware: it links on its own button only, and its advertisement names no channel. */
  public boolean oldFirmware;
  public int audioSource = 1;
  public int[] firmware = {1, 2, 3, 4};
  public int[] dfuVersion = {1, 0, 0};
  public String serial;
  public int eqMode;
  public int feedbackTone = 1;
  public int hfp = 1;
  public int mfb;
  public int lightStatus = 1;
  public int brightness = 60;
  public int linkMode;
  public int leAudio;
  public int playtimeBoost;
  public int sq;
  /** Screen display brightness as the speaker reports it: 00 low, 32 mid, 64 high. */
  public int display = 0x32;
  public int bassVolume = 5;
  public int identifyCount;
  public String activePattern = "01";
  /** A Pulse2's light-show theme parameters as last set (after the theme id), and the colour its sniffer saw. */
  public byte[] patternParams = {};
  /**
   * Long-lasting stereo: the group id (hex) and name as the app created them, and the partner once both joined. A
   * portable classic speaker's partner is the one of its model whose link it joined, or that joined its link.
   */
  public String groupId;
  public String groupName;
  public Speaker stereoPartner;
  private boolean joining;
  /** The TWS speaker linked to this one through its own radio (index 1 on the serial link). */
  public Speaker linkedSpeaker;
  public final Map<String, String> patterns = new LinkedHashMap<>();
  /** LED packages by id: active pattern count, pattern count, pattern ids, colour effect, colour (hex); canvas "c1" last. */
  public final Map<String, String> packages = new LinkedHashMap<>();
  public String activePackage = "01";
  public int projectStatus = 1;
  public int lightSpeed = 2;
  /** Simple EQ: each EQ's id, band count and (band, level) pairs, the one set last first (levels -2..2), and the active one. */
  public final List<byte[]> simpleEq = new ArrayList<>(List.of(new byte[] {1, 3, 1, 0, 2, 0, 3, 0}, new byte[] {(byte) 0xC1, 3, 1, 0, 2, 0, 3, 0}));
  public byte activeEq = 1;
  public byte[] advancedEq;
  /** The last radio command the app set (command code and its bytes). */
  public byte[] radio = {};
  /** Radio: band (4 FM, 5 DAB), the stations scans found, the one tuned on each band, whether it plays. */
  public int band = 4;
  public final List<Station> stations = new ArrayList<>();
  public final Map<Integer, Station> tuned = new LinkedHashMap<>();
  public boolean playing;
  /** The bands scanned so far. */
  public final List<Integer> scanned = new ArrayList<>();
  /** The stations on air around the speaker: what a scan finds. */
  public final List<Station> onAir = new ArrayList<>();

  /** A radio station: FM by frequency (kHz), DAB by id; preset slot 1..6, 0 for none. */
  public static class Station {
    public final int band;
    public final int khz;
    public final int id;
    public final String name;
    public int preset;

    public Station(int band, int khz, int id, String name) {
      this.band = band;
      this.khz = khz;
      this.id = id;
      this.name = name;
    }
  }
  /** Seconds played and powered on, kept for the analytics reads. */
  public long playbackTime = 3600;
  public long powerOnTime = 7200;
  public int powerOns = 4;
  public int playPauses = 9;
  /** Protocol-4 feature values, by feature. */
  public final Map<DeviceFeature, byte[]> p4 = new LinkedHashMap<>();
  /** Firmware transfer: the image as received and its expected size. */
  public final ByteArrayOutputStream firmwareImage = new ByteArrayOutputStream();
  public int firmwareSize = -1;
  /** The CRC that the DFU start announced; the image must match it. */
  private long firmwareCrc = -1;
  /** The version that a Vimicro/Actions DFU start announced (three parts), or null. */
  private int[] firmwareVersion;
  public boolean firmwareApplied;
  /** The speaker goes out of range once this much of a firmware image has arrived (-1: never). */
  public int dropAtByte = -1;
  /** Commands that the speaker leaves unanswered, as a speaker that hangs would. */
  public final List<Integer> silentCommands = new ArrayList<>();
  /** The speaker connects but answers no command at all. */
  public boolean silent;
  /** An authorisation request (0xF1) waits for the user to press the speaker's Play button. */
  private boolean authorising;

  private Link link;
  private final Map<Integer, byte[]> p4Packets = new LinkedHashMap<>();

  public Speaker(String pid, String name, String platform, List<String> features, String bleAddress, String classicAddress) {
    this.pid = pid.toLowerCase();
    this.name = name;
    this.platform = platform == null ? "" : platform;
    this.features = features;
    this.bleAddress = bleAddress;
    this.classicAddress = classicAddress;
    this.serial = "SN" + bleAddress.replace(":", "").substring(6);
    patterns.put("01", "ff0000");
    patterns.put("02", "00ff00");
    patterns.put("03", "0000ff");
    packages.put("01", "020301020301ff0000");
    packages.put("02", "02020304010060ff");
    packages.put("03", "01030b0a0c01ff6c00");
    packages.put("05", "01030d0e10010052ff");
    packages.put("c1", "01c101c102");
    advancedEq = defaultEq(protocol4() ? 19 : 7, protocol4());
    onAir.add(new Station(4, 88100, 0, "FM One"));
    onAir.add(new Station(4, 98500, 0, "FM Two"));
    onAir.add(new Station(4, 101500, 0, "FM Three"));
    onAir.add(new Station(5, 0, 0x1001, "DAB One"));
    onAir.add(new Station(5, 0, 0x1002, "DAB Two"));
    tuned.put(4, new Station(4, 87500, 0, ""));
    if (protocol4()) {
      p4.put(DeviceFeature.ProductID, new byte[] {(byte) Integer.parseInt(this.pid.substring(2), 16), (byte) Integer.parseInt(this.pid.substring(0, 2), 16)});
      p4.put(DeviceFeature.FeedbackToneStatus, new byte[] {(byte) 0x80});
      p4.put(DeviceFeature.LightShow, new byte[] {(byte) 0x8C});
      p4.put(DeviceFeature.LightColorMode, new byte[] {1, (byte) 0xFF, 0x60, 0});
      p4.put(DeviceFeature.LightShowColorPresets, new byte[] {1});
      p4.put(DeviceFeature.LightShowShuffle, new byte[] {(byte) 0x8C, 1, (byte) 0x89, 1, (byte) 0x8A, 0, (byte) 0x8B, 0});
      p4.put(DeviceFeature.LightBrightness, new byte[] {(byte) (0x80 | 60)});
      p4.put(DeviceFeature.LightState, new byte[] {(byte) 0x80});
      p4.put(DeviceFeature.AuraCastMode, new byte[] {0});
      p4.put(DeviceFeature.PartyGroupType, new byte[] {0});
      p4.put(DeviceFeature.PartyChannelType, new byte[] {0});
      p4.put(DeviceFeature.PlayTimeBoostStatus, new byte[] {0});
      if (features.contains("BASS_BOOST_SUPPORT")) p4.put(DeviceFeature.BassBoostStatus, new byte[] {1}); // off, normal boost
      p4.put(DeviceFeature.OTAMaximumSize, le(240, 2));
      p4.put(DeviceFeature.OTAPacketCountSize, new byte[] {1});
      p4.put(DeviceFeature.OTAPacketIntervalTime, new byte[] {10});
    }
  }

  public boolean protocol4() {
    return features.contains("PROTOCOL_4");
  }

  public boolean tws() {
    return "TWS".equalsIgnoreCase(platform);
  }

  public synchronized void attach(Link link) {
    this.link = link;
    p4Packets.clear();
  }

  public synchronized void detach() {
    link = null;
  }

  public synchronized boolean attached() {
    return link != null;
  }

  /** The speaker drops its connection to the app, as one switched off or out of range does. */
  public synchronized void dropConnection() {
    Link gone = link;
    link = null;
    if (gone != null) gone.drop();
  }

  /** Battery level change, as the speaker reports it on its own. */
  public synchronized void setBattery(int level, boolean charging) {
    battery = level;
    this.charging = charging;
    if (protocol4()) {
      notifyP4(DeviceFeature.LeftDeviceBatteryStatus);
    } else {
      send(0x12, 0, 0x44, batteryByte());
    }
  }

  /** Party role change, as the speaker reports it on its own. */
  public synchronized void setRole(int role) {
    this.role = role;
    if (protocol4()) {
      notifyP4(DeviceFeature.PartyRole);
    } else {
      send(0x16, role);
    }
  }

  /** One frame from the app. */
  public synchronized void receive(byte[] frame) {
    if (silent) return;
    if (frame.length >= 8 && frame[1] == (byte) 0xDD) {
      receiveP4(frame);
      return;
    }
    if (frame.length < 3 || frame[0] != (byte) 0xAA) return;
    int cmd = frame[1] & 0xFF;
    boolean longFrame = cmd == 0x97 || cmd == 0x86 || cmd == 0x92 || (cmd == 0x44 && frame.length > 4
        && ((frame[2] & 0xFF) << 8 | (frame[3] & 0xFF)) == frame.length - 4);
    byte[] p = Arrays.copyOfRange(frame, longFrame ? 4 : 3, frame.length);
    if (silentCommands.contains(cmd)) return;
    switch (cmd) {
      case 0x01: // app ack; 82 clears the analytics that 0x81 reads (94/96 clear the BR/EDR ones, not kept here)
        if (p.length > 0 && p[0] == (byte) 0x82) playbackTime = 0;
        break;
      case 0x11:
        sendDeviceInfo();
        break;
      case 0x13:
        sendToken(p.length > 1 ? p[1] & 0xFF : 0x44);
        break;
      case 0x15:
        setDeviceInfo(p);
        break;
      case 0x17:
        send(0x16, role);
        break;
      case 0x31:
        identifyCount++;
        break;
      case 0x32:
        mfb = p[0];
        ack(cmd);
        break;
      case 0x33:
        send(0x34, mfb);
        break;
      case 0x35: // disconnect: a speaker holding a whole new image that it is not told to apply (CSR, QCC) applies it now
        ack(cmd);
        applyFirmware();
        break;
      case 0x23: // unlink the linked speaker
        if (linkedSpeaker == null) {
          send(0x00, cmd, 1);
          break;
        }
        linkedSpeaker = null;
        ack(cmd);
        send(0x22, 1);
        break;
      case 0x41:
        send(0x42, versionBytes());
        break;
      case 0x43:
        startDfu(p);
        break;
      case 0x44:
        dfuData(p);
        break;
      case 0x47:
        firmwareSize = -1;
        if (tws()) send(0x02); else ack(cmd);
        break;
      case 0x48: { // the DFU resume point: how much of an unfinished image it holds (FFFFFF: none)
        int held = firmwareSize < 0 ? 0xFFFFFF : firmwareImage.size();
        send(0x49, 0, held >> 16, held >> 8, held);
        break;
      }
      case 0x4A:
        send(0x4B, dfuVersion[0], dfuVersion[1], dfuVersion[2]);
        break;
      case 0x4D:
        send(0x4C, applyFirmware() ? 0 : 1);
        break;
      case 0x51:
        if (pulse2()) send(0x52, Integer.parseInt(activePattern, 16), 1); else sendPatterns();
        break;
      case 0x53:
        if (pulse2()) { // theme id, then its parameters (level, touched LEDs)
          activePattern = String.format("%02x", p[0]);
          patternParams = Arrays.copyOfRange(p, 1, p.length);
          ack(cmd);
          break;
        }
        // fall through
      case 0x59:
        setPatterns(p);
        send(0x54, patternItem(activePattern));
        send(0x5A, patternItem(activePattern));
        break;
      case 0x55:
        brightness = p[0] & 0xFF;
        send(0x57, brightness);
        break;
      case 0x56:
        send(0x57, brightness);
        break;
      case 0x83:
        sendPackages();
        break;
      case 0x85: // a package's patterns and colour, as the app edited it
        activePackage = String.format("%02x", p[0]);
        packages.put(activePackage, hexOf(Arrays.copyOfRange(p, 1, p.length)));
        send(0x87, activePackage + packages.get(activePackage));
        break;
      case 0x90:
        activePackage = String.format("%02x", p[0]);
        send(0x87, activePackage + packages.get(activePackage));
        break;
      case 0x8A:
        brightness = p[0];
        lightStatus = p[1];
        projectStatus = p[2];
        send(0x8C, brightness, lightStatus, projectStatus);
        break;
      case 0x8B:
        send(0x8C, brightness, lightStatus, projectStatus);
        break;
      case 0x8D:
        lightSpeed = p[0];
        send(0x8F, lightSpeed);
        break;
      case 0x8E:
        send(0x8F, lightSpeed);
        break;
      case 0x61:
        send(0x62, eqMode);
        break;
      case 0x63:
        eqMode = p[0];
        ack(cmd);
        send(0x64, eqMode);
        break;
      case 0x65:
        send(0x66, feedbackTone);
        break;
      case 0x67:
        feedbackTone = p[0];
        ack(cmd);
        break;
      case 0x68:
        send(0x69, hfp);
        break;
      case 0x70:
        hfp = p[0];
        ack(cmd);
        break;
      case 0x6A: // link mode; link off ends a classic pair (each keeps its side, as a pair to resume)
        linkMode = p[0];
        role = linkMode == 0 ? 0 : 2;
        if (linkMode == 0 && stereoPartner != null && !protocol4()) {
          stereoPartner.stereoPartner = null;
          stereoPartner = null;
        }
        Speaker host = linkMode == 0 || stereoPartner != null ? null : linkHost();
        if (host == null) send(0x6B, role); else SpeakerHost.join(this, host);
        break;
      case 0x6C:
        sendSimpleEq();
        break;
      case 0x6E: // an EQ's id, band count and levels; the id alone picks that EQ
        activeEq = p[0];
        if (p.length > 1) {
          simpleEq.removeIf(eq -> eq[0] == p[0]);
          simpleEq.add(0, p);
        }
        ack(cmd);
        break;
      case 0x71:
        send(0x72, lightStatus);
        break;
      case 0x73:
        lightStatus = p[0];
        ack(cmd);
        break;
      case 0x77:
        send(0x78, bassVolume);
        break;
      case 0x7A:
        if (serial == null) send(0xEE, 0x7A); else send(0x7B, serial.getBytes(StandardCharsets.US_ASCII));
        break;
      case 0x81: // counters as 2-byte words, in the order of a Flip-class speaker: play time (minutes) at 1
        send(0x82, ByteBuffer.allocate(8).putShort(2, (short) (playbackTime / 60)).array());
        break;
      case 0x97: // a preset comes in the form the EQ is read back; a custom EQ as category, one level a band
        if (p.length > 13) advancedEq = p; else advancedEq[0] = advancedEq[1] = p[0];
        for (int i = 1; p.length <= 13 && i < p.length; i++) ByteBuffer.wrap(advancedEq).putFloat(8 + (i - 1) * 13, p[i]);
        sendLong(0x99, advancedEq);
        break;
      case 0x98:
        sendLong(0x99, advancedEq);
        break;
      case 0xA3:
        leAudio = p[0];
        send(0xA5, leAudio);
        break;
      case 0xA4:
        send(0xA5, leAudio);
        break;
      case 0xAF:
        sq = p[0];
        send(0xB0, sq);
        break;
      case 0xB7: // screen display brightness, tag CB
        send(0xB8, 0xCB, 1, display);
        break;
      case 0xB9:
        display = p.length > 2 ? p[2] & 0xFF : display;
        send(0xB8, 0xCB, 1, display);
        break;
      case 0xB1:
        send(0xB3, playtimeBoost);
        break;
      case 0xB2:
        playtimeBoost = p[0];
        send(0xB3, playtimeBoost);
        break;
      case 0xB4:
        radioInfo(p.length > 0 ? p[0] & 0xFF : 0);
        break;
      case 0xB6:
        radio = p;
        radioCommand(tlv(p));
        break;
      case 0xF1: // authorisation: Play (1) waits for the user's Play press, Cancel (2) stops waiting
        authorising = p.length > 0 && p[0] == 1;
        break;
      default:
        send(0xEE, cmd);
    }
  }

  /**
   * The speaker's source button chose the radio band (4 FM, 5 DAB): it reports the new source and what it plays; on a
   * band it never tuned it scans first and plays the first station found.
   */
  public synchronized void selectRadio(int band) {
    this.band = band;
    audioSource = band;
    playing = true;
    if (!tuned.containsKey(band)) scan(band);
    send(0x12, 0, 0x47, band);
    notifyRadio(0xE7, current(band));
  }

  /** The user presses the speaker's Play button: a speaker waiting for authorisation answers that it is authorised (0xF2, 0). */
  public synchronized void pressPlay() {
    playPauses++;
    if (!authorising) return;
    authorising = false;
    send(0xF2, 0);
  }

  /** Tag, length, value items; a broken tail is dropped. */
  private static Map<Integer, byte[]> tlv(byte[] p) {
    Map<Integer, byte[]> items = new LinkedHashMap<>();
    for (int i = 0; i + 1 < p.length && i + 2 + (p[i + 1] & 0xFF) <= p.length; i += 2 + (p[i + 1] & 0xFF)) {
      items.put(p[i] & 0xFF, Arrays.copyOfRange(p, i + 2, i + 2 + (p[i + 1] & 0xFF)));
    }
    return items;
  }

  /** B4: radio settings (3), the last station (4), or the presets of FM (1), DAB (2) or both (0), one frame each. */
  private void radioInfo(int type) {
    if (type == 3) {
      send(0xB5, concat(new byte[] {3, 1}, tag(0xC6, le(87500, 4)), tag(0xC7, le(108000, 4)), tag(0xC8, le(100, 4)),
          tag(0xC9, le(50, 4)), tag(0xCA, new byte[] {(byte) (scanned.contains(band) ? 1 : 0)})));
    } else if (type == 4) {
      send(0xB5, concat(new byte[] {4}, station(0, current(band))));
    } else {
      boolean none = true;
      for (Station s : stations) {
        if (s.preset == 0 || (type == 1 && s.band != 4) || (type == 2 && s.band != 5)) continue;
        send(0xB5, concat(new byte[] {(byte) type}, station(0, s)));
        none = false;
      }
      if (none) send(0xB5, type);
    }
  }

  /** B6: BA functionality, then the station's tags. */
  private void radioCommand(Map<Integer, byte[]> t) {
    int fn = t.containsKey(0xBA) ? t.get(0xBA)[0] & 0xFF : 0;
    int to = t.containsKey(0xBB) ? t.get(0xBB)[0] : band;
    List<Station> list = bandStations(band);
    Station s = tuned.get(band);
    switch (fn) {
      case 0xE9: // switch band
        band = to;
        audioSource = band;
        notifyRadio(fn, current(band));
        break;
      case 0xE1: // scan
        band = to;
        list = scan(band);
        for (Station found : list) notifyRadio(0xE6, found);
        if (list.isEmpty()) notifyRadio(0xE6, current(band));
        break;
      case 0xE3: // tune: by preset slot, FM frequency or DAB id
      case 0xE5: // save or clear as a preset
        if (t.containsKey(0xBC) || t.containsKey(0xC4)) {
          int khz = t.containsKey(0xBC) ? ByteBuffer.wrap(t.get(0xBC)).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0;
          int id = t.containsKey(0xC4) ? ByteBuffer.wrap(t.get(0xC4)).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0;
          s = find(to, khz, id);
          if (s == null && to == 4) stations.add(s = new Station(4, khz, 0, ""));
        } else if (t.containsKey(0xBF)) {
          s = null;
          for (Station x : list) if (x.preset == t.get(0xBF)[0]) s = x;
        }
        if (s == null) break;
        if (fn == 0xE5) {
          int slot = t.containsKey(0xBE) && t.get(0xBE)[0] == 1 && t.containsKey(0xBF) ? t.get(0xBF)[0] : 0;
          for (Station x : bandStations(s.band)) if (slot != 0 && x.preset == slot) x.preset = 0;
          s.preset = slot;
        } else {
          band = s.band;
          audioSource = band;
          tuned.put(band, s);
          playing = true;
        }
        notifyRadio(fn, s);
        break;
      case 0xE7:
      case 0xE8:
        playing = fn == 0xE7;
        notifyRadio(fn, current(band));
        break;
      case 0xEA: // previous / next station of the band
      case 0xEB:
        if (list.isEmpty()) break;
        int at = (list.indexOf(s) + (fn == 0xEA ? list.size() - 1 : 1)) % list.size();
        tuned.put(band, list.get(at));
        playing = true;
        notifyRadio(fn, list.get(at));
        break;
      case 0xEC:
        for (Station x : list) notifyRadio(fn, x);
        break;
      default:
    }
  }

  /** A scan of the band keeps the presets, adds what is on air and tunes the first station unless one found is tuned. */
  private List<Station> scan(int b) {
    for (Station air : onAir) {
      if (air.band == b && find(b, air.khz, air.id) == null) stations.add(new Station(air.band, air.khz, air.id, air.name));
    }
    if (!scanned.contains(b)) scanned.add(b);
    List<Station> list = bandStations(b);
    if (!list.isEmpty() && !list.contains(tuned.get(b))) tuned.put(b, list.get(0));
    return list;
  }

  private List<Station> bandStations(int b) {
    List<Station> list = new ArrayList<>();
    for (Station s : stations) if (s.band == b) list.add(s);
    return list;
  }

  private Station find(int b, int khz, int id) {
    for (Station s : stations) if (s.band == b && (b == 4 ? s.khz == khz : s.id == id)) return s;
    return null;
  }

  /** The tuned station of the band; a DAB band never tuned has station id -1. */
  private Station current(int b) {
    Station s = tuned.get(b);
    return s != null ? s : new Station(b, 0, -1, "");
  }

  /** A device notification (type FF) of the functionality, carrying the station. */
  private void notifyRadio(int fn, Station s) {
    send(0xB5, concat(new byte[] {(byte) 0xFF}, station(fn, s)));
  }

  /**
   * One station: length, then (BA functionality,) type, frequency or id, name, preset flag, index (the preset slot,
   * else 7 and up by the station's place), active, play state, scan status.
   */
  private byte[] station(int fn, Station s) {
    boolean on = s == tuned.get(band);
    int status = !scanned.contains(s.band) ? 0 : bandStations(s.band).isEmpty() ? 2 : 1;
    byte[] body = concat(fn == 0 ? new byte[0] : tag(0xBA, new byte[] {(byte) fn}), tag(0xBB, new byte[] {(byte) s.band}),
        s.band == 4 ? tag(0xBC, le(s.khz, 4)) : tag(0xC4, le(s.id, 4)), tag(0xBD, s.name.getBytes(StandardCharsets.UTF_8)),
        tag(0xBE, new byte[] {(byte) (s.preset > 0 ? 1 : 0)}), tag(0xBF, new byte[] {(byte) (s.preset > 0 ? s.preset : 7 + stations.indexOf(s))}),
        tag(0xC3, new byte[] {(byte) (on ? 1 : 0)}), tag(0xC5, new byte[] {(byte) (on && playing ? 1 : 2)}),
        tag(0xCB, new byte[] {(byte) status}));
    return concat(new byte[] {(byte) body.length}, body);
  }

  private static byte[] tag(int tag, byte[] value) {
    return concat(new byte[] {(byte) tag, (byte) value.length}, value);
  }

  private void setDeviceInfo(byte[] p) {
    if (p.length < 3) return;
    int token = p[1] & 0xFF;
    if (token == 0x46) {
      channel = p[2];
      if (tws()) {
        sendToken(0x46);
        return;
      }
      if (stereoPartner != null) { // a classic pair's other speaker takes the other side, or none
        stereoPartner.channel = channel == 1 || channel == 2 ? 3 - channel : 0;
        stereoPartner.send(0x12, 0, 0x46, stereoPartner.channel);
      }
    } else if (token == 0x49) {
      channelLock = p[2];
    } else if (token == 0xC1) {
      int len = Math.min(p[2] & 0xFF, p.length - 3);
      name = new String(p, 3, len, StandardCharsets.UTF_8);
    } else {
      send(0xEE, 0x15);
      return;
    }
    ack(0x15);
  }

  private void sendDeviceInfo() {
    if (tws()) { // the serial-link speakers answer with one frame: name, then the tokens 42..48
      send(0x12, twsInfo(0, linkedSpeaker == null ? 1 : 2));
      sendToken(0x4A);
      if (linkedSpeaker != null) send(0x12, linkedSpeaker.twsInfo(1, 2));
      return;
    }
    for (int token : new int[] {0xC1, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x4A}) sendToken(token);
  }

  /** The serial link is up: a Pulse2 reports its device info on its own (the app does not ask it). */
  public synchronized void serialLinkOpened(Link serial) {
    if (!pulse2()) return;
    Link current = link;
    link = serial;
    sendDeviceInfo();
    link = current;
  }

  /** This speaker's device info as the main speaker reports it, at index 0 (main) or 1 (linked). */
  private byte[] twsInfo(int index, int count) {
    byte[] n = name.getBytes(StandardCharsets.UTF_8);
    return concat(new byte[] {(byte) index, (byte) 0xC1, (byte) n.length}, n,
        new byte[] {0x42, (byte) Integer.parseInt(pid.substring(0, 2), 16), (byte) Integer.parseInt(pid.substring(2), 16),
            0x43, (byte) mid, 0x44, (byte) batteryByte(), 0x45, (byte) count, 0x46, (byte) channel, 0x47, (byte) audioSource, 0x48},
        mac(classicAddress));
  }

  /** A portable classic speaker of this model whose link is on and has no partner: the link this one joins. */
  private Speaker linkHost() {
    if (protocol4() || !DeviceUtils.isPortableProduct(platform)) return null;
    for (Speaker s : SpeakerHost.speakers()) {
      if (s != this && s.pid.equals(pid) && s.role != 0 && s.stereoPartner == null) return s;
    }
    return null;
  }

  /** This speaker has joined the host's link: a pair, it takes the side other than the host's, and answers the link mode. */
  synchronized void joined(Speaker host) {
    if (linkMode != 0 && host.role != 0 && host.stereoPartner == null) {
      stereoPartner = host;
      host.stereoPartner = this;
      channel = host.channel == 1 || host.channel == 2 ? 3 - host.channel : 0;
    }
    send(0x6B, role);
  }

  /** The Connect buttons of this speaker and another one are pressed: the other joins this one's link. */
  public synchronized void link(Speaker other) {
    linkedSpeaker = other;
    send(0x12, other.twsInfo(1, 2));
  }

  /** A Pulse2's colour sniffer saw this colour (0xRRGGBB). */
  public synchronized void sniffColour(int rgb) {
    send(0x57, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, 0);
  }

  private boolean pulse2() {
    return pid.equals("0026");
  }

  private void sendToken(int token) {
    switch (token) {
      case 0xC1:
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        send(0x12, concat(new byte[] {0, (byte) 0xC1, (byte) n.length}, n));
        break;
      case 0x42:
        send(0x12, 0, 0x42, Integer.parseInt(pid.substring(0, 2), 16), Integer.parseInt(pid.substring(2), 16));
        break;
      case 0x43:
        send(0x12, 0, 0x43, mid);
        break;
      case 0x44:
        send(0x12, 0, 0x44, batteryByte());
        break;
      case 0x45:
        send(0x12, 0, 0x45, 1);
        break;
      case 0x46:
        send(0x12, 0, 0x46, channel);
        break;
      case 0x47:
        send(0x12, 0, 0x47, audioSource);
        break;
      case 0x48: // CSR and QCC chips send their address as they keep it: NAP low byte first, UAP, LAP low byte first
        byte[] m = mac(classicAddress);
        send(0x12, concat(new byte[] {0, 0x48}, "CSR".equalsIgnoreCase(platform) || "QCC".equalsIgnoreCase(platform)
            ? new byte[] {m[1], m[0], m[2], m[5], m[4], m[3]} : m));
        break;
      case 0x4A:
        send(0x12, concat(new byte[] {0, 0x4A}, SpeakerHost.crc(classicAddress)));
        break;
      default:
        send(0xEE, 0x13);
    }
  }

  private int batteryByte() {
    return (charging ? 0x80 : 0) | battery;
  }

  private byte[] versionBytes() {
    byte[] b = new byte[firmware.length];
    for (int i = 0; i < firmware.length; i++) {
      b[i] = (byte) Integer.parseInt(Integer.toString(firmware[i]), 16);
    }
    if (tws()) { // one digit per hex character
      StringBuilder digits = new StringBuilder();
      for (int part : firmware) digits.append(part % 10);
      if (digits.length() % 2 == 1) digits.insert(0, '0');
      b = new byte[digits.length() / 2];
      for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }

  private void startDfu(byte[] p) {
    firmwareImage.reset();
    firmwareApplied = false;
    firmwareVersion = null;
    // the CRC goes as bytes 2, 3, 0, 1 of its big-endian form
    firmwareCrc = p.length >= 4 ? (long) ByteBuffer.wrap(new byte[] {p[2], p[3], p[0], p[1]}).getInt() & 0xFFFFFFFFL : -1;
    if (p.length >= 12) { // Vimicro/Actions: crc 4, size 4 BE, version 3, type
      firmwareSize = ByteBuffer.wrap(p, 4, 4).getInt();
      firmwareVersion = new int[] {p[8] & 0xFF, p[9] & 0xFF, p[10] & 0xFF};
    } else if (p.length >= 8) { // CSR/QCC/TWS: crc 4, 00, size 3
      firmwareSize = ((p[5] & 0xFF) << 16) | ((p[6] & 0xFF) << 8) | (p[7] & 0xFF);
    } else {
      send(0x00, 0x43, 1);
      return;
    }
    ack(0x43);
    send(0x45, 1);
  }

  private void dfuData(byte[] p) {
    if (firmwareSize < 0) {
      send(0x45, 0);
      return;
    }
    boolean indexed = "VIMICRO".equalsIgnoreCase(platform) || platform.toLowerCase().startsWith("vimicro")
        || platform.toLowerCase().startsWith("actions");
    firmwareImage.write(p, indexed ? 1 : 0, p.length - (indexed ? 1 : 0));
    if (dropAtByte >= 0 && firmwareImage.size() >= dropAtByte) {
      dropConnection();
      return;
    }
    if (firmwareImage.size() >= firmwareSize) {
      boolean whole = firmwareImage.size() == firmwareSize && imageCrc() == firmwareCrc;
      if (!whole) firmwareSize = -1;
      send(0x45, whole ? 3 : 0);
      if (whole && tws()) applyFirmware(); // a serial-link speaker applies the image on its own
    } else if (indexed) {
      send(0x45, 2, p[0]);
    } else {
      send(0x45, 2);
    }
  }

  private boolean applyFirmware() {
    if (firmwareSize < 0 || firmwareImage.size() < firmwareSize) return false;
    firmwareApplied = true;
    firmwareSize = -1;
    // the image is the version that its start announced; a start with none, or a four-part version's
    // last part, which the start does not carry: one up
    if (firmwareVersion != null) System.arraycopy(firmwareVersion, 0, firmware, 0, Math.min(3, firmware.length));
    if (firmwareVersion == null || firmware.length > 3) firmware[firmware.length - 1]++;
    firmwareVersion = null;
    SpeakerHost.restart(this);
    return true;
  }

  /**
   * CRC-32 (polynomial DB710641, most significant bit first) of the image padded with four FF
   * bytes: after it, walked forwards; CSR and TWS chips pad before it and walk the 16-bit words
   * from the end.
   */
  private long imageCrc() {
    byte[] image = firmwareImage.toByteArray();
    boolean backwards = "CSR".equalsIgnoreCase(platform) || tws();
    byte[] padded = new byte[image.length + 4];
    Arrays.fill(padded, (byte) 0xFF);
    System.arraycopy(image, 0, padded, backwards ? 4 : 0, image.length);
    long crc = 0;
    for (int i = 0; i < padded.length + (backwards ? padded.length & 1 : 0); i++) {
      int at = backwards ? padded.length - 2 - (i & ~1) + (i & 1) : i;
      if (at < 0) continue;
      long c = crc & 0xFF000000L;
      for (int bit = 0; bit < 8; bit++) c = ((c & 0x80000000L) != 0 ? (c << 1) ^ 0xDB710641L : c << 1) & 0xFFFFFFFFL;
      crc = (crc << 8 ^ c ^ (padded[at] & 0xFF)) & 0xFFFFFFFFL;
    }
    return crc;
  }

  private String patternItem(String id) {
    return id + patterns.get(id) + (id.equals(activePattern) ? "01" : "00");
  }

  private void sendPatterns() {
    StringBuilder all = new StringBuilder();
    for (String id : patterns.keySet()) all.append(patternItem(id));
    send(0x52, hex(all.toString()));
    send(0x54, hex(patternItem(activePattern)));
    send(0x5A, hex(patternItem(activePattern)));
  }

  /** Count, active id (the count when the canvas is active), then each package. */
  private void sendPackages() {
    StringBuilder all = new StringBuilder(String.format("%02x", packages.size()));
    all.append(activePackage.equals("c1") ? String.format("%02x", packages.size()) : activePackage);
    for (Map.Entry<String, String> e : packages.entrySet()) all.append(e.getKey()).append(e.getValue());
    send(0x84, all.toString());
  }

  private static String hexOf(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(String.format("%02x", x));
    return s.toString();
  }

  private void send(int cmd, String hexPayload) {
    send(cmd, hex(hexPayload));
  }

  /** Pattern items of 5 bytes: id, rgb, status; status 01 makes the pattern the active one. */
  private void setPatterns(byte[] p) {
    for (int i = 0; i + 5 <= p.length; i += 5) {
      String id = String.format("%02x", p[i]);
      patterns.put(id, String.format("%02x%02x%02x", p[i + 1], p[i + 2], p[i + 3]));
      if (p[i + 4] != 0) activePattern = id;
    }
  }

  private void sendSimpleEq() {
    send(0x6D, concat(new byte[] {2, activeEq}, concat(simpleEq.toArray(new byte[0][]))));
  }

  // ---- protocol 4 ----

  private void receiveP4(byte[] frame) {
    int id = (frame[2] & 0xFF) | ((frame[3] & 0xFF) << 8);
    int count = frame[4] & 0xFF;
    int index = frame[5] & 0xFF;
    int length = (frame[6] & 0xFF) | ((frame[7] & 0xFF) << 8);
    byte[] payload = Arrays.copyOfRange(frame, 8, Math.min(frame.length, 8 + length));
    if (id == HeaderCommandID.SEND_OTA.commandID) {
      otaData(payload);
      return;
    }
    p4Packets.put(index, payload);
    if (p4Packets.size() < count) return;
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    for (byte[] part : p4Packets.values()) all.write(part, 0, part.length);
    p4Packets.clear();
    byte[] p = all.toByteArray();
    if (silentCommands.contains(id)) return;
    Speaker target = frame[0] == 1 && stereoPartner != null ? stereoPartner : this; // header 01DD: for the stereo partner
    if (id == HeaderCommandID.GET_DEVICE_INFO_0001.commandID) {
      List<DeviceFeature> asked = new ArrayList<>();
      for (int i = 0; i + 1 < p.length; i += 2) {
        DeviceFeature f = DeviceFeature.Companion.getFeatureId((p[i] & 0xFF) | ((p[i + 1] & 0xFF) << 8));
        if (f != null) asked.add(f);
      }
      sendP4(HeaderCommandID.GET_DEVICE_INFO_0001, asked, target);
    } else if (id == HeaderCommandID.SET_DEVICE_INFO_0002.commandID) {
      List<DeviceFeature> changed = new ArrayList<>();
      for (int i = 0; i + 3 < p.length; ) {
        DeviceFeature f = DeviceFeature.Companion.getFeatureId((p[i] & 0xFF) | ((p[i + 1] & 0xFF) << 8));
        int len = (p[i + 2] & 0xFF) | ((p[i + 3] & 0xFF) << 8);
        byte[] value = Arrays.copyOfRange(p, i + 4, Math.min(p.length, i + 4 + len));
        i += 4 + len;
        if (f != null) changed.add(target.setP4(f, value));
      }
      sendFrame(HeaderCommandID.SET_DEVICE_INFO_0002, new byte[] {0, 0});
      changed.remove(null);
      if (!changed.isEmpty()) sendP4(HeaderCommandID.NOTIFICATION_TO_APP_0003, changed, target);
    } else if (id == HeaderCommandID.START_OTA.commandID) {
      firmwareImage.reset();
      firmwareApplied = false;
      firmwareSize = p.length >= 4 ? ByteBuffer.wrap(p, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0;
      otaNotify(0, 0, firmwareSize);
    } else if (id == HeaderCommandID.STOP_OTA.commandID) {
      firmwareSize = -1;
    } else if (id == HeaderCommandID.GET_DEVICE_ANALYTICS_DATA_0201.commandID) {
      // button usage (feature 5): times powered on, minutes powered on, play/pause presses
      sendFrame(HeaderCommandID.GET_DEVICE_ANALYTICS_DATA_0201, concat(new byte[] {0, 0, 5, 51, 2, 0}, le(powerOns, 2),
          new byte[] {52, 2, 0}, le((int) (powerOnTime / 60), 2), new byte[] {53, 2, 0}, le(playPauses, 2)));
    } else if (id == HeaderCommandID.CLEAN_DEVICE_ANALYTICS_DATA_02FF.commandID) {
      powerOns = playPauses = 0;
      sendFrame(HeaderCommandID.CLEAN_DEVICE_ANALYTICS_DATA_02FF, new byte[] {0, 0});
    } else {
      sendFrame(id, new byte[] {1, 0}); // status 1: not supported
    }
  }

  /** Applies one SET feature; returns the feature to report as changed, or null. */
  private DeviceFeature setP4(DeviceFeature f, byte[] value) {
    switch (f) {
      case DeviceName:
        name = new String(value, StandardCharsets.UTF_8);
        return f;
      case IdentifyDevice:
        identifyCount++;
        return null;
      case SetEQ:
      case EQInfo:
        advancedEq = value;
        return DeviceFeature.EQInfo;
      case EQInfoQuery:
        return DeviceFeature.EQInfo;
      case PartyRole:
        role = value.length > 0 && value[0] == 1 ? 2 : value.length > 0 && value[0] == 2 ? 1 : 0;
        return f;
      case AuraCastMode: // party on makes the speaker the source; off takes it out
        role = value.length > 0 && value[0] != 0 ? 2 : 0;
        p4.put(f, value);
        return DeviceFeature.PartyRole;
      case PartyChannelType:
        channel = value.length > 0 ? value[0] : 0;
        p4.put(f, value);
        if (stereoPartner != null && (channel == 1 || channel == 2)) { // a pair's partner takes the other side
          stereoPartner.channel = 3 - channel;
          stereoPartner.p4.put(f, new byte[] {(byte) stereoPartner.channel});
          stereoPartner.notifyP4(f);
        }
        return f;
      case PartyGroupID: // a paired speaker passes a new id or name to its partner
        groupId = hexOf(value);
        if (stereoPartner != null) stereoPartner.groupId = groupId;
        return f;
      case PartyGroupName:
        groupName = new String(value, StandardCharsets.UTF_8);
        if (stereoPartner != null) stereoPartner.groupName = groupName;
        return f;
      case PartyGroupAction: // 1 creates the group, 0 destroys it
        if (value.length == 1 && value[0] == (stereoPartner != null ? 0 : 1)) groupAction();
        return null;
      case FeedbackToneStatus:
        feedbackTone = value.length > 0 && (value[0] & 0x80) != 0 ? 1 : 0;
        p4.put(f, value);
        return f;
      case LightState:
        lightStatus = value.length > 0 && (value[0] & 0x80) != 0 ? 1 : 0;
        p4.put(f, value);
        return f;
      case LightBrightness:
        brightness = value.length > 0 ? value[0] & 0x7F : brightness;
        p4.put(f, value);
        return f;
      default:
        p4.put(f, value);
        return f;
    }
  }

  private byte[] p4Value(DeviceFeature f) {
    switch (f) {
      case DeviceName:
        return name.getBytes(StandardCharsets.UTF_8);
      case FirmwareVersion:
        byte[] v = new byte[firmware.length];
        for (int i = 0; i < v.length; i++) v[i] = (byte) firmware[i];
        return v;
      case LeftDeviceSerialNumber:
        return serial == null ? null : serial.getBytes(StandardCharsets.US_ASCII);
      case LeftDeviceBatteryStatus:
        return new byte[] {(byte) batteryByte()};
      case PartyRole:
        return new byte[] {(byte) (role == 2 ? 1 : role == 1 ? 2 : 0)};
      case EQInfo:
        return advancedEq;
      case DeviceMacAddress:
        return mac(classicAddress);
      case PlaybackTime:
        return le((int) playbackTime, 4);
      case PartyGroupID:
        return groupId == null ? null : hex(groupId);
      case PartyGroupName:
        return groupName == null ? null : groupName.getBytes(StandardCharsets.UTF_8);
      case PartyGroupType:
        return stereoPartner != null ? new byte[] {4} : p4.get(f);
      case LLSConnectionStatus:
        return new byte[] {(byte) (stereoPartner != null ? 1 : 0)};
      case PowerOnTime:
        return le((int) powerOnTime, 4);
      default:
        return p4.get(f);
    }
  }

  /**
   * The group action: a speaker with a group id joins the speaker it was given as partner once that
   * one has asked too (same id, each other's address); a paired speaker leaves the pair, and so
   * does its partner.
   */
  private void groupAction() {
    if (stereoPartner != null) {
      Speaker other = stereoPartner;
      leaveGroup();
      other.leaveGroup();
      return;
    }
    joining = groupId != null;
    for (Speaker s : SpeakerHost.speakers()) {
      if (s != this && s.joining && groupId != null && groupId.equals(s.groupId)
          && Arrays.equals(p4.get(DeviceFeature.PartyPartnerMacAddress), mac(s.classicAddress))
          && Arrays.equals(s.p4.get(DeviceFeature.PartyPartnerMacAddress), mac(classicAddress))) {
        stereoPartner = s;
        s.stereoPartner = this;
        joining = s.joining = false;
        notifyGroup();
        s.notifyGroup();
      }
    }
  }

  private void leaveGroup() {
    stereoPartner = null;
    groupId = groupName = null;
    channel = 0;
    p4.put(DeviceFeature.PartyChannelType, new byte[] {0});
    p4.remove(DeviceFeature.PartyPartnerMacAddress);
    notifyGroup();
  }

  private void notifyGroup() {
    sendP4(HeaderCommandID.NOTIFICATION_TO_APP_0003, Arrays.asList(DeviceFeature.PartyGroupType, DeviceFeature.LLSConnectionStatus));
  }

  private void notifyP4(DeviceFeature f) {
    List<DeviceFeature> list = new ArrayList<>();
    list.add(f);
    sendP4(HeaderCommandID.NOTIFICATION_TO_APP_0003, list);
  }

  private void sendP4(HeaderCommandID id, List<DeviceFeature> list) {
    sendP4(id, list, this);
  }

  /**
   * A reply or notification: status 0, then id, length and value of each known feature; for the
   * partner's values (a forwarded request) header 01DD and no status.
   */
  private void sendP4(HeaderCommandID id, List<DeviceFeature> list, Speaker source) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (source == this) {
      out.write(0);
      out.write(0);
    }
    for (DeviceFeature f : list) {
      byte[] value = source.p4Value(f);
      if (value == null) continue;
      out.write(f.getFeatureId() & 0xFF);
      out.write(f.getFeatureId() >> 8);
      out.write(value.length & 0xFF);
      out.write(value.length >> 8);
      out.write(value, 0, value.length);
    }
    sendFrame(id.commandID, out.toByteArray(), source == this ? 0 : 1);
  }

  private void sendFrame(HeaderCommandID id, byte[] payload) {
    sendFrame(id.commandID, payload);
  }

  private void sendFrame(int id, byte[] payload) {
    sendFrame(id, payload, 0);
  }

  private void sendFrame(int id, byte[] payload, int header) {
    int chunk = 490;
    int count = Math.max(1, (payload.length + chunk - 1) / chunk);
    for (int i = 0; i < count; i++) {
      byte[] part = Arrays.copyOfRange(payload, i * chunk, Math.min(payload.length, (i + 1) * chunk));
      byte[] head = {(byte) header, (byte) 0xDD, (byte) id, (byte) (id >> 8), (byte) count, (byte) i,
          (byte) part.length, (byte) (part.length >> 8)};
      emit(concat(head, part));
    }
  }

  private void otaData(byte[] p) {
    if (firmwareSize < 0 || p.length < 4) return;
    int offset = ByteBuffer.wrap(p, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    if (offset != firmwareImage.size()) {
      otaNotify(0, firmwareImage.size(), firmwareSize);
      return;
    }
    firmwareImage.write(p, 4, p.length - 4);
    if (firmwareImage.size() >= firmwareSize) {
      applyFirmware();
      otaNotify(10000, 0, 0);
    } else {
      otaNotify(0, firmwareImage.size(), firmwareSize);
    }
  }

  /** OTA notification: status u16 at frame byte 10, next offset u32 at 12, total u32 at 16. */
  private void otaNotify(int status, int next, int total) {
    sendFrame(HeaderCommandID.OTA_NOTIFICATION, concat(new byte[] {0, 0}, le(status, 2), le(next, 4), le(total, 4)));
  }

  // ---- frames ----

  private void ack(int cmd) {
    send(0x00, cmd, 0);
  }

  private void send(int cmd, int... payload) {
    byte[] b = new byte[payload.length];
    for (int i = 0; i < b.length; i++) b[i] = (byte) payload[i];
    send(cmd, b);
  }

  private void send(int cmd, byte[] payload) {
    emit(concat(new byte[] {(byte) 0xAA, (byte) cmd, (byte) payload.length}, payload));
  }

  private void sendLong(int cmd, byte[] payload) {
    emit(concat(new byte[] {(byte) 0xAA, (byte) cmd, (byte) (payload.length >> 8), (byte) payload.length}, payload));
  }

  private void emit(byte[] frame) {
    if (link != null) link.send(frame);
  }

  /** A flat 7-band EQ: category, category, band count, sample rate, then type, gain, frequency, Q per band. */
  private static byte[] defaultEq(int headerLength, boolean protocol4) {
    ByteBuffer b = ByteBuffer.allocate(headerLength + 7 * 13);
    b.put((byte) (protocol4 ? 0xC1 : 0xC2)).put((byte) (protocol4 ? 1 : 0xC2)).put((byte) 7).putInt(48000);
    b.position(headerLength);
    float[] freq = {125, 250, 500, 1000, 2000, 4000, 8000};
    for (int i = 0; i < 7; i++) {
      b.put((byte) (i == 0 ? 0 : i == 6 ? 1 : 2));
      if (protocol4) b.putFloat(freq[i]).putFloat(0f); else b.putFloat(0f).putFloat(freq[i]);
      b.putFloat(i == 0 || i == 6 ? 0.707f : 2.0f);
    }
    return b.array();
  }

  static byte[] le(int value, int bytes) {
    byte[] b = new byte[bytes];
    for (int i = 0; i < bytes; i++) b[i] = (byte) (value >> (8 * i));
    return b;
  }

  static byte[] mac(String address) {
    return hex(address.replace(":", ""));
  }

  static byte[] hex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) out.write(part, 0, part.length);
    return out.toByteArray();
  }
}
