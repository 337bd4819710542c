package com.quavorio.jblconnectplus;

import static com.quavorio.jblconnectplus.EngineTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.ui.activities.ConnectingActivity;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The connect-plus hub finds the stand-in speaker, lists it and opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HubTest {
    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    private static ProductListActivity hub(String speakers) throws Exception {
        Application app = EngineTest.start(speakers);
        // the app's Application context, which the product names read (this test runs a plain one)
        ReflectionHelpers.setStaticField(JBLConnectBaseApplication.class, "mContext", app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        return Robolectric.buildActivity(ProductListActivity.class, new Intent(app, ProductListActivity.class)).setup().get();
    }

    @Test
    public void hubListsTheSpeakerAndOpensIt() throws Exception {
        ProductListActivity hub = hub("1f56");
        Speaker speaker = SpeakerHost.speakers().get(0);

        // the search screen finds the speaker, the hub connects it and, after its data check, opens it
        // (a Pulse 4: through its grid item, as a tap would)
        runUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(ConnectingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(speaker.bleAddress, opened.getStringExtra("KEY_DEVICE_HOLDER"));
        assertEquals(speaker.bleAddress, DeviceManager.getInstance().getMainDevice().getMacKey());

        GridView grid = hub.findViewById(R.id.grid_view_dashboard);
        runUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 1);
        assertEquals(speaker.name, ((TextView) grid.getChildAt(0)
                .findViewById(R.id.text_view_item_connected_before_device_name)).getText().toString());
    }

    @Test
    public void hubOpensTheSpeakerItConnectsOfTwo() throws Exception {
        ProductListActivity hub = hub("1f56,1f56");
        // the hub connects one of the two and opens it through that speaker's grid item
        runUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(1, DeviceManager.getInstance().getDevices().size());
        assertEquals(DeviceManager.getInstance().getMainDevice().getMacKey(), opened.getStringExtra("KEY_DEVICE_HOLDER"));
    }
}
