/*
 * Tests the pieces the legacy firmware check rests on, outside any activity. The release index is
 * parsed with the JDK SAX parser into DeviceReleaseModel entries. The image is downloaded through
 * NetworkStreamHelper and its MD5 checked. A speaker's device info and software version are read
 * from the SPP frames that SppCmdHelper writes. The speaker test feeds those command bytes
 * straight into a Speaker object and collects its reply frames as hex strings, so no Bluetooth
 * link is used. Only the first test starts VendorCloud; tearDown stops it after every test.
 */
package com.quavorio.ble.jbllink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavorio.ble.jbllink.bluetooth.SppCmdHelper;
import com.quavorio.ble.jbllink.business.DeviceReleaseModel_XMLContentHandler;
import com.quavorio.ble.jbllink.models.DevInfoModel;
import com.quavorio.ble.jbllink.models.DeviceReleaseModel;
import com.quavorio.ble.jbllink.models.DeviceVersionModel;
import com.quavorio.ble.jbllink.network.NetworkStreamHelper;
import com.quavorio.ble.jbllink.utils.DevInfoModelHelper;
import com.quavorio.ble.jbllink.utils.HexHelper;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.sdk.utils.MD5Util;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.xml.parsers.SAXParserFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the legacy dashboard and its firmware check rest on, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LegacyLinkRulesTest {

  @After
  public void tearDown() {
    VendorCloud.stop();
  }

  /** The index parses with the JDK's default (not namespace-aware) parser; the image's MD5 matches. */
  @Test
  public void firmwareIndexAndImageFromTheCloud() throws Exception {
    VendorCloud.start();
    DeviceReleaseModel_XMLContentHandler handler = new DeviceReleaseModel_XMLContentHandler();
    // This parse overload fetches the index from the URI itself. The handler then yields one
    // DeviceReleaseModel per Release element.
    SAXParserFactory.newInstance().newSAXParser().parse("http://storage.vendor.example/Flip3/Flip3_upgrade_index.xml", handler);
    ArrayList<DeviceReleaseModel> releases = handler.getDeviceReleaseModelList();
    assertEquals(1, releases.size());
    DeviceReleaseModel release = releases.get(0);
    assertEquals("1.2.3.5", release.ID);
    assertEquals("dfu", release.type);

    File image = File.createTempFile("flip3", ".dfu");
    // One- and two-cell arrays let the anonymous callbacks write results out; progress holds the
    // total first, then the current count.
    long[] progress = new long[2];
    boolean[] done = new boolean[1];
    // done is asserted right after the call, so the test expects DownloadFile to complete before
    // it returns.
    NetworkStreamHelper.DownloadFile(release.URL, image.getPath(), new MyAction() {
      @Override
      public <T> void OnAction(T total, T current) {
        progress[0] = ((Number) total).longValue();
        progress[1] = ((Number) current).longValue();
      }
    }, new MyAction() {
      @Override
      public void OnAction() {
        done[0] = true;
      }
    });
    assertTrue(done[0]);
    // The last progress report equals the size of the file on disk.
    assertEquals(image.length(), progress[1]);
    assertTrue(release.md5.equalsIgnoreCase(MD5Util.md5ForFile(image.getPath())));
  }

  /** A release address with an escaped ampersand comes in three text chunks; it is kept whole. */
  @Test
  public void releaseAddressWithAnEntityIsKeptWhole() throws Exception {
    DeviceReleaseModel_XMLContentHandler handler = new DeviceReleaseModel_XMLContentHandler();
    // SAX hands the text before the entity, the entity and the text after it to separate
    // characters() calls. If the handler kept only the last call, URL would hold just the tail
    // after the ampersand instead of the full address.
    String xml = "<Releases><Release ID=\"1.2.3.5\" md5=\"0\" type=\"dfu\">http://storage.vendor.example/Flip3/Flip3_1235.dfu?a=1&amp;b=2</Release></Releases>";
    SAXParserFactory.newInstance().newSAXParser().parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
    assertEquals("http://storage.vendor.example/Flip3/Flip3_1235.dfu?a=1&b=2", handler.getDeviceReleaseModelList().get(0).URL);
  }

  /** A serial-link speaker's device info and version, read as the link control reads them. */
  @Test
  public void speakerInfoAndVersionOfferAnUpdate() {
    // Constructed directly rather than through SpeakerHost, so no host or link is started.
    Speaker speaker = new Speaker("0023", "Flip Test", "TWS", Collections.emptyList(), "00:11:22:33:44:55", "00:11:22:33:44:66");
    List<String> replies = new ArrayList<>();
    // Each frame the speaker sends back is recorded, in order, as a hex string.
    speaker.attach(frame -> replies.add(HexHelper.encodeHexStr(frame)));
    ByteArrayOutputStream toSpeaker = new ByteArrayOutputStream();
    // SppCmdHelper writes its command frames into toSpeaker instead of a socket.
    SppCmdHelper.init(toSpeaker);
    SppCmdHelper.NewAppCmdForPulse2();
    SppCmdHelper.reqDeviceSoftwareVersion();
    byte[] sent = toSpeaker.toByteArray();
    // Splits the written bytes into frames. Byte 2 of each frame is its payload length, so a frame
    // is 3 header bytes plus that many. For example, a length byte of 0x05 gives an 8-byte frame,
    // and the next frame starts 8 bytes later. The & 0xFF keeps lengths above 127 positive.
    for (int i = 0; i < sent.length; i += 3 + (sent[i + 2] & 0xFF)) {
      speaker.receive(Arrays.copyOfRange(sent, i, i + 3 + (sent[i + 2] & 0xFF)));
    }

    // The first reply frame is parsed as the device info.
    DevInfoModel info = DevInfoModelHelper.getDevInfoModel(replies.get(0));
    assertEquals("Flip Test", info.DeviceName);
    assertEquals(0x23, info.PID);
    assertEquals(80, info.BatteryPower);
    assertEquals(0, info.deviceIndex);

    // The version reply is the first frame beginning with aa42. substring(6) drops its first three
    // bytes, which are six hex digits.
    String versionReply = replies.stream().filter(r -> r.startsWith("aa42")).findFirst().get();
    String version = versionReply.substring(6);
    DeviceVersionModel current = DeviceVersionModel.getDeviceVersionModel(info.PID, version, true);
    assertTrue(current.equals(DeviceVersionModel.getDeviceVersionModel(info.PID, "1.2.3.4", false)));
    assertFalse(current.equals(DeviceVersionModel.getDeviceVersionModel(info.PID, "1.2.3.5", false)));
  }
}
