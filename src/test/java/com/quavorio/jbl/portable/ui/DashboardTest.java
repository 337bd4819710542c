/*
 * Follows a speaker from Home's scan, through ConnectingActivity, to NewDashboardActivity and its
 * cards. Each test starts speakers from a SpeakerHost spec: a product code, then optional a2dp or
 * silent parts. The helpers form a chain. tap() lets MainTabActivity scan for 10 s and starts
 * ConnectingActivity for the first device found. connect() runs that activity for 20 s and returns
 * the intent it routes to. open() checks the intent's target and builds that activity. Assertions
 * read fields of the Speaker object, such as name, feedbackTone, advancedEq and p4, to see what
 * reached the speaker.
 */
package com.quavorio.jbl.portable.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.protocol4.cmd.imp.DeviceFeature;

import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.CanNotConnectActivity;
import com.quavorio.jbl.portable.ui.activities.ConnectingActivity;
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.SpeakerDashboardsTest;
import com.quavorio.jbl.portable.ui.activities.batteryStatus.BatteryStatusInfoActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.OneTouchViewModel;
import com.quavorio.jbl.portable.ui.activities.ota.OtaScreensTest;
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard;
import com.quavorio.jbl.portable.ui.fragments.eq.fragment.EQ2Fragment;
import com.quavorio.jbl.portable.ui.fragments.productInformation.FactoryResetActivity;
import com.quavorio.sdk.message.EQCategory;
import com.quavorio.sdk.protocol4.cmd.imp.DeviceFeature;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.time.Duration;

