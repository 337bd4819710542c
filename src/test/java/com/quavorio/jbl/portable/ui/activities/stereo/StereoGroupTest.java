/*
 * Drives stereo-group features through the app's screens under Robolectric, against two or three
 * speakers from SpeakerHost. formGroup and stereoPage reach a group or a stereo page from the
 * dashboard that SpeakerDashboardsTest.connect returns. Each next screen is built from the intents
 * the application recorded as started. Because the speakers' link runs in real time, waits mix
 * idleFor with LockSupport.parkNanos, as until and advertise do. Checks read the speakers' own
 * fields (stereoPartner, channel, groupId, groupName), so they show what the screens sent really
 * reached the speakers.
 */
package com.quavorio.jbl.portable.ui.activities.stereo;

import static com.quavorio.jbl.portable.ui.activities.SpeakerDashboardsTest.connect;
import static com.quavorio.jbl.portable.ui.activities.SpeakerDashboardsTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.AirTouchStereoActivity;
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.NonLLStereoActivity;
import com.quavorio.jbl.portable.ui.activities.StereoPartyboostActivity;
import com.quavorio.jbl.portable.ui.fragments.StereoCancellableDialogFragment;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.utils.AudioChannel;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** A long-lasting stereo group of two stand-in speakers: created, renamed, its channels swapped, its speakers listed and ungrouped through the screens. */
@RunWith(RobolectricTestRunner.class)
public class StereoGroupTest {

    @BeforeClass
    public static void cloud() throws Exception {
        // Runs once, before any test starts its speakers.
        VendorCloud.start();
    }

    @After
    public void tearDown() {
        // Besides stopping the speakers, DeviceMgr's static "initialized" flag is set to false
        // through reflection, so every test begins with DeviceMgr uninitialized.
        SpeakerHost.stop();
        ((AtomicBoolean) ReflectionHelpers.getStaticField(DeviceMgr.class, "initialized")).set(false);
    }

