package com.quavorio.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Starts the program": launches the manifest's MAIN/LAUNCHER activity under Robolectric,
 * optionally clicks views by id name, then writes a PNG screenshot and a view-tree dump.
 * System properties: app.activity (class name, default: the launcher activity), app.wait (ms the
 * user waits at each step, default 3000; activities started meanwhile are followed),
 * app.clicks (comma-separated id names), app.qualifiers (e.g. w411dp-h891dp-xxhdpi),
 * app.out (output directory, default target/run), app.speakers (stand-in speakers, e.g.
 * 20dc,1f31:a2dp,0026: product IDs, ":a2dp" for one that plays from the phone).
 * Not matched by surefire's default includes: run it with tools RunApp (exec:exec@run-app)
 * or `mvn test -Dtest=AppRunner`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
  @BeforeClass // before the Application starts: its start-up fetches reach the cloud stand-in
  public static void cloud() throws Exception { com.quavorio.host.cloud.VendorCloud.start(); }

  @Test
  public void run() throws Exception {
    String qualifiers = System.getProperty("app.qualifiers", "");
    if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
    Application app = RuntimeEnvironment.getApplication();
    com.quavorio.host.media.MediaDecoder.install(app);
    String speakers = System.getProperty("app.speakers", "");
    if (!speakers.isEmpty()) com.quavorio.host.speaker.SpeakerHost.start(speakers);
    String name = System.getProperty("app.activity", "");
    Intent intent;
    if (name.isEmpty()) {
      intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
      name = intent.getComponent().getClassName();
    } else {
      intent = new Intent().setClassName(app, name);
    }
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
    Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
    idle();
    File out = new File(System.getProperty("app.out", "target/run"));
    int step = 0;
    shot(activity, out, step);
    activity = follow(app, activity, out, step);
    step = lastStep;
    for (String id : System.getProperty("app.clicks", "").split(",")) {
      if (id.trim().isEmpty()) continue;
      int res = app.getResources().getIdentifier(id.trim(), "id", app.getPackageName());
      View v = res == 0 ? null : find(activity, res);
      if (v == null) throw new IllegalArgumentException("no view with id " + id);
      System.out.println("click #" + id + " -> " + v.performClick());
      idle();
      shot(activity, out, ++step);
      activity = follow(app, activity, out, step);
      step = lastStep;
    }
  }

  private static int lastStep;

  /**
   * The activities that the current one started (the splash, for one, starts the next screen and
   * finishes) are built in turn and become the current activity, with a screenshot each.
   */
  private static Activity follow(Application app, Activity activity, File out, int step) throws Exception {
    Intent next;
    while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null) {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
      activity = Robolectric.buildActivity(cls, next).setup().get();
      idle();
      shot(activity, out, ++step);
    }
    lastStep = step;
    return activity;
  }

  /** The view in the activity's window, else in a dialog that one of its fragments shows. */
  private static View find(Activity activity, int res) {
    View v = activity.findViewById(res);
    if (v == null && activity instanceof androidx.fragment.app.FragmentActivity) {
      for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
        if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
          v = ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(res);
          if (v != null) break;
        }
      }
    }
    return v;
  }

  private static void idle() throws InterruptedException {
    for (int i = 0; i < 5; i++) { // let background coroutines / executors post back
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // the user looks at each step for app.wait ms (default 3000): delayed work of that span runs
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.getLong("app.wait", 3000)));
  }

  private static void shot(Activity a, File dir, int step) throws Exception {
    File png = new File(dir, "screen-" + step + ".png");
    Bitmap bmp = Screens.capture(a, png);
    String tree = Screens.dump(a.getWindow().getDecorView());
    Files.write(new File(dir, "views-" + step + ".txt").toPath(), tree.getBytes(StandardCharsets.UTF_8));
    System.out.println("== " + a.getClass().getName() + " step " + step + ": " + png + " "
        + bmp.getWidth() + "x" + bmp.getHeight() + ", " + Screens.distinctColours(bmp) + " colours");
    System.out.print(tree);
  }
}