/** A speaker tapped on Home goes through ConnectingActivity to its dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @BeforeClass
    public static void cloud() throws Exception {
        VendorCloud.start();
    }

    @Before
    public void freshSdk() {
        // Runs OtaScreensTest's freshSdk on a throwaway instance, so each test here starts from
        // the state that method sets up.
        new OtaScreensTest().freshSdk();
    }

    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    @Test
    public void tappedSpeakerConnectsAndOpensItsDashboard() {
        SpeakerHost.start("204f:a2dp");
        assertEquals(NewDashboardActivity.class.getName(), connect(tap()).getComponent().getClassName());
    }

    @Test
    public void connectingRoutesOnceThoughLaterRepliesRepeatTheEvent() {
        SpeakerHost.start("2107:a2dp");
        assertEquals(NewDashboardActivity.class.getName(), connect(tap()).getComponent().getClassName());
        // Drains every intent started after the first dashboard; none may target
        // NewDashboardActivity again.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(new android.content.ComponentName(RuntimeEnvironment.getApplication(), NewDashboardActivity.class), next.getComponent());
        }
    }

    @Test
    public void dashboardShowsTheSpeakersNameAndBattery() {
        Speaker speaker = SpeakerHost.start("204f:a2dp").get(0);
        // Set before the dashboard opens; 55 must then be shown as "55%".
        speaker.battery = 55;
        NewDashboardActivity dashboard = dashboard();
        // The expected title is the first 16 characters of "QVR Classic Speaker", the name the
        // rename test reads from this speaker.
        assertEquals("QVR Classic Spea", text(dashboard, R.id.device_name_title));
        assertEquals("55%", text(dashboard, R.id.batteryStatus));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.product_setting_card).getVisibility());
    }

    @Test
    public void cardsAndRowsOfFeaturesTheProductLacksStayHidden() {
        SpeakerHost.start("204f:a2dp");
        NewDashboardActivity dashboard = dashboard();
        // Product 204f is expected to hide each of these cards.
        for (int card : new int[] {R.id.card_bassboost, R.id.boombox_lightcard, R.id.card_radio_presets, R.id.power_saving_card,
                R.id.color_mode_card, R.id.card_display_controller, R.id.eqCard, R.id.card_feedback_tone, R.id.serial_number_card}) {
            assertEquals(View.GONE, dashboard.findViewById(card).getVisibility());
        }
        View info = openCard(dashboard, R.id.product_setting_card);
        for (int row : new int[] {R.id.dabVersion, R.id.sqBroadcastContainer, R.id.airTouchContainer, R.id.playBackTime}) {
            // isShown is false when the row or any of its parents is not visible.
            assertFalse(info.findViewById(row).isShown());
        }
    }

    @Test
    public void speakerThatDoesNotAnswerEndsOnCanNotConnect() {
        // With the silent part in the spec, the test expects no answer from the speaker.
        SpeakerHost.start("204f:a2dp:silent");
        Intent intent = tap();
        open(ConnectingActivity.class, intent);
        // 35 s of looper time, more than the 20 s that connect() allows, before
        // CanNotConnectActivity is expected.
        idleFor(35000);
        CanNotConnectActivity page = open(CanNotConnectActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(page.getString(R.string.products_guide_tips_two_new), text(page, R.id.text_view_tips_four));
    }

    @Test
    public void newRadioNearbyIsAuthorisedWhenItsUserPressesPlay() {
        Speaker speaker = SpeakerHost.start("214c").get(0);
        Robolectric.buildActivity(MainTabActivity.class).setup();
        idleFor(10000);
        // Without a2dp in the spec, the scan on Home is expected to raise a dialog for the new
        // radio.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_connect).performClick();
        idleFor(3000);
        // After tv_connect and 3 s the dialog's status asks the user to press play.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.play_to_authorize), ((TextView) dialog.findViewById(R.id.tv_status)).getText().toString());
        speaker.pressPlay();
        idleFor(1000);
        // With one speaker, the first device in the scan list is that radio.
        assertEquals(true, DeviceMgr.INSTANCE.getScanManager().getDeviceList().iterator().next().isAuthVerified());
    }

    @Test
    public void laterOnANewRadioAsksWhetherToExitTheSetUp() {
        SpeakerHost.start("214c");
        Robolectric.buildActivity(MainTabActivity.class).setup();
        idleFor(10000);
        // Choosing later on the radio's dialog should bring up a new latest dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_later).performClick();
        idleFor(500);
        java.util.ArrayList<View> question = new java.util.ArrayList<>();
        // Collects the views of that dialog whose text is exit_set_up_title; get(0) throws if
        // there are none.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(question,
                RuntimeEnvironment.getApplication().getString(R.string.exit_set_up_title), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(question.get(0).isShown());
    }

    @Test
    public void renameRefusesAnEmptyNameAndRenamesTheSpeaker() {
        Speaker speaker = SpeakerHost.start("204f:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        click(openCard(dashboard, R.id.product_setting_card), R.id.renameProduct);
        View rename = top(dashboard);
        ((TextView) rename.findViewById(R.id.deviceName)).setText("");
        // An empty name must leave the speaker's name unchanged.
        click(rename, R.id.save);
        assertEquals("QVR Classic Speaker", speaker.name);
        ((TextView) rename.findViewById(R.id.deviceName)).setText("Kitchen");
        click(rename, R.id.save);
        // The new name reaches the speaker on save, before the confirm dialog is answered.
        assertEquals("Kitchen", speaker.name);
        Fragment confirm = dashboard.getSupportFragmentManager().findFragmentByTag("popDialogFragment");
        // Only after button1 on popDialogFragment is the dashboard title expected to change.
        click(confirm.requireView(), R.id.button1);
        assertEquals("Kitchen", text(dashboard, R.id.device_name_title));
    }

    @Test
    public void renameOpensWithTheNewNameAfterProductInformationResumes() {
        SpeakerHost.start("204f:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        click(openCard(dashboard, R.id.product_setting_card), R.id.renameProduct);
        View rename = top(dashboard);
        ((TextView) rename.findViewById(R.id.deviceName)).setText("Kitchen");
        click(rename, R.id.save);
        Fragment confirm = dashboard.getSupportFragmentManager().findFragmentByTag("popDialogFragment");
        click(confirm.requireView(), R.id.button1);
        Fragment info = dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
        // Called directly to act as the resume that follows a return from another screen.
        info.onResume(); // as when the dashboard comes back from another screen
        // The rename page must then open with the name saved before.
        click(info.requireView(), R.id.renameProduct);
        assertEquals("Kitchen", ((TextView) top(dashboard).findViewById(R.id.deviceName)).getText().toString());
    }

    @Test
    public void productInformationSwitchesTheFeedbackTone() {
        Speaker speaker = SpeakerHost.start("204f:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        View info = openCard(dashboard, R.id.product_setting_card);
        click(info, R.id.feedbackSwitch);
        // The first click turns the tone off (0) and the second turns it back on (1).
        assertEquals(0, speaker.feedbackTone);
        click(info, R.id.feedbackSwitch);
        assertEquals(1, speaker.feedbackTone);
        assertEquals(View.GONE, info.findViewById(R.id.factoryResetContainer).getVisibility()); // no factory reset here
    }

    @Test
    public void productInformationShowsHalfAnHourOfPowerOnAsHalfAnHour() {
        SpeakerHost.start("204f:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        View info = openCard(dashboard, R.id.product_setting_card);
        Fragment page = dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
        // The ViewModel comes from the fragment's own ViewModelStore, so this is the instance the
        // page observes.
        new ViewModelProvider(page.getViewModelStore(), BaseViewModelFactory.getInstance()).get(OneTouchViewModel.class)
                .getTotalPowerOnDurationLiveData().setValue("30"); // minutes, as the speaker reports them
        // 30 minutes / 60 = 0.5 hours, shown with two decimals as "0.50 Hours".
        assertEquals("0.50 Hours", ((TextView) info.findViewById(R.id.powerOnTime)).getText().toString());
    }

    @Test
    public void factoryResetOpensWithTheSpeakersInstructions() {
        Speaker speaker = SpeakerHost.start("214c:a2dp").get(0);
        // Product 214c is connected through SpeakerDashboardsTest's connect helper rather than
        // this class's chain.
        View info = openCard(SpeakerDashboardsTest.connect(speaker, NewDashboardActivity.class), R.id.product_setting_card);
        assertEquals(View.VISIBLE, info.findViewById(R.id.factoryResetContainer).getVisibility());
        click(info, R.id.factoryResetContainer);
        FactoryResetActivity page = open(FactoryResetActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The FactoryResetActivity page must show factory_reset_desc_tuner_3 under learMore.
        assertEquals(page.getString(R.string.factory_reset_desc_tuner_3), text(page, R.id.learMore));
    }

    @Test
    public void sqRowShowsAfterSevenTapsOnAnSqSpeakerAndSwitchesSqOn() {
        Speaker speaker = SpeakerHost.start("2132:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        View info = openCard(dashboard, R.id.product_setting_card);
        assertEquals(View.GONE, info.findViewById(R.id.sqBroadcastContainer).getVisibility());
        // Seven taps in a row with no looper time between them reveal the hidden row on product
        // 2132.
        for (int i = 0; i < 7; i++) info.findViewById(R.id.tv_product_info).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.sqBroadcastContainer).getVisibility());
        click(info, R.id.sqBroadcastContainer);
        // Confirms on the page that the SQ row opened.
        click(top(dashboard), R.id.text_confirm_broadcast);
        // p4 holds the last value the speaker received for each feature; AuraCastSQ must be {1}.
        assertArrayEquals(new byte[] {1}, speaker.p4.get(DeviceFeature.AuraCastSQ));
    }

    @Test
    public void screenDisplayCardShowsAndSetsTheSpeakersBrightness() {
        Speaker speaker = SpeakerHost.start("214c:a2dp").get(0);
        SeekBar level = SpeakerDashboardsTest.connect(speaker, NewDashboardActivity.class).findViewById(R.id.hm_display_sb);
        assertEquals(1, level.getProgress()); // the speaker's middle level
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at x = 0, then move and up at the bar's full width, drags the thumb from one
            // end to the other.
            level.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : level.getWidth(), 0, 0));
        }
        idleFor(1000);
        // The new level reaches the speaker within a second of looper time.
        assertEquals(0x64, speaker.display); // high
    }

    @Test
    public void doubleTapOnProductInformationShowsTheUsageSummary() {
        SpeakerHost.start("2107:a2dp");
        View info = openCard(dashboard(), R.id.product_setting_card);
        // The first tap gets no idle time and the second runs through click(), so the two come as
        // a double tap.
        info.findViewById(R.id.tv_product_info).performClick();
        click(info, R.id.tv_product_info);
        assertEquals(View.VISIBLE, info.findViewById(R.id.group_prod_info).getVisibility());
        assertTrue(info.findViewById(R.id.playBackTime).isShown());
        // Product 2107 is expected to report 60 hours of playback.
        assertEquals("60 Hours", ((TextView) info.findViewById(R.id.playBackTime)).getText().toString());
    }

    @Test
    public void bassBoostSwitchReachesTheSpeaker() {
        Speaker speaker = SpeakerHost.start("2107:a2dp").get(0);
        // The card is found in the dashboard, then the switch inside it.
        click(dashboard().findViewById(R.id.card_bassboost), R.id.switch_bass_boost);
        assertArrayEquals(new byte[] {(byte) 0x81}, speaker.p4.get(DeviceFeature.BassBoostStatus)); // on, normal boost
    }

    @Test
    public void playtimeBoostStaysOnUntilSwitchedOff() throws InterruptedException {
        Speaker speaker = SpeakerHost.start("204f:a2dp").get(0);
        HmNormalCard card = dashboard().findViewById(R.id.playTimeBoostCard);
        click(card, R.id.powerSwitch);
        // The first tap must set advancedEq[0] to RESERVED_1's type and leave the switch checked.
        assertEquals(EQCategory.RESERVED_1.getType(), speaker.advancedEq[0]);
        assertTrue(card.getSwitchChecked());
        Thread.sleep(1600); // the dashboard takes one tap in 1.5 s of the wall clock
        click(card, R.id.powerSwitch);
        assertNotEquals(EQCategory.RESERVED_1.getType(), speaker.advancedEq[0]);
    }

    @Test
    public void cardContentWrapsToTheLinesItIsGiven() {
        HmNormalCard card = new HmNormalCard(RuntimeEnvironment.getApplication());
        card.setContentLineSize(3);
        // setContentLineSize(3) must cap the content text at 3 lines.
        assertEquals(3, ((TextView) card.findViewById(R.id.card_content)).getMaxLines());
    }

    @Test
    public void batteryCardOpensTheBatteryStatusPage() {
        SpeakerHost.start("2107:a2dp");
        NewDashboardActivity dashboard = dashboard();
        // Clicked from the decor view, so the card is found anywhere in the window.
        click(dashboard.getWindow().getDecorView(), R.id.batteryStatusCard);
        BatteryStatusInfoActivity page = open(BatteryStatusInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The battery page for product 2107 shows replaceGuide.
        assertEquals(View.VISIBLE, page.findViewById(R.id.replaceGuide).getVisibility());
    }

    @Test
    public void presetAndCustomEqReachTheSpeaker() {
        Speaker speaker = SpeakerHost.start("204f:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        RecyclerView presets = dashboard.findViewById(R.id.eq_recycler_view);
        // Preset row 1 is Relaxing; picking it must set advancedEq[0] to 7.
        assertEquals("Relaxing", ((TextView) item(presets, 1).findViewById(R.id.tv_eq_name)).getText().toString());
        click(item(presets, 1), R.id.eq2ParentLayout);
        assertEquals(7, speaker.advancedEq[0]);
        click(item(presets, 5), R.id.eq2ParentLayout);
        // Row 5 sends 0xC1 as the first byte and opens EQ2Fragment in the container.
        assertEquals((byte) 0xC1, speaker.advancedEq[0]);
        assertEquals(EQ2Fragment.class, dashboard.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        View bands = top(dashboard).findViewById(R.id.eq);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and up at x = 1 on the band view is the edit the test makes.
            bands.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 0, 0));
        }
        idleFor(1000);
        // getFloat(8) reads bytes 8 to 11 big-endian as a float, which must be 6.
        assertEquals(6f, ByteBuffer.wrap(speaker.advancedEq).getFloat(8), 0f);
    }

    @Test
    public void sevenBandPresetAndCustomEqReachTheSpeaker() {
        Speaker speaker = SpeakerHost.start("2107:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        RecyclerView presets = dashboard.findViewById(R.id.eq_recycler_view);
        click(item(presets, 1), R.id.eq2ParentLayout);
        // The same row 1 on a 7-band product puts its first band at byte offset 24.
        assertEquals(2f, ByteBuffer.wrap(speaker.advancedEq).getFloat(24), 0f); // Relaxing's first of 7 bands
        click(item(presets, 5), R.id.eq2ParentLayout);
        View bands = top(dashboard).findViewById(R.id.eq);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bands.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 0, 0));
        }
        idleFor(1000);
        assertEquals((byte) 0xC1, speaker.advancedEq[0]);
        // After the band edit on the 7-band product, the first byte is 0xC1 and the float at
        // offset 24 is 6.
        assertEquals(6f, ByteBuffer.wrap(speaker.advancedEq).getFloat(24), 0f);
    }

    @Test
    public void eqPresetsPageListsThePresetsAndPicksOne() {
        Speaker speaker = SpeakerHost.start("2107:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        assertTrue(((RecyclerView) dashboard.findViewById(R.id.eq_recycler_view)).getChildCount() > 1); // the row shows several
        click(dashboard.getWindow().getDecorView(), R.id.eq_presets);
        // Picks row 1 on the presets page that eq_presets opens.
        click(item(top(dashboard).findViewById(R.id.recyclerView), 1), R.id.constraintLayout);
        assertEquals(2f, ByteBuffer.wrap(speaker.advancedEq).getFloat(24), 0f); // Relaxing's first of 7 bands
    }

    private static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled and given 100 ms first.
        list.scrollToPosition(position);
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a dashboard card and returns the view of the page it puts in the container. */
    private static View openCard(NewDashboardActivity dashboard, int card) {
        click(dashboard.getWindow().getDecorView(), card);
        return top(dashboard);
    }

    private static View top(NewDashboardActivity dashboard) {
        // The page shown in the container; requireView throws if that fragment has no view.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
    }

    /** Clicks the view and lets what it started run; activities started before are dropped. */
    private static void click(View root, int id) {
        // The empty loop drains the started-activity queue, so a later getNextStartedActivity sees
        // only what this click started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        root.findViewById(id).performClick();
        // Each click gets 1 s of looper time for its effects.
        idleFor(1000);
    }

    /** Connects the tapped speaker and opens the dashboard that ConnectingActivity routes to. */
    private static NewDashboardActivity dashboard() {
        return open(NewDashboardActivity.class, connect(tap()));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets Home's scan find the speaker and returns the intent Home sends for it. */
    private static Intent tap() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        idleFor(10000);
        HmDevice device = DeviceMgr.INSTANCE.getScanManager().getDeviceList().iterator().next();
        // Starts connecting the way Home does, with a new intent and the found device, then
        // returns the intent that was started.
        ConnectingActivity.startConnectingActivity(RuntimeEnvironment.getApplication(),
                new Intent(RuntimeEnvironment.getApplication(), ConnectingActivity.class), device);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs ConnectingActivity with the intent and returns the intent of the screen it routes to. */
    private static Intent connect(Intent intent) {
        open(ConnectingActivity.class, intent);
        // 20 s of looper time for the connection to finish and route onward.
        idleFor(20000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // Checks the route before building, since buildActivity would create the given type
        // whatever the intent names.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // 2 s for the new screen to load its data.
        idleFor(2000);
        return activity;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
