/*
 * Runs MainTabActivity under Robolectric against the speakers that SpeakerHost starts from a spec
 * such as "204f:a2dp,2050:a2dp". Time passes only when a test advances the main looper with
 * idleFor, so waits for the scan and for UI updates are fixed amounts of looper time. start()
 * builds the activity and gives the scan 10 s. VendorCloud is started once per class, and tearDown
 * stops SpeakerHost after each test so the next one begins with no speakers.
 */
package com.quavorio.jbl.portable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.ui.activities.ConnectingActivity;
import com.quavorio.jbl.portable.ui.activities.LanguageActivity;
import com.quavorio.jbl.portable.ui.activities.LegalActivity;
import com.quavorio.jbl.portable.ui.activities.addProduct.AddProductActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.musiccast.MusicCastRecyclerAdapter;
import com.quavorio.sdk.SpeakerTests;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The main tabs with the stand-in speakers: Home lists them and opens one, Bluetooth and permission cards, Info opens its screens. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /** Two speakers that play from the phone. */
    private static final String SPEAKERS = "204f:a2dp,2050:a2dp";

    @BeforeClass
    public static void cloud() throws Exception {
        VendorCloud.start();
    }

    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    @Test
    public void homeListsTheSpeakersAndTappingOneOpensConnecting() {
        SpeakerHost.start(SPEAKERS);
        MainTabActivity tabs = start();
        // past the first five seconds, the next news from the scan (a battery level) brings the list
        SpeakerHost.speakers().get(0).battery = 60;
        // The list is read after 2 more seconds, once the battery change has come through the
        // scan.
        idleFor(2000);
        RecyclerView list = tabs.findViewById(R.id.recycler_view_product);
        // Both speakers named in SPEAKERS must be listed.
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping the first row is expected to start ConnectingActivity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleFor(500);
        Intent connecting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConnectingActivity.class.getName(), connecting.getComponent().getClassName());
        // The KEY_DEVICE_HOLDER extra must name one of the speakers by its BLE or its classic
        // address, compared without regard to case.
        assertTrue(SpeakerHost.speakers().stream().anyMatch(s -> s.bleAddress.equalsIgnoreCase(connecting.getStringExtra("KEY_DEVICE_HOLDER"))
                || s.classicAddress.equalsIgnoreCase(connecting.getStringExtra("KEY_DEVICE_HOLDER"))));
    }

    @Test
    public void musicCastMakesThePickedSpeakerTheOneThatPlays() {
        SpeakerTests.appSdk();
        SpeakerHost.start(SPEAKERS);
        MainTabActivity tabs = start();
        SpeakerHost.speakers().get(0).battery = 60;
        idleFor(2000);
        // The music-cast icon opens a DialogFragment tagged musicCastDialog.
        tabs.findViewById(R.id.iv_music_cast).performClick();
        idleFor(500);
        Dialog cast = ((DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("musicCastDialog")).getDialog();
        RecyclerView rows = cast.findViewById(R.id.deviceRecyclerView);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick(); // the second speaker
        // button1 confirms the picked row.
        cast.findViewById(R.id.button1).performClick();
        idleFor(500);
        // A one-element array lets the anonymous listener pass the proxy out, since an inner class
        // may capture only effectively final locals.
        BluetoothA2dp[] a2dp = new BluetoothA2dp[1]; // the phone's A2DP
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(RuntimeEnvironment.getApplication(), new BluetoothProfile.ServiceListener() {
            @Override public void onServiceConnected(int profile, BluetoothProfile proxy) { a2dp[0] = (BluetoothA2dp) proxy; }
            @Override public void onServiceDisconnected(int profile) {}
        }, BluetoothProfile.A2DP);
        // a2dp[0] is read as soon as getProfileProxy returns, so the test relies on the listener
        // having run by then. The phone's active A2DP device must have the MAC shown in row 1.
        assertEquals(((MusicCastRecyclerAdapter) rows.getAdapter()).getDeviceList().get(1).getDeviceMAC(), a2dp[0].getActiveDevice().getAddress());
    }

    @Test
    public void musicCastDialogComesBackWithTheRecreatedScreenAndCloses() {
        SpeakerTests.appSdk();
        SpeakerHost.start(SPEAKERS);
        // The controller is kept, not just the activity, so that recreate() can be called later.
        org.robolectric.android.controller.ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        // The same 10 s of scan time that start() gives.
        idleFor(10000);
        SpeakerHost.speakers().get(0).battery = 60;
        idleFor(2000);
        tabs.get().findViewById(R.id.iv_music_cast).performClick();
        idleFor(500);
        tabs.recreate(); // as on a rotation
        idleFor(500);
        // The dialog is looked up in the recreated activity's fragment manager, so it must have
        // been restored there.
        Dialog cast = ((DialogFragment) tabs.get().getSupportFragmentManager().findFragmentByTag("musicCastDialog")).getDialog();
        cast.findViewById(R.id.closeButton).performClick();
        idleFor(500);
        // After closeButton the fragment must be gone from the manager.
        assertEquals(null, tabs.get().getSupportFragmentManager().findFragmentByTag("musicCastDialog"));
    }

    @Test
    public void bluetoothOffShowsTheTurnOnCardAndOnBringsTheListBack() {
        SpeakerHost.start(SPEAKERS);
        MainTabActivity tabs = start();
        Application app = RuntimeEnvironment.getApplication();
        View card = tabs.findViewById(R.id.include_permission);

        // The adapter is switched off and the state change is broadcast by hand; the test does not
        // rely on disable() sending that broadcast.
        BluetoothAdapter.getDefaultAdapter().disable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idleFor(1000);
        assertEquals(View.VISIBLE, card.getVisibility());

        BluetoothAdapter.getDefaultAdapter().enable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // 5 s for the scan to find both speakers again once Bluetooth is back on.
        idleFor(5000);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(2, ((RecyclerView) tabs.findViewById(R.id.recycler_view_product)).getAdapter().getItemCount());
    }

    @Test
    public void missingPermissionShowsThePermissionCard() {
        SpeakerHost.start(SPEAKERS);
        Application app = RuntimeEnvironment.getApplication();
        // Denied before the activity is built, so the permissions are already missing at its first
        // start.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        MainTabActivity tabs = start();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.include_permission).getVisibility());
    }


    @Test
    public void infoEntriesOpenLanguageLegalAndAddProduct() throws Exception {
        // No speakers are started; the Info tab is checked without any.
        MainTabActivity tabs = start();
        Application app = RuntimeEnvironment.getApplication();
        tabs.findViewById(R.id.rb_info).performClick();
        idleFor(500);
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName; // what the other screens and analytics show
        // The label is "App version " followed by the package's versionName.
        assertEquals("App version " + versionName, ((TextView) tabs.findViewById(R.id.tv_app_version_name)).getText().toString());
        int[] entries = {R.id.tv_language, R.id.tv_legal, R.id.tv_add_new_product};
        Class<?>[] screens = {LanguageActivity.class, LegalActivity.class, AddProductActivity.class};
        // entries and screens are parallel arrays. getNextStartedActivity removes the intent it
        // returns, so each pass sees only the activity its own click started.
        for (int i = 0; i < entries.length; i++) {
            tabs.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static MainTabActivity start() {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idleFor(10000); // the scan finds the speakers
        return tabs;
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward by millis and runs each task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
