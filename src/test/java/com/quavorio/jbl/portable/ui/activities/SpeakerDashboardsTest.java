/*
 * Connects speakers from SpeakerHost through ConnectingActivity and checks the connect-plus, TWS,
 * new and party dashboards. The tests cover cards that change speaker fields, dialogs, the update
 * card, the colour wheel, Bluetooth turning off, the audio link ending and a scroll touch. connect
 * and idleFor are public and static, and OneTouchScreensTest and PartyModeTest reuse them. connect
 * listens to the scan, builds ConnectingActivity with the found address, and polls started intents
 * until the requested screen appears. The speaker link's threads run in real time while the main
 * looper's clock only moves when idled, so several tests alternate idleFor with parkNanos in
 * bounded loops.
 */
package com.quavorio.jbl.portable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;


import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.connect.plus.ConnectPlusDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.tws.TwsDashboardActivity;
import com.quavorio.jbl.portable.ui.customviews.ClickableScrollView;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.scan.ScanManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/** The TWS and connect-plus dashboards that ConnectingActivity opens, on stand-in speakers. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerDashboardsTest {

    @BeforeClass
    public static void cloud() throws Exception {
        VendorCloud.start();
    }

    @After
    public void tearDown() {
        SpeakerHost.stop();
        // the next test's application starts the SDK afresh, with no devices listed
        ((AtomicBoolean) ReflectionHelpers.getStaticField(DeviceMgr.class, "initialized")).set(false);
    }

    @Test
    public void connectPlusCardsReachTheSpeaker() {
        Speaker speaker = SpeakerHost.start("1f27:a2dp").get(0);
        ConnectPlusDashboardActivity dashboard = connect(speaker, ConnectPlusDashboardActivity.class);
        dashboard.findViewById(R.id.voice_layout).performClick();
        idleFor(1000);
        // The voice card must set mfb to 1, the outdoor card must set eqMode to 1, and the
        // feedback-tone icon must turn the tone to 0.
        assertEquals(1, speaker.mfb);
        dashboard.findViewById(R.id.outdoor_layout).performClick();
        idleFor(1000);
        assertEquals(1, speaker.eqMode);
        dashboard.findViewById(R.id.card_feedback_tone).findViewById(R.id.simple_card_icon).performClick();
        idleFor(1000);
        assertEquals(0, speaker.feedbackTone);
    }

    @Test
    public void learnMoreOpensTheVoiceAssistantTip() {
        ConnectPlusDashboardActivity dashboard = connect(SpeakerHost.start("1f27:a2dp").get(0), ConnectPlusDashboardActivity.class);
        dashboard.findViewById(R.id.learn_more).performClick();
        idleFor(1000);
        // Found by the tag it was shown with. Its button must read "got it" and must dismiss the
        // tip.
        DialogFragment tip = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("showLearnMoreDialog");
        TextView gotIt = tip.requireDialog().findViewById(R.id.button1);
        assertEquals(dashboard.getString(R.string.got_it), gotIt.getText().toString());
        gotIt.performClick();
        idleFor(1000);
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("showLearnMoreDialog"));
    }

    @Test
    public void connectPlusUpdateCardOffersTheCloudsReleaseAndLightThemesHaveTheirNames() {
        ConnectPlusDashboardActivity dashboard = connect(SpeakerHost.start("1f56:a2dp:fw=1.2.2.9").get(0), ConnectPlusDashboardActivity.class);
        View update = dashboard.findViewById(R.id.ota_card_new);
        // Up to 50 rounds, each of 100 ms looper time plus 100 ms real sleep, about 5 s of real
        // time, stopping once the card shows.
        for (int i = 0; i < 50 && update.getVisibility() != View.VISIBLE; i++) { // the firmware file downloads in real time
            idleFor(100);
            java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
        }
        assertEquals("Software update available", ((TextView) update.findViewById(R.id.simple_card_title)).getText().toString());
        RecyclerView themes = dashboard.findViewById(R.id.recycler_view);
        // getChildAt counts laid-out child views, so this is the second row on screen, not
        // necessarily adapter position 1.
        assertEquals("Campfire", ((TextView) themes.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the wheel picks from its drawn pixels
    public void connectPlusColourWheelDrawsInASquareAndItsColourReachesTheSpeaker() {
        Speaker speaker = SpeakerHost.start("1f56:a2dp").get(0);
        ConnectPlusDashboardActivity dashboard = connect(speaker, ConnectPlusDashboardActivity.class);
        dashboard.findViewById(R.id.color_wheel).performClick();
        idleFor(1000);
        // The dialog window's decor view holds the laid-out wheel.
        View window = ((DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("PICK_COLOR_TAG")).requireDialog().getWindow().getDecorView();
        // drawn as the screen draws it: the wheel reads its colours from its own drawing cache
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        View wheel = window.findViewById(R.id.color_picker);
        assertEquals(wheel.getWidth(), wheel.getHeight()); // the wheel's radius comes from the width, its centre from both
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and then an up at the wheel's centre, with time 0 and meta state 0. The
            // resulting colour must reach the speaker's pattern "01".
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, wheel.getWidth() / 2f, wheel.getHeight() / 2f, 0));
        }
        idleFor(1000);
        assertEquals("4b6b96", speaker.patterns.get("01")); // the wheel's art is one colour
    }

    @Test
    public void twsSpeakerOverSppOpensItsDashboardAndItsButtonCardReachesIt() {
        Speaker speaker = SpeakerHost.start("0023:a2dp").get(0);
        TwsDashboardActivity dashboard = connect(speaker, TwsDashboardActivity.class);
        assertEquals(View.GONE, dashboard.findViewById(R.id.pulse2_enter).getVisibility()); // no Pulse2 light show
        dashboard.findViewById(R.id.voice_layout).performClick();
        // Polls for up to about 5 s of real time until the speaker reports mfb 1.
        for (int i = 0; i < 50 && speaker.mfb != 1; i++) { // the speaker reads the serial link in real time
            idleFor(100);
            java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
        }
        assertEquals(1, speaker.mfb);
    }

    @Test
    public void twsDashboardKeepsAReportedUpdateWhenTheUserComesBack() {
        TwsDashboardActivity dashboard = connect(SpeakerHost.start("0023:a2dp").get(0), TwsDashboardActivity.class);
        // Calls onChanged directly with the status string. The Instrumentation calls below then
        // run pause and resume without the controller, and the card must still be visible
        // afterwards.
        dashboard.onChanged("PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE"); // as the view model reports a downloaded update
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(dashboard);
        host.callActivityOnResume(dashboard);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ota_card_new).getVisibility());
    }

    @Test
    public void twsDashboardClosesWhenThePhonesBluetoothGoesOff() {
        TwsDashboardActivity dashboard = connect(SpeakerHost.start("0023:a2dp").get(0), TwsDashboardActivity.class);
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().disable();
        // Disabling the adapter and broadcasting STATE_OFF are both done, and the dashboard must
        // be finishing within 1 s of looper time.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, android.bluetooth.BluetoothAdapter.STATE_OFF));
        idleFor(1000);
        assertEquals(true, dashboard.isFinishing());
    }

    @Test
    public void cardTutorialClosesWhenTheSpeakersAudioEnds() {
        Speaker speaker = SpeakerHost.start("0023:a2dp").get(0);
        TwsDashboardActivity dashboard = connect(speaker, TwsDashboardActivity.class);
        // A fixed 30 rounds, about 3 s of real time, with no exit condition.
        for (int i = 0; i < 30; i++) { // the speaker's info, which picks the tutorial, reads in real time
            java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
            idleFor(100);
        }
        dashboard.findViewById(R.id.party_boost_card_old).performClick();
        idleFor(100);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CardTutorialActivity.class.getName(), next.getComponent().getClassName());
        CardTutorialActivity tutorial = Robolectric.buildActivity(CardTutorialActivity.class, next).setup().get();
        // Ends the speaker's audio link, after which the tutorial must be finishing within 1 s.
        SpeakerHost.setA2dp(speaker, false);
        idleFor(1000);
        assertEquals(true, tutorial.isFinishing());
    }

    @Test
    public void partyPageSwitchReachesTheSpeaker() {
        Speaker speaker = SpeakerHost.start("204f:a2dp").get(0);
        NewDashboardActivity dashboard = connect(speaker, NewDashboardActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainConnectActivity.class)
                .putExtra("KEY_DEVICE_HOLDER", dashboard.mainDevice.getConnectAddress());
        MainConnectActivity party = Robolectric.buildActivity(MainConnectActivity.class, intent).setup().get();
        idleFor(1000);
        View pbSwitch = party.findViewById(R.id.switch_partyboost);
        assertEquals(true, pbSwitch.isShown());
        pbSwitch.performClick();
        // Polls for up to 20 rounds, about 2 s, until the speaker's linkMode is 1.
        for (int i = 0; i < 20 && speaker.linkMode != 1; i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
            idleFor(100);
        }
        assertEquals(1, speaker.linkMode);
    }

    @Test
    public void twsDashboardScrollsFromATouchBeyondTheAreaAroundItsTopItem() {
        TwsDashboardActivity dashboard = connect(SpeakerHost.start("0023:a2dp").get(0), TwsDashboardActivity.class);
        View scroll = dashboard.findViewById(R.id.scrollview), rename = dashboard.findViewById(R.id.rename);
        int[] s = new int[2], r = new int[2];
        scroll.getLocationInWindow(s);
        rename.getLocationInWindow(r);
        // The touch point sits below the item's centre by the item's height plus the touch area
        // plus 1 px, so it falls outside the area around the item.
        float below = rename.getHeight() + ClickableScrollView.Companion.getTouchArea() + 1; // past the item's circle
        // Subtracting the scroll view's window location makes the point relative to the scroll
        // view. true means the scroll view handled the down event itself.
        assertEquals(true, scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                r[0] - s[0] + rename.getWidth() / 2f, r[1] - s[1] + rename.getHeight() / 2f + below, 0)));
    }

    /** The scan lists the speaker; ConnectingActivity connects it and opens the given screen. */
    public static <T extends Activity> T connect(Speaker speaker, Class<T> screen) {
        // A one-element array lets the anonymous listener store the match. It stays null if no
        // result matches, and found[0] then throws below.
        HmDevice[] found = new HmDevice[1];
        ScanManager.ScanListener listener = new ScanManager.ScanListener() {
            @Override public void onScanResult(HmDevice device) {
                // Matches on BLE address, ignoring case.
                if (speaker.bleAddress.equalsIgnoreCase(device.getBleAddress())) found[0] = device;
            }
            @Override public void onDeviceOffline(HmDevice device) {}
            @Override public void onScanFailed(int errorCode, String message) {}
        };
        // Listens for 2 s of looper time and is then removed, so later results reach no listener.
        DeviceMgr.INSTANCE.getScanManager().addScanListener(Collections.emptyList(), listener, null);
        idleFor(2000);
        DeviceMgr.INSTANCE.getScanManager().removeScanListener(Collections.emptyList(), listener);
        Intent connecting = new Intent(RuntimeEnvironment.getApplication(), ConnectingActivity.class)
                .putExtra("KEY_DEVICE_HOLDER", found[0].getConnectAddress());
        Robolectric.buildActivity(ConnectingActivity.class, connecting).setup();
        // Up to 50 rounds, about 10 s. Each round idles 100 ms, drains every queued intent looking
        // for the requested screen (intents for other screens are dropped), and then sleeps 100 ms
        // of real time. If the screen never opens, the test fails with the assertion error below.
        for (int i = 0; i < 50; i++) { // the link's threads run in real time
            idleFor(100);
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    // Built from ConnectingActivity's own intent so it keeps that intent's extras,
                    // then given 2 s to load.
                    T activity = Robolectric.buildActivity(screen, next).setup().get();
                    idleFor(2000);
                    return activity;
                }
            }
            java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
        }
        throw new AssertionError("ConnectingActivity did not open " + screen.getSimpleName());
    }

    public static void idleFor(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every task due by then.
        // Other threads are not advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
