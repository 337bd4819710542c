package com.quavorio.host.media;

import android.content.Context;
import android.net.Uri;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stands in for the device's media decoder under Robolectric: Robolectric's MediaPlayer plays a
 * source only once it knows its length, so install() reads the header of each WAV file among the
 * app's raw resources and hands its playing time to ShadowMediaPlayer for the resource's
 * android.resource:// URI.
 */
public final class MediaDecoder {
  private MediaDecoder() {}

  public static void install(Context context) throws Exception {
    String pkg = context.getPackageName();
    for (Field f : Class.forName(pkg + ".R$raw").getFields()) {
      int id = f.getInt(null);
      int millis = wavMillis(context, id);
      if (millis < 0) continue;
      Uri uri = Uri.parse("android.resource://" + pkg + "/" + id);
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }
  }

  /** Playing time of a canonical 44-byte-header WAV resource, or -1 when it is no WAV file. */
  private static int wavMillis(Context context, int id) throws Exception {
    byte[] h = new byte[44];
    try (InputStream in = context.getResources().openRawResource(id)) {
      new DataInputStream(in).readFully(h);
    } catch (java.io.EOFException e) {
      return -1;
    }
    if (h[0] != 'R' || h[1] != 'I' || h[2] != 'F' || h[3] != 'F' || h[8] != 'W' || h[9] != 'A') return -1;
    long byteRate = le(h, 28);
    long dataLength = le(h, 40);
    return byteRate == 0 ? -1 : (int) (dataLength * 1000 / byteRate);
  }

  private static long le(byte[] b, int at) {
    return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
  }
}
