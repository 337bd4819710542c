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
 * app.clicks (comma-separated steps: an id name clicks that view (android:id/NAME a framework view), id@N the N-th view with that id
 * (0 first, as in a list; in the activity, then in the dialogs on show), id=text types the text into it
 * (id=N on a pager swipes to page N; id=x0:y0:x1:y1 on another view drags from x0,y0 to x1,y1, px in it; id@N=...), "back" presses Back, start@class starts that activity as another
 * app's screen would, done@id presses the keyboard's Done key on that text field, link@N presses the Connect buttons of the first stand-in speaker and the N-th: that
 * one joins the first's link, bluetooth=off / bluetooth=on turns the phone's Bluetooth off / on, wait=ms lets
 * ms of real time pass while the main looper runs, radio=B the first speaker's source button picks radio band B
 * (4 FM, 5 DAB), play@N the user presses the N-th stand-in speaker's Play button: a speaker asked to
 * authorise the app (0xF1) answers that it is authorised, push=key:value;key:value a push message with that
 * data (key from: its sender) comes to the app's messaging service as Play services delivers it),
 * app.qualifiers (e.g. w411dp-h891dp-xxhdpi),
 * app.out (output directory, default target/run), app.speakers (stand-in speakers, e.g.
 * 20dc,1f31:a2dp,0026: product IDs, ":a2dp" for one that plays from the phone).
 * Not matched by surefire's default includes: run it with tools RunApp (exec:exec@run-app)
 * or `mvn test -Dtest=AppRunner`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class AppRunner {
  @BeforeClass // before the Application starts: its start-up fetches reach the cloud stand-in
  public static void cloud() throws Exception { com.quavorio.host.cloud.VendorCloud.start(); }

  @Test
  public void run() throws Exception {
    com.quavorio.sdk.SpeakerTests.online(); // before the Application starts: its start-up fetches need the network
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
    Activity activity = started(Robolectric.buildActivity(cls, intent));
    idle();
    File out = new File(System.getProperty("app.out", "target/run"));
    int step = 0;
    shot(activity, out, step);
    activity = follow(app, activity, out, step);
    step = lastStep;
    for (String id : System.getProperty("app.clicks", "").split(",")) {
      id = id.trim();
      if (id.isEmpty()) continue;
      if (id.equals("back")) {
        activity.onBackPressed();
        System.out.println("back");
      } else if (id.startsWith("start@")) { // another app's screen starts this activity, as the host would
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(id.substring(6));
        activity = started(Robolectric.buildActivity(screen, new Intent().setClassName(app, screen.getName())));
        System.out.println(id);
      } else if (id.startsWith("link@")) { // the Connect buttons of the first speaker and the N-th are pressed
        java.util.List<com.quavorio.host.speaker.Speaker> all = com.quavorio.host.speaker.SpeakerHost.speakers();
        all.get(0).link(all.get(Integer.parseInt(id.substring(5))));
        System.out.println(id);
      } else if (id.startsWith("done@")) { // the keyboard's Done key on that text field
        java.util.List<View> found = new java.util.ArrayList<>();
        find(activity, app.getResources().getIdentifier(id.substring(5), "id", app.getPackageName()), found);
        if (!found.get(0).isShown()) throw new IllegalArgumentException("no shown view " + id);
        ((android.widget.TextView) found.get(0)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        System.out.println(id);
      } else if (id.startsWith("bluetooth=")) { // the user turns Bluetooth off or on: the system tells the apps
        boolean on = id.endsWith("=on");
        if (on) android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable(); else android.bluetooth.BluetoothAdapter.getDefaultAdapter().disable();
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE,
            on ? android.bluetooth.BluetoothAdapter.STATE_ON : android.bluetooth.BluetoothAdapter.STATE_OFF));
        System.out.println(id);
      } else if (id.startsWith("radio=")) { // the first stand-in speaker's source button picks the radio band (4 FM, 5 DAB)
        com.quavorio.host.speaker.SpeakerHost.speakers().get(0).selectRadio(Integer.parseInt(id.substring(6)));
        System.out.println(id);
      } else if (id.startsWith("drop@")) { // the N-th stand-in speaker drops its connection and its A2DP (switched off, out of range)
        com.quavorio.host.speaker.SpeakerHost.drop(com.quavorio.host.speaker.SpeakerHost.speakers().get(Integer.parseInt(id.substring(5))));
        System.out.println(id);
      } else if (id.startsWith("play@")) { // the user presses the N-th stand-in speaker's Play button (it answers an authorisation request)
        com.quavorio.host.speaker.SpeakerHost.speakers().get(Integer.parseInt(id.substring(5))).pressPlay();
        System.out.println(id);
      } else if (id.equals("home")) { // the user presses Home: the screen is paused and stopped, the app goes to the background
        if (stopped.add(open.get(open.size() - 1))) open.get(open.size() - 1).pause().stop();
        foreground(app, false);
        System.out.println(id);
      } else if (id.startsWith("a2dp@")) { // the N-th stand-in, paired with the phone, connects its audio: the system's A2DP broadcast goes out
        com.quavorio.host.speaker.Speaker s = com.quavorio.host.speaker.SpeakerHost.speakers().get(Integer.parseInt(id.substring(5)));
        java.util.Set<android.bluetooth.BluetoothDevice> bonded = new java.util.HashSet<>(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(s.bleAddress));
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        com.quavorio.host.speaker.SpeakerHost.setA2dp(s, true);
        System.out.println(id);
      } else if (id.startsWith("notification@")) { // the user taps the N-th posted notification: the app comes to the front
        android.app.Notification n = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
            .getAllNotifications().get(Integer.parseInt(id.substring(13)));
        n.contentIntent.send();
        foreground(app, true);
        System.out.println(id + " \"" + n.extras.getString(android.app.Notification.EXTRA_TITLE) + "\"");
      } else if (id.startsWith("push=")) { // a push message comes as Play services delivers it: the MESSAGING_EVENT intent, its data as extras, to the app's messaging service
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (String pair : id.substring(5).split(";")) message.putExtra(pair.substring(0, pair.indexOf(':')), pair.substring(pair.indexOf(':') + 1));
        Class<?> service = Class.forName(app.getPackageManager().resolveService(message, 0).serviceInfo.name);
        Robolectric.buildService(service.asSubclass(android.app.Service.class), message).create().startCommand(0, 1);
        System.out.println(id);
      } else if (id.startsWith("wait=")) { // real time passes (IO threads sleep), the main looper keeping pace
        for (long end = System.currentTimeMillis() + Long.parseLong(id.substring(5)); System.currentTimeMillis() < end; ) {
          Thread.sleep(25);
          shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        System.out.println(id);
      } else {
        int eq = id.indexOf('='), at = id.indexOf('@');
        if (at > eq && eq >= 0) at = -1; // an @ in the typed text
        String idName = id.substring(0, at >= 0 ? at : eq >= 0 ? eq : id.length());
        int res = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        java.util.List<View> found = new java.util.ArrayList<>();
        if (res != 0) find(activity, res, found);
        int n = at >= 0 ? Integer.parseInt(id.substring(at + 1, eq >= 0 ? eq : id.length())) : 0;
        if (found.size() <= n) throw new IllegalArgumentException("no view " + id);
        View v = found.get(n);
        if (!v.isShown()) throw new IllegalArgumentException("no shown view " + id); // GONE/INVISIBLE or in a hidden parent: no user reaches it
        if (eq >= 0 && v instanceof androidx.viewpager.widget.ViewPager) { // swipes to that page
          ((androidx.viewpager.widget.ViewPager) v).setCurrentItem(Integer.parseInt(id.substring(eq + 1)));
          System.out.println("page #" + id);
        } else if (eq >= 0 && !(v instanceof android.widget.TextView)) { // id=x0:y0:x1:y1 drags across it (px in the view)
          String[] d = id.substring(eq + 1).split(":");
          int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
          for (int i = 0; i < 3; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, actions[i], Float.parseFloat(d[i == 0 ? 0 : 2]), Float.parseFloat(d[i == 0 ? 1 : 3]), 0));
          }
          System.out.println("drag #" + id);
        } else if (eq >= 0) {
          ((android.widget.TextView) v).setText(id.substring(eq + 1));
          System.out.println("type #" + id);
        } else if (tapLink(v)) { // a text that holds a link: the finger taps the link
          System.out.println("tap link #" + id);
        } else {
          // a tap on a view that takes no clicks goes to the nearest parent that does (a list row)
          while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
          View cover = cover(v);
          if (cover != null) v = cover; // a clickable view drawn over its centre (a cover) takes the tap
          System.out.println("click #" + id + (cover != null ? " (covered by " + cover.getClass().getSimpleName() + ")" : "") + " -> " + (v.isEnabled() && v.performClick())); // a disabled view ignores the tap
        }
      }
      idle();
      for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) { // the system starts each service the app started (once) and hands it the start
        String service = started.getComponent().getClassName();
        if (!services.containsKey(service) || shadowOf(services.get(service).get()).isStoppedBySelf()) services.put(service, Robolectric.buildService(Class.forName(service).asSubclass(android.app.Service.class), started).create());
        services.get(service).withIntent(started).startCommand(0, 1);
        System.out.println("service " + service);
      }
      Intent starting = shadowOf(app).peekNextStartedActivity(); // a screen that finishes as it starts another is not uncovered
      if (activity.isFinishing() && open.size() > 1 && (starting == null || starting.getComponent() == null)) { // back to the screen below it
        destroyFinished();
        if (open.isEmpty()) { // the app's last screen closed: the user is back on the phone's home screen
          System.out.println("no screen left");
          return;
        }
        org.robolectric.android.controller.ActivityController<? extends Activity> below = open.get(open.size() - 1);
        if (stopped.remove(below)) below.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // a frame passes: what its onResume changed is laid out before the shot
        activity = below.get();
      }
      shot(activity, out, ++step);
      activity = follow(app, activity, out, step);
      step = lastStep;
    }
  }

  private static int lastStep;
  private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

  /** The system ranks the app's process: foreground while its screen shows, cached after Home. */
  private static void foreground(Application app, boolean front) {
    for (android.app.ActivityManager.RunningAppProcessInfo p : ((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
      p.importance = front ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    }
  }

  /**
   * The activities that the current one started (the splash, for one, starts the next screen and
   * finishes) are built in turn and become the current activity, with a screenshot each. One
   * started with CLEAR_TOP first closes that screen and the ones above it, as the system does.
   */
  private static Activity follow(Application app, Activity activity, File out, int step) throws Exception {
    Intent next;
    while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null) {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
      for (int i = open.size() - 1; (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i >= 0; i--) {
        if (open.get(i).get().getClass() != cls) continue; // CLEAR_TOP: that screen and the ones above it close, as the system does
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : open.subList(i, open.size())) c.get().finish();
        break;
      }
      org.robolectric.android.controller.ActivityController<? extends Activity> below = open.get(open.size() - 1);
      if (!below.get().isFinishing() && stopped.add(below)) below.pause().stop(); // covered, as the system does
      activity = started(Robolectric.buildActivity(cls, next));
      idle();
      shot(activity, out, ++step);
      destroyFinished();
    }
    lastStep = step;
    return activity;
  }

  private static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> open = new java.util.ArrayList<>();
  private static final java.util.Set<org.robolectric.android.controller.ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();

  /** Creates the activity; as on a phone, one that finishes in onCreate is never started, resumed or paused. */
  private static Activity started(org.robolectric.android.controller.ActivityController<? extends Activity> c) {
    if (c.create().get().isFinishing()) stopped.add(c); else c.start().postCreate(null).resume().visible().topActivityResumed(true);
    open.add(c);
    return c.get();
  }

  /** Activities that called finish() are destroyed, as the system does (their observers stop). */
  private static void destroyFinished() {
    for (java.util.Iterator<org.robolectric.android.controller.ActivityController<? extends Activity>> i = open.iterator(); i.hasNext(); ) {
      org.robolectric.android.controller.ActivityController<? extends Activity> c = i.next();
      if (c.get().isFinishing()) {
        if (!stopped.remove(c)) c.pause().stop();
        c.destroy();
        i.remove();
      }
    }
  }

  /** A finger's tap (down, up) on the middle of the first link (ClickableSpan) in a laid-out text view's text; false where it holds none. */
  private static boolean tapLink(View v) {
    if (!(v instanceof android.widget.TextView) || !(((android.widget.TextView) v).getText() instanceof android.text.Spanned)) return false;
    android.widget.TextView text = (android.widget.TextView) v;
    android.text.Spanned spanned = (android.text.Spanned) text.getText();
    android.text.style.ClickableSpan[] links = spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class);
    android.text.Layout layout = text.getLayout();
    if (links.length == 0 || layout == null) return false;
    int middle = (spanned.getSpanStart(links[0]) + spanned.getSpanEnd(links[0])) / 2, line = layout.getLineForOffset(middle);
    float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(middle) - text.getScrollX();
    float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f - text.getScrollY();
    for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
      text.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
    }
    return true;
  }

  /** A clickable view drawn over v's centre, looked for up to the first parent that the centre is outside of (the user scrolls v into it), or null. */
  private static View cover(View v) {
    int[] c = new int[2];
    v.getLocationInWindow(c);
    int x = c[0] + v.getWidth() / 2, y = c[1] + v.getHeight() / 2;
    for (View child = v; at(child, x, y) && child.getParent() instanceof android.view.ViewGroup; child = (View) child.getParent()) {
      android.view.ViewGroup parent = (android.view.ViewGroup) child.getParent();
      for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
        View hit = clickableAt(parent.getChildAt(i), x, y);
        if (hit != null) return hit;
      }
    }
    return null;
  }

  /** The clickable view drawn topmost at x,y (px in the window) in this tree, or null. */
  private static View clickableAt(View v, int x, int y) {
    if (!at(v, x, y)) return null;
    for (int i = v instanceof android.view.ViewGroup ? ((android.view.ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
      View hit = clickableAt(((android.view.ViewGroup) v).getChildAt(i), x, y);
      if (hit != null) return hit;
    }
    return v.isClickable() ? v : null;
  }

  private static boolean at(View v, int x, int y) {
    int[] a = new int[2];
    v.getLocationInWindow(a);
    return v.getVisibility() == View.VISIBLE && x >= a[0] && y >= a[1] && x < a[0] + v.getWidth() && y < a[1] + v.getHeight();
  }

  /** The views with this id in the activity's window, then in the dialogs on show. */
  private static void find(Activity activity, int res, java.util.List<View> found) {
    collect(activity.getWindow().getDecorView(), res, found);
    for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
      if (d.isShowing()) collect(d.getWindow().getDecorView(), res, found);
    }
  }

  private static void collect(View v, int res, java.util.List<View> found) {
    if (v.getId() == res) found.add(v);
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), res, found);
    }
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
    for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
      if (d.isShowing()) tree += "Dialog " + Screens.dump(d.getWindow().getDecorView());
    }
    Files.write(new File(dir, "views-" + step + ".txt").toPath(), tree.getBytes(StandardCharsets.UTF_8));
    System.out.println("== " + a.getClass().getName() + " step " + step + ": " + png + " "
        + bmp.getWidth() + "x" + bmp.getHeight() + ", " + Screens.distinctColours(bmp) + " colours");
    System.out.print(tree);
  }
}
