/*
 * Opens SettingsActivity, EQActivity and the two tutorial screens against a connected SpeakerHost
 * speaker. Settings tests set a Speaker field first, open the screen, tap a row or switch and wait
 * with runUntil until that field flips, so the command went through the engine. Other tests check
 * the firmware version once the speaker reports it, and that a destroyed settings screen starts
 * nothing when the state becomes BLUETOOTH_NOT_ENABLED. The rest check that the equalizer screen
 * reads and resets the speaker's active EQ, and that each tutorial's last page finishes it.
 */
package com.quavorio.jblconnectplus;

import static com.quavorio.jblconnectplus.EngineTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quavorio.ble.jbllink.R;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.ui.activities.EQActivity;
import com.quavorio.jblconnectplus.ui.activities.PartyboostTutorialActivity;
import com.quavorio.jblconnectplus.ui.activities.SettingsActivity;
import com.quavorio.jblconnectplus.ui.activities.TutorialActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen changes the stand-in; the tutorials page through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTutorialsTest {
    @After
    public void tearDown() {
        // Stops the speaker host after each test; every test starts its own through
        // EngineTest.start.
        SpeakerHost.stop();
    }

    @Test
    public void settingsRenameFeedbackToneAndCallsReachTheSpeaker() throws Exception {
        Application app = EngineTest.start("1f56");
        Speaker speaker = DashboardVariantsTest.connect(app);
        // Known starting values are set before the screen opens, so the taps below must turn
        // feedbackTone to 0 and hfp to 1.
        speaker.feedbackTone = 1;
        speaker.hfp = 0;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        TextView name = settings.findViewById(R.id.deviceName);
        assertEquals(speaker.name, name.getText().toString());

        // Tapping the name shows the edit field; IME_ACTION_DONE submits the new name.
        name.performClick();
        EditText edit = settings.findViewById(R.id.speaker_name_edit_text);
        edit.setText("Garden");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waits until both the speaker and the engine's main device carry the new name.
        runUntil(() -> "Garden".equals(speaker.name) && "Garden".equals(DeviceManager.getInstance().getMainDevice().getDeviceName()));

        // Taps the whole row, not the switch, to change feedbackTone; the next test taps the
        // switch itself.
        settings.findViewById(R.id.relative_layout_boom_sound_feedback).performClick();
        runUntil(() -> speaker.feedbackTone == 0);
        // the row shows once the speaker has told whether it answers calls
        View calls = settings.findViewById(R.id.relative_layout_boom_answer_calls);
        runUntil(() -> calls.getVisibility() == View.VISIBLE);
        calls.performClick();
        runUntil(() -> speaker.hfp == 1);
    }

    @Test
    public void tappingTheFeedbackSwitchItselfReachesTheSpeaker() throws Exception {
        Application app = EngineTest.start("1f56");
        Speaker speaker = DashboardVariantsTest.connect(app);
        speaker.feedbackTone = 1;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        CompoundButton feedback = settings.findViewById(R.id.toggle_boom_sound_feedback);
        // Waits until the switch shows the speaker's value 1 as checked, so the click turns it off
        // rather than on.
        runUntil(feedback::isChecked);
        feedback.performClick();
        runUntil(() -> speaker.feedbackTone == 0);
    }

    @Test
    public void settingsShowTheFirmwareVersionOnceTheSpeakerTellsIt() throws Exception {
        Application app = EngineTest.start("1f56");
        DashboardVariantsTest.connect(app);
        // nothing has asked the speaker for its version yet
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        TextView version = settings.findViewById(R.id.text_view_firmware_current);
        // Stays GONE until the speaker's version has arrived.
        assertEquals(View.GONE, version.getVisibility());
        // the engine's version request goes out through the open screen, and the speaker answers
        runUntil(() -> version.getVisibility() == View.VISIBLE);
        // The label is the current_firmware_version string, then " : ", then the version the
        // speaker reported.
        assertEquals(app.getString(R.string.current_firmware_version) + " : 1.2.3.4", version.getText().toString());
    }

    @Test
    public void closedSettingsNoLongerOpenTheProductListWhenBluetoothGoesOff() throws Exception {
        Application app = EngineTest.start("1f56");
        DashboardVariantsTest.connect(app);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup();
        // The screen is fully destroyed first; the check is that a later state change starts
        // nothing from it.
        settings.pause().stop().destroy();
        // Drops any activity the screen started while it was open, so the null check below sees
        // only starts caused by the posted state.
        shadowOf(settings.get()).clearNextStartedActivities();
        ConnectionManager.getInstance().postState(ConnectionState.BLUETOOTH_NOT_ENABLED);
        // Runs the main-looper work the posted state queued before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
    }

    @Test
    public void equalizerShowsTheSpeakersEqAndResetsIt() throws Exception {
        Application app = EngineTest.start("1f56");
        Speaker speaker = SpeakerHost.speakers().get(0);
        // Puts an EQ in simpleEq slot 1 and marks it active before connecting; the wait below
        // holds until the engine's main device has an EQ.
        speaker.simpleEq.set(1, new byte[] {(byte) 0xC1, 3, 1, 2, 2, 0, 3, -1});
        speaker.activeEq = (byte) 0xC1;
        DashboardVariantsTest.connect(app);
        runUntil(() -> DeviceManager.getInstance().getMainDevice().getEQ() != null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.relative_layout_eq).performClick();
        // The EQ screen is built from the intent settings started, so it gets whatever the
        // settings row put on it.
        EQActivity eq = Robolectric.buildActivity(EQActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // bass and treble are private fields read by reflection; they must hold the screen's
        // values for the stored EQ.
        assertEquals(2, (int) ReflectionHelpers.getField(eq, "bass"));
        assertEquals(-1, (int) ReflectionHelpers.getField(eq, "treble"));

        View reset = eq.findViewById(R.id.reset_to_default);
        // Waits until the button has been laid out before clicking it.
        runUntil(() -> reset.getHeight() > 0);
        reset.performClick();
        // After the reset the speaker's active EQ must be 1.
        runUntil(() -> speaker.activeEq == 1);
    }

    @Test
    public void tutorialsPageThrough() throws Exception {
        Application app = EngineTest.start("1f56");
        DashboardVariantsTest.connect(app);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                new Intent(app, TutorialActivity.class)).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_view_Pager);
        // The tutorial has three pages; on the last (index 2) the page indicator is gone and
        // got_it_btn finishes the screen.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(View.GONE, tutorial.findViewById(R.id.layoutIndicator).getVisibility());
        tutorial.findViewById(R.id.got_it_btn).performClick();
        assertTrue(tutorial.isFinishing());

        PartyboostTutorialActivity welcome = Robolectric.buildActivity(PartyboostTutorialActivity.class,
                new Intent(app, PartyboostTutorialActivity.class)).setup().get();
        ViewPager pages = welcome.findViewById(R.id.tutorial_view_Pager);
        // The PartyBoost tutorial is paged to its last page, whatever its count, before got_it_btn
        // is tapped.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        welcome.findViewById(R.id.got_it_btn).performClick();
        assertTrue(welcome.isFinishing());
    }
}
