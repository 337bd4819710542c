/*
 * Robolectric tests that drive the dashboard of a simulated speaker through taps and touches, then
 * check what the speaker object recorded or which screen the app asked to start. The vendor cloud
 * starts once per class, each test gets a fresh SDK, and each test starts speakers from a spec
 * string such as "2050:a2dp", which tearDown stops afterwards. The shared dashboard() helper walks
 * the home, connecting and dashboard screens in order. idleFor() advances the paused main looper
 * so that posted and delayed work runs before each assertion, and RadioTest imports it for the
 * same purpose.
 */
package com.quavorio.jbl.portable.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.storage.SPHelper;
import com.quavorio.jbl.portable.ui.activities.ConnectingActivity;
import com.quavorio.jbl.portable.ui.activities.EditLightShowActivity;
import com.quavorio.jbl.portable.ui.activities.GripEditLightShowActivity;
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.fragments.GripAmbientSoundFragment;
import com.quavorio.jbl.portable.ui.fragments.LightShowPulse5Fragment;
import com.quavorio.jbl.portable.utils.AmbientSoundHelper;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.SpeakerTests;
import com.quavorio.sdk.protocol4.cmd.imp.DeviceFeature;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The light-show card of a light-package speaker (pulse5) drives the speaker's lights. */
@RunWith(RobolectricTestRunner.class)
public class LightShowTest {

    @BeforeClass
    public static void cloud() throws Exception {
        // Started once for the whole class rather than per test; tearDown stops only the speakers,
        // not the cloud.
        VendorCloud.start();
    }

    @Before
    public void freshSdk() {
        // Runs before every test, after the class-wide cloud start, and pairs with tearDown, which
        // stops the speakers the test started.
        SpeakerTests.appSdk();
    }

    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    @Test
    public void lightCardSwitchesPackageAndColourAndOpensTheEditor() {
        // get(0) takes the first speaker the spec started; the assertions below read this object's
        // fields to see what the app sent it.
        Speaker speaker = SpeakerHost.start("2050:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        View card = dashboard.getSupportFragmentManager().findFragmentById(R.id.light_container).getView();
        // The container must hold the pulse5 card for this speaker so that the view ids looked up
        // below belong to that fragment.
        assertEquals(LightShowPulse5Fragment.class, dashboard.getSupportFragmentManager().findFragmentById(R.id.light_container).getClass());

        RecyclerView packages = card.findViewById(R.id.recycler_view);
        // Taps the row at adapter position 1, which the next assertion expects to make package
        // "02" the active one.
        packages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout).performClick();
        // One second of looper time lets the click's command go out before the speaker is read.
        idleFor(1000);
        assertEquals("02", speaker.activePackage);

        card.findViewById(R.id.color_edit_iv).performClick();
        idleFor(1000);
        // The colour editor opens as a dialog fragment found by its tag; the idle before it lets
        // the dialog be created, so getDialog() has views to search.
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment)
                dashboard.getSupportFragmentManager().findFragmentByTag("PICK_COLOR_TAG");
        picker.getDialog().findViewById(R.id.color_picker_layout).performClick(); // colour loop off: single colour
        idleFor(1000);
        // Characters 8 and 9 of package "02"'s string, its fifth two-character field, must read
        // "00" once the loop is off.
        assertEquals("00", speaker.packages.get("02").substring(8, 10));

