package com.quavorio.jblconnectplus;

import static com.quavorio.jblconnectplus.EngineTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.quavorio.ble.jbllink.R;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.ui.activities.ConnectingActivity;
import com.quavorio.jblconnectplus.engine.managers.BluetoothLeService;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.jblconnectplus.ui.fragments.BluetoothDisabledFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The connect-plus hub finds the stand-in speaker, lists it and opens it; it follows the phone's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HubTest {
    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    private static ProductListActivity hub(String speakers, boolean bluetooth) throws Exception {
        Application app = EngineTest.start(speakers);
        // the app's Application context, which the product names read (this test runs a plain one)
        ReflectionHelpers.setStaticField(JBLConnectBaseApplication.class, "mContext", app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        return Robolectric.buildActivity(ProductListActivity.class, new Intent(app, ProductListActivity.class)).setup().get();
    }

    /** The user switches the phone's Bluetooth: the system tells the apps. */
    private static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    @Test
    public void hubListsTheSpeakerAndOpensIt() throws Exception {
        ProductListActivity hub = hub("1f56", true);
        Speaker speaker = SpeakerHost.speakers().get(0);

        // the search screen finds the speaker, the hub connects it and, after its data check, opens it
        // (a Pulse 4: through its grid item, as a tap would)
        runUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(ConnectingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(speaker.bleAddress, opened.getStringExtra("KEY_DEVICE_HOLDER"));
        assertEquals(speaker.bleAddress, DeviceManager.getInstance().getMainDevice().getMacKey());
        // the address in the speaker's device info is the one its audio link has: the dashboard finds it by it
        runUntil(() -> speaker.classicAddress.equals(BluetoothLeService.find(speaker.bleAddress).getDeviceMAC()));

        GridView grid = hub.findViewById(R.id.grid_view_dashboard);
        runUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 1);
        assertEquals(speaker.name, ((TextView) grid.getChildAt(0)
                .findViewById(R.id.text_view_item_connected_before_device_name)).getText().toString());
    }

    @Test
    public void hubOpensTheSpeakerItConnectsOfTwo() throws Exception {
        ProductListActivity hub = hub("1f56,1f56", true);
        // the hub connects one of the two and opens it through that speaker's grid item
        runUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(1, DeviceManager.getInstance().getDevices().size());
        assertEquals(DeviceManager.getInstance().getMainDevice().getMacKey(), opened.getStringExtra("KEY_DEVICE_HOLDER"));
    }

    @Test
    public void bluetoothOffShowsItsCardAndOnAgainSearches() throws Exception {
        ProductListActivity hub = hub("1f56", false);
        FragmentManager fragments = hub.getSupportFragmentManager();
        runUntil(() -> fragments.findFragmentById(R.id.container) instanceof BluetoothDisabledFragment);
        bluetooth(true);
        runUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(ConnectingActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        bluetooth(false);
        runUntil(() -> fragments.findFragmentById(R.id.container) instanceof BluetoothDisabledFragment);
    }

    @Test
    public void bluetoothOffAndOnAgainOpensTheSpeakerItFindsAgain() throws Exception {
        ProductListActivity hub = hub("1f27:a2dp", true);
        runUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        shadowOf(hub).getNextStartedActivity();
        // the speaker's link ends (as when its dashboard is left), then the phone's Bluetooth goes off and on
        SpeakerHost.drop(SpeakerHost.speakers().get(0));
        runUntil(() -> DeviceManager.getInstance().getMainDevice() == null);
        bluetooth(false);
        runUntil(() -> hub.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BluetoothDisabledFragment);
        bluetooth(true);
        runUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(ConnectingActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
