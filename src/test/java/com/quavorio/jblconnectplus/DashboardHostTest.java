/*
 * Robolectric tests that launch DashboardActivity with a plain Intent and check which screen it
 * shows. With a speaker connected it shows the home fragment, with the HOWTOPAIR extra it shows
 * the pairing help, and when Bluetooth comes back on it hands over to ProductListActivity. Each
 * test first calls EngineTest.start to reset the SDK and engine singletons, and tearDown stops
 * SpeakerHost after every test.
 */
package com.quavorio.jblconnectplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.ui.fragments.PairTutorialFragment;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.jblconnectplus.ui.activities.DashboardActivity;
import com.quavorio.jblconnectplus.ui.fragments.BannerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The fragment-host dashboard, started by an Intent, shows the connected speaker's home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DashboardHostTest {
    @After
    public void tearDown() {
        // Pairs with the SpeakerHost.start inside EngineTest.start and runs after every test,
        // whether it passed or failed.
        SpeakerHost.stop();
    }

    @Test
    public void dashboardShowsTheConnectedSpeakersHome() throws Exception {
        Application app = EngineTest.start("1f56");
        // Connects the first speaker as the engine's main device before the activity exists, so
        // the dashboard already sees it when it is created.
        DashboardVariantsTest.connect(app);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(app, DashboardActivity.class)).setup().get();
        // Fragment transactions posted during setup run only when the main looper drains. Without
        // this idle, the lookups below could find an empty container.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(home instanceof BannerFragment);
        // The same instance is found by container id and by tag, so the home fragment was added
        // once, under that tag.
        assertSame(home, dashboard.getSupportFragmentManager().findFragmentByTag("NewDashboardHomeFragment"));
        // Checks that setup drove the fragment all the way to resumed, not merely attached.
        assertTrue(home.isResumed());
    }

    @Test
    public void howToPairShowsThePairingHelp() throws Exception {
        Application app = EngineTest.start("1f56");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(app, DashboardActivity.class).putExtra("HOWTOPAIR", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentByTag("HelpToConnectBLEDeviceFragment") instanceof PairTutorialFragment);
    }

    @Test
    public void bluetoothOnAgainLeavesTheDisabledScreenForTheSearch() throws Exception {
        Application app = EngineTest.start("1f56");
        // Bluetooth is off before the activity is created, so the activity starts on its
        // Bluetooth-off path.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(app, DashboardActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one transaction sits on the back stack after start-up with Bluetooth off.
        assertEquals(1, dashboard.getSupportFragmentManager().getBackStackEntryCount());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is switched on first and the engine event is then passed by direct call
        // rather than a system broadcast, so both report Bluetooth on.
        dashboard.onDeviceEvent(new DeviceEvent(ConnectionState.BLUETOOTH_ENABLED));
        // The outcome is an activity started on the application's shadow, not a fragment swap
        // inside the dashboard.
        assertEquals(ProductListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
