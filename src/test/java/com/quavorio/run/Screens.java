package com.quavorio.run;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Screenshot and text dump of an activity's window; needs @GraphicsMode(NATIVE) for real pixels. */
public final class Screens {
  private Screens() {}

  /** Draws the decor view, then the dialogs on show where their gravity puts them, into an ARGB bitmap and writes it as PNG; returns the bitmap. */
  public static Bitmap capture(Activity activity, File png) throws IOException {
    View root = activity.getWindow().getDecorView();
    Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    root.draw(canvas);
    for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
      if (!d.isShowing()) continue;
      View v = d.getWindow().getDecorView();
      android.graphics.Rect at = new android.graphics.Rect();
      android.view.Gravity.apply(d.getWindow().getAttributes().gravity, v.getWidth(), v.getHeight(), new android.graphics.Rect(0, 0, bmp.getWidth(), bmp.getHeight()), at);
      canvas.save();
      canvas.translate(at.left, at.top);
      v.draw(canvas);
      canvas.restore();
    }
    File dir = png.getAbsoluteFile().getParentFile();
    if (dir != null) dir.mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return bmp;
  }

  /** Number of distinct colours among sampled pixels: 1 means a blank picture. */
  public static int distinctColours(Bitmap bmp) {
    java.util.HashSet<Integer> seen = new java.util.HashSet<>();
    int step = Math.max(1, Math.min(bmp.getWidth(), bmp.getHeight()) / 100);
    for (int y = 0; y < bmp.getHeight(); y += step)
      for (int x = 0; x < bmp.getWidth(); x += step) seen.add(bmp.getPixel(x, y));
    return seen.size();
  }

  /** Indented view tree: class, id name, bounds on screen, visibility, text. */
  public static String dump(View root) {
    StringBuilder sb = new StringBuilder();
    dump(root, 0, sb);
    return sb.toString();
  }

  private static void dump(View v, int depth, StringBuilder sb) {
    int[] loc = new int[2];
    v.getLocationInWindow(loc);
    for (int i = 0; i < depth; i++) sb.append("  ");
    sb.append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      try {
        sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
      } catch (Resources.NotFoundException e) {
        sb.append(" #0x").append(Integer.toHexString(v.getId()));
      }
    }
    sb.append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
        .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
    if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
    if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
    if (v instanceof android.webkit.WebView) sb.append(' ').append(((android.webkit.WebView) v).getUrl()); // the page it loads
    sb.append('\n');
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
    }
  }
}