    /** Creates the pair through StereoPartyboostActivity; returns the intent that opens the group dashboard. */
    private static Intent formGroup(List<Speaker> speakers) {
        // Connecting the first speaker gives the dashboard whose mainDevice supplies the address
        // the stereo page needs.
        NewDashboardActivity dashboard = connect(speakers.get(0), NewDashboardActivity.class);
        // the stereo entry of Home: ConnectingActivity with KEY_IS_START_LLS starts this page
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StereoPartyboostActivity.class)
                .putExtra("KEY_DEVICE_HOLDER", dashboard.mainDevice.getConnectAddress());
        StereoPartyboostActivity create = Robolectric.buildActivity(StereoPartyboostActivity.class, intent).setup().get();
        // Idles 3000 ms before the first click, so the page has time to settle.
        idleFor(3000);
        create.findViewById(R.id.btn_stereo_next).performClick();
        assertFalse(create.findViewById(R.id.left_l).isShown()); // one set-up step at a time
        // Each click reveals the next set-up step; left_l is picked before naming, and the checks
        // below expect speaker 0 on channel 1 and its partner on channel 2.
        create.findViewById(R.id.btn_next_to_stereo_select).performClick();
        create.findViewById(R.id.left_l).performClick();
        create.findViewById(R.id.btn_next_to_name_stereo).performClick();
        Intent next = null;
        // At most 150 rounds of 200 ms idle and 50 ms real time, ending as soon as the page
        // finishes; about 7.5 s of real time in the worst case.
        for (int i = 0; i < 150 && !create.isFinishing(); i++) { // the second speaker's link runs in real time
            idleFor(200);
            LockSupport.parkNanos(50_000_000L);
        }
        // Drains every intent the application started; the last one naming
        // StereoGroupDashboardActivity is kept, and the queue is left empty for later lookups.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(StereoGroupDashboardActivity.class.getName())) next = started;
        }
        assertNotNull(next);
        // The pairing reached both speakers: each is the other's partner, they hold channels 1 and
        // 2, and they share one non-null groupId.
        assertSame(speakers.get(1), speakers.get(0).stereoPartner);
        assertEquals(1, speakers.get(0).channel);
        assertEquals(2, speakers.get(1).channel);
        assertNotNull(speakers.get(0).groupId);
        assertEquals(speakers.get(0).groupId, speakers.get(1).groupId);
        return next;
    }

    @Test
    public void twoSpeakersFormAGroupThatIsRenamedAndUngrouped() {
        List<Speaker> speakers = SpeakerHost.start("2107:a2dp,2107");
        Intent next = formGroup(speakers);
        StereoGroupDashboardActivity group = Robolectric.buildActivity(StereoGroupDashboardActivity.class, next).setup().get();
        idleFor(2000);
        // getBottom is 0 until layout, so the first half of the check also proves the banner was
        // laid out.
        int bannerBottom = group.findViewById(R.id.banner).getBottom();
        assertTrue(bannerBottom > 0 && bannerBottom <= group.findViewById(R.id.cards_container).getTop()); // the cards lie below the banner
        group.findViewById(R.id.rename_txt).performClick();
        idleFor(500);
        // The rename dialog is found under the tag "StereoGroupDashboardActivity", not under its
        // own class name.
        HmRenameStereoGroupDialog rename = (HmRenameStereoGroupDialog) group.getSupportFragmentManager().findFragmentByTag("StereoGroupDashboardActivity");
        ((EditText) rename.getView().findViewById(R.id.stereoNameEdit)).setText("Garden");
        rename.getView().findViewById(R.id.button).performClick();
        idleFor(2000);
        // One rename reaches both speakers of the group.
        assertEquals("Garden", speakers.get(0).groupName);
        assertEquals("Garden", speakers.get(1).groupName);

        group.findViewById(R.id.ungroup_stereo).performClick();
        idleFor(4000);
        // Ungrouping clears every speaker: no partner, no groupId, channel 0.
        for (Speaker s : speakers) {
            assertNull(s.stereoPartner);
            assertNull(s.groupId);
            assertEquals(0, s.channel);
        }
    }

    @Test
    public void channelAssignmentSwapsTheChannelsOfBothSpeakers() {
        List<Speaker> speakers = SpeakerHost.start("2107:a2dp,2107");
        StereoGroupDashboardActivity group = Robolectric.buildActivity(StereoGroupDashboardActivity.class, formGroup(speakers)).setup().get();
        // Gives the scan the group's fresh advertisement before the channel dialog opens.
        advertise();
        group.findViewById(R.id.channel_assignment_txt).performClick();
        idleFor(500);
        // The dialog is read from the private field mChannelAssignmentDialog rather than by tag.
        HmChannelAssignmentDialog dialog = ReflectionHelpers.getField(group, "mChannelAssignmentDialog");
        // The first tap moves speaker 0 to channel 2 and speaker 1 to 3 − 2 = 1; the second moves
        // them back to 1 and 2; each time the main device's channel follows
        // AudioChannel.getChannel(side).
        for (int side = 2; side >= 1; side--) { // swapped, then back
            dialog.getView().findViewById(R.id.img_shuffle).performClick();
            idleFor(2000);
            assertEquals(side, speakers.get(0).channel);
            assertEquals(3 - side, speakers.get(1).channel);
            assertEquals(AudioChannel.getChannel(side), group.mainDevice.getChannel());
        }
    }

    @Test
    public void afterBackHomeListsTheGroupAsOne() {
        // A third speaker outside the group shows that Home lists the pair as one entry next to
        // it.
        List<Speaker> speakers = SpeakerHost.start("2107:a2dp,2107,204f:a2dp");
        StereoGroupDashboardActivity group = Robolectric.buildActivity(StereoGroupDashboardActivity.class, formGroup(speakers)).setup().get();
        // Back from the group dashboard starts Home, MainTabActivity, which is then built from
        // that intent.
        group.getOnBackPressedDispatcher().onBackPressed();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class, back).setup().get();
        idleFor(6000);
        advertise(); // past Home's first five seconds: the scan's news brings the list
        RecyclerView list = home.findViewById(R.id.recycler_view_product);
        assertEquals(2, list.getAdapter().getItemCount()); // the pair and the 204f
        // Position 0 is the pair: a second product image and the group's name mark it as two
        // speakers.
        View pair = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(pair.findViewById(R.id.iv_product_2).isShown());
        assertEquals("P4 Speaker Stereo", ((TextView) pair.findViewById(R.id.tv_product_name)).getText().toString());
    }

    /** The scan reads an unchanged advertisement again only after two seconds of real time. */
    private static void advertise() {
        // 2.5 s of real time clears the two seconds with margin; the idle that follows lets the
        // app handle what the scan read.
        LockSupport.parkNanos(2_500_000_000L);
        idleFor(1000);
    }

    @Test
    public void speakersInTheGroupShowEachSpeakersSerialAndFirmware() {
        List<Speaker> speakers = SpeakerHost.start("2107:a2dp,2107");
        speakers.get(1).firmware = new int[] {1, 2, 3, 9};
        StereoGroupDashboardActivity group = Robolectric.buildActivity(StereoGroupDashboardActivity.class, formGroup(speakers)).setup().get();
        idleFor(2000);
        group.findViewById(R.id.speaker_in_the_group_txt).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StereoSpeakersInGroupActivity list = Robolectric.buildActivity(StereoSpeakersInGroupActivity.class, next).setup().get();
        TextView serial = list.findViewById(R.id.serial_number_txt);
        TextView firmware = list.findViewById(R.id.product_firmware_txt);
        assertEquals(speakers.get(0).serial, serial.getText().toString()); // the left speaker first
        assertTrue(firmware.getText().toString().endsWith("v1.2.3.4"));
        // img_spkr_2 refills the same two text views with the second speaker's details.
        list.findViewById(R.id.img_spkr_2).performClick();
        assertEquals(speakers.get(1).serial, serial.getText().toString());
        assertTrue(firmware.getText().toString().endsWith("v1.2.3.9"));
    }

    @Test
    public void duoHalvesPairThroughTheStereoCard() {
        List<Speaker> speakers = SpeakerHost.start("2181:a2dp,215c");
        stereoPage(speakers.get(0), AirTouchStereoActivity.class).findViewById(R.id.btn_stereo_next).performClick(); // its other half: created at once
        // If the pairing never happens, until gives up silently and assertSame fails.
        until(() -> speakers.get(0).stereoPartner != null);
        assertSame(speakers.get(1), speakers.get(0).stereoPartner);
    }

    @Test
    public void aDuoQuitTellsTheDashboardThePartnersNameAndSide() {
        List<Speaker> speakers = SpeakerHost.start("2181:a2dp,215c");
        AirTouchStereoActivity create = stereoPage(speakers.get(0), AirTouchStereoActivity.class);
        create.findViewById(R.id.btn_stereo_next).performClick();
        // Only after the first page finishes is it reopened with RESUME_STEREO set, as it would be
        // for an existing pair.
        until(create::isFinishing); // paired: the group's dashboard opens
        advertise();
        Intent resume = new Intent(RuntimeEnvironment.getApplication(), AirTouchStereoActivity.class)
                .putExtra("KEY_DEVICE_HOLDER", create.mainDevice.getConnectAddress()).putExtra("RESUME_STEREO", true);
        AirTouchStereoActivity page = Robolectric.buildActivity(AirTouchStereoActivity.class, resume).setup().get();
        idleFor(1000);
        TextView quit = page.findViewById(R.id.tv_stereo_ungroup);
        Spanned link = (Spanned) quit.getText();
        // The quit link is a ClickableSpan inside tv_stereo_ungroup's text, so the first span is
        // clicked by calling it directly.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(quit);
        until(page::isFinishing);
        // The page returns the partner's name under "secDevName" and its side under
        // "secChannelName".
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(speakers.get(1).name, result.getStringExtra("secDevName"));
        assertEquals("left channel", result.getStringExtra("secChannelName")); // 2181 is the right half
    }

    @Test
    public void aFailMessageClosedByBackAfterRotationLeavesNoDialogBehind() {
        // A bare FragmentActivity hosts the dialog; no speaker is involved in this test.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        new StereoCancellableDialogFragment().show(host.get().getSupportFragmentManager(), "StereoFailDialog");
        idleFor(500);
        host.recreate(); // the restored dialog has no listener
        ((DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("StereoFailDialog")).requireDialog().cancel();
        idleFor(500);
        // The cancel removes the restored fragment even though the restored dialog has no
        // listener.
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("StereoFailDialog"));
    }

    @Test
    public void classicTwinsBecomeALeftRightPair() {
        // Two speakers of the same code; the first is the one connected to the dashboard.
        List<Speaker> speakers = SpeakerHost.start("204f:a2dp,204f");
        NonLLStereoActivity create = stereoPage(speakers.get(0), NonLLStereoActivity.class);
        // The right-hand speaker's name is shown, and the power-on hint is hidden, before Next is
        // pressed.
        assertEquals(View.VISIBLE, create.findViewById(R.id.tv_right_device_name).getVisibility());
        assertFalse(create.findViewById(R.id.tv_power_on_desc).isShown());
        create.findViewById(R.id.btn_stereo_next).performClick();
        // The wait watches the second speaker's side of the link; the checks then confirm that
        // both sides and both channels agree.
        until(() -> speakers.get(1).stereoPartner != null);
        assertSame(speakers.get(0), speakers.get(1).stereoPartner);
        assertEquals(1, speakers.get(0).channel);
        assertEquals(2, speakers.get(1).channel);
        advertise(); // the scan's news keeps the pair on the page
        // Once paired, the page offers ungroup in place of Next.
        assertTrue(create.findViewById(R.id.tv_stereo_ungroup).isShown());
        assertFalse(create.findViewById(R.id.btn_stereo_next).isShown());
    }

    /** The main speaker's dashboard, its stereo card tapped: the stereo page that it opens. */
    private static <T extends android.app.Activity> T stereoPage(Speaker main, Class<T> page) {
        // Tapping the main dashboard's stereo card starts the stereo page that fits that speaker.
        connect(main, NewDashboardActivity.class).findViewById(R.id.pb_stereo_card_new).performClick();
        idleFor(1000);
        // Skips any other started intents and builds the first one that names the wanted page; if
        // none does, an AssertionError names the page.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (!next.getComponent().getClassName().equals(page.getName())) continue;
            T screen = Robolectric.buildActivity(page, next).setup().get();
            idleFor(3000);
            return screen;
        }
        throw new AssertionError(page.getSimpleName() + " was not started");
    }

    private static void until(java.util.function.BooleanSupplier done) {
        // until returns silently after 150 rounds, so the caller's own assertions catch a wait
        // that never ended.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) { // the second speaker's link runs in real time
            idleFor(200);
            LockSupport.parkNanos(50_000_000L);
        }
    }
}