        card.findViewById(R.id.light_show_iv).performClick();
        // The editor is not built here; the test only checks which activity the tap queued in the
        // shadow application's started-intent list.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditLightShowActivity.class.getName(), edit.getComponent().getClassName());
    }

    @Test
    public void bodyLightAndBrightnessReachTheSpeaker() {
        Speaker speaker = SpeakerHost.start("2050:a2dp").get(0);
        View card = dashboard().getSupportFragmentManager().findFragmentById(R.id.light_container).getView();
        card.findViewById(R.id.light_middle).performClick(); // the speaker's body light was on
        idleFor(1000);
        // The tap must leave lightStatus at 0 and projectStatus at 1, so the body light is
        // switched separately from the other light.
        assertEquals(0, speaker.lightStatus);
        assertEquals(1, speaker.projectStatus);
        View brightness = card.findViewById(R.id.brightness_sb);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN is sent at x=0 and both MOVE and UP at the slider's full width, so the three
            // events drag the thumb from its start to its end; y and the times are 0.
            brightness.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : brightness.getWidth(), 0, 0));
        }
        idleFor(1000);
        assertEquals(80, speaker.brightness); // the slider's end is the card's top brightness
    }

    @Test
    public void editScreenSavesAPatternSwitchedOff() {
        Speaker speaker = SpeakerHost.start("2050:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        dashboard.getSupportFragmentManager().findFragmentById(R.id.light_container).getView()
                .findViewById(R.id.light_show_iv).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Builds the editor from the same intent the dashboard started, so it receives that
        // intent's extras.
        EditLightShowActivity editor = Robolectric.buildActivity(EditLightShowActivity.class, edit).setup().get();
        idleFor(1000);

        RecyclerView patterns = editor.findViewById(R.id.pattern_recycler_view);
        patterns.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_pattern).performClick(); // pattern 01 off
        idleFor(1000);
        // The package string is also the assertion message, so a failure prints the whole value.
        assertTrue(speaker.packages.get("01"), speaker.packages.get("01").startsWith("010302")); // 1 of 3 on: 02
    }

    @Test
    public void ambientSoundPicksASoundAndStartsAndStopsTheTimer() {
        Speaker speaker = SpeakerHost.start("2050:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        // The ambient-sound card is found by its tag, not by a container id as the light card is.
        View card = dashboard.getSupportFragmentManager().findFragmentByTag("AmbientSoundFragment").getView();

        ((RecyclerView) card.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(4).itemView.performClick(); // river
        // The sound is selected first, so pressing the switch starts that sound rather than the
        // previously selected one.
        card.findViewById(R.id.am_switch_iv).performClick();
        idleFor(1000);
        assertTrue(AmbientSoundHelper.Companion.getInstance().isPlaying());
        assertEquals("05", speaker.activePackage); // river lights the weather package, its pattern 0e first
        assertTrue(speaker.packages.get("05"), speaker.packages.get("05").startsWith("01030e"));
        assertEquals(1, speaker.lightSpeed);

        card.findViewById(R.id.am_switch_iv).performClick();
        idleFor(1000);
        assertFalse(AmbientSoundHelper.Companion.getInstance().isPlaying());
        assertTrue(((TextView) card.findViewById(R.id.time_indicator)).getText().toString().endsWith("min"));
    }

    @Test
    public void powerSavingTurnsTheLightsOffAndCoversTheLightShowsUntilBackOn() {
        Speaker speaker = SpeakerHost.start("2050:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        // The power-saving switch sits inside its own card; this first click turns saving on, and
        // the second click further down turns it off again.
        View saving = dashboard.findViewById(R.id.power_saving_card).findViewById(R.id.powerSwitch);
        saving.performClick();
        idleFor(1000);
        assertEquals(0, speaker.lightStatus);
        assertEquals(0, speaker.projectStatus);
        View card = dashboard.getSupportFragmentManager().findFragmentById(R.id.light_container).getView();
        View show = ((RecyclerView) card.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView;
        // at receives the show row's window position and origin the card's, so their difference is
        // the row's offset inside the card.
        int[] at = new int[2], origin = new int[2];
        show.getLocationInWindow(at);
        card.getLocationInWindow(origin);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // the user taps the second show
            // Adding half the row's width and height to that offset touches the row's centre in
            // card coordinates; dispatching to the card instead of calling performClick lets a
            // view drawn over the list receive the touch.
            card.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] - origin[0] + show.getWidth() / 2f, at[1] - origin[1] + show.getHeight() / 2f, 0));
        }
        idleFor(1000);
        assertEquals("01", speaker.activePackage); // the lock cover over the list took the tap
        saving.performClick();
        idleFor(1000);
        // With saving off again, both light states must return to 1.
        assertEquals(1, speaker.lightStatus);
        assertEquals(1, speaker.projectStatus);
    }

    @Test
    public void gripLightShowColourModeAndBrightnessReachTheSpeaker() {
        // This spec gives another product id plus a firmware field, and the dashboard then shows
        // the grip cards used below.
        Speaker speaker = SpeakerHost.start("2132:a2dp:fw=1.23.11").get(0);
        NewDashboardActivity dashboard = dashboard();
        RecyclerView shows = dashboard.findViewById(R.id.grip_light_container).findViewById(R.id.recycler_view);
        shows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_foreground).performClick(); // bounce
        // Picks the second colour mode, which the speaker is later expected to hold as preset
        // value 2.
        dashboard.findViewById(R.id.color_mode_card).findViewById(R.id.color_mode_2).performClick();
        dashboard.findViewById(R.id.brightness_card).findViewById(R.id.iv_switch).performClick();
        idleFor(1000);
        // speaker.p4 holds bytes per protocol feature, and each check compares the value the app
        // set for one feature.
        assertArrayEquals(new byte[] {(byte) 0x89}, speaker.p4.get(DeviceFeature.LightShow));
        assertArrayEquals(new byte[] {2}, speaker.p4.get(DeviceFeature.LightShowColorPresets));
        // The & 0x80 mask keeps only the top bit of the first brightness byte, which must be
        // clear.
        assertEquals(0, speaker.p4.get(DeviceFeature.LightBrightness)[0] & 0x80); // brightness off
    }

    @Test
    public void gripColourWheelDrawsInTheSquareItsTouchesAssume() {
        SpeakerHost.start("2132:a2dp:fw=1.23.11");
        NewDashboardActivity dashboard = dashboard();
        // Opens the colour picker dialog, whose fragment is tagged with the activity's name.
        dashboard.findViewById(R.id.colorButtonGroup).performClick();
        idleFor(1000);
        View window = ((androidx.fragment.app.DialogFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag("NewDashboardActivity")).getDialog().getWindow().getDecorView();
        // drawn as the screen draws it: the wheel reads its colours from its own drawing cache
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        View wheel = window.findViewById(R.id.color_picker);
        assertEquals(wheel.getWidth(), wheel.getHeight()); // the wheel's radius comes from the width, its centre from both
    }

    @Test
    public void gripEditScreenShowsTheSpeakersShuffleAndKeepsOneShowOn() {
        Speaker speaker = SpeakerHost.start("2132:a2dp").get(0);
        // The grip card's edit button queues the grip editor, which is then built from that
        // intent.
        dashboard().findViewById(R.id.grip_light_container).findViewById(R.id.editButton).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GripEditLightShowActivity editor = Robolectric.buildActivity(GripEditLightShowActivity.class, edit).setup().get();
        idleFor(1000);
        RecyclerView rows = editor.findViewById(R.id.shuffle_recycler_view);
        assertEquals(4, rows.getAdapter().getItemCount()); // in the speaker's order: freeze and bounce on
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleFor(1000);
        // Each show byte is followed by a 0 or a 1; after row 0 is tapped, only the second pair
        // holds 1, so 0x89, the show tapped as bounce earlier, is the one left on.
        assertArrayEquals(new byte[] {(byte) 0x8C, 0, (byte) 0x89, 1, (byte) 0x8A, 0, (byte) 0x8B, 0}, speaker.p4.get(DeviceFeature.LightShowShuffle));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick(); // the last one on stays on
        idleFor(1000);
        // Instead of switching the last show off, the editor makes its minimum-limit notice
        // visible.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.minimumLimitReached).getVisibility());
    }

    @Test
    public void aResetSelectionKeepsTheSavedSoundsOnTheNextLoad() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        AmbientSoundHelper helper = AmbientSoundHelper.Companion.getInstance();
        // release() first, so loadData runs on a released helper, as on a first start.
        helper.release();
        helper.loadData(ctx); // first run: the built-in sounds are saved
        helper.resetAmbientSound(); // the selection is saved as ""
        // Reads back what the reset stored under KEY_AS, or null if nothing was stored.
        String saved = SPHelper.getString(ctx, "KEY_AS", null);
        helper.release();
        helper.loadData(ctx);
        // The second load must leave the stored value as the reset saved it instead of writing the
        // built-in sounds again.
        assertEquals(saved, SPHelper.getString(ctx, "KEY_AS", null));
        // Released again at the end, so the shared singleton is left released for the next test.
        helper.release();
    }

    @Test
    public void gripSpeakerGetsTheGripAmbientSoundCard() {
        SpeakerHost.start("2132:a2dp");
        androidx.fragment.app.Fragment card = dashboard().getSupportFragmentManager().findFragmentById(R.id.embient_sound_container);
        assertEquals(GripAmbientSoundFragment.class, card.getClass());
        // Records the starting state, because the singleton may already be playing; the click must
        // flip it either way.
        boolean playing = AmbientSoundHelper.Companion.getInstance().isPlaying();
        card.requireView().findViewById(R.id.am_switch_iv).performClick();
        idleFor(1000);
        assertEquals(!playing, AmbientSoundHelper.Companion.getInstance().isPlaying());
    }

    /** Home finds the speaker; a tap connects it and opens its dashboard. */
    static NewDashboardActivity dashboard() {
        // The home screen's setup starts the scan, and ten seconds of looper time let it find the
        // started speaker.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        idleFor(10000);
        // Connects the first scanned device, so the test's speaker must be first in the list; an
        // empty list makes next() throw.
        ConnectingActivity.startConnectingActivity(RuntimeEnvironment.getApplication(),
                new Intent(RuntimeEnvironment.getApplication(), ConnectingActivity.class),
                DeviceMgr.INSTANCE.getScanManager().getDeviceList().iterator().next());
        // Under Robolectric, startConnectingActivity only queues an intent, so the connecting
        // screen is built from that intent here.
        Robolectric.buildActivity(ConnectingActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Twenty seconds of looper time for the connection, after which the connecting screen must
        // have queued the dashboard.
        idleFor(20000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewDashboardActivity.class.getName(), next.getComponent().getClassName());
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class, next).setup().get();
        // Three more seconds let the dashboard's fragments attach and lay out before callers look
        // up their views.
        idleFor(3000);
        return dashboard;
    }

    static void idleFor(long millis) {
        // Moves the paused main looper's clock forward by millis and runs the tasks due by then;
        // no wall-clock time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
