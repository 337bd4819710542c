/*
 * Starts ProductListActivity directly with no intent and lets two speakers be scanned. It then
 * checks that the list shows both and that tapping the first row opens ConnectingActivity.
 * VendorCloud starts once for the class, and the speaker host stops after each test.
 */
package com.quavorio.jbl.portable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.R;
import java.time.Duration;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device list that nothing in the app starts, started by an intent as the host would. */
@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    @BeforeClass
    public static void cloud() throws Exception {
        VendorCloud.start();
    }

    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    @Test
    public void listsTheFoundSpeakersAndATapConnectsOne() {
        SpeakerHost.start("204f:a2dp,2050:a2dp");
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        // Twelve seconds of looper time cover the scan and the switch from the searching page to
        // the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // the scan, then the list replaces the searching page
        RecyclerView rows = list.findViewById(R.id.recycler_view_dashboard);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(2, rows.getAdapter().getItemCount());
        // Measure specs of 0 mean UNSPECIFIED. Laying the list out at 720 by 1000 makes it create
        // its rows, so position 0 has a view holder to tap.
        rows.measure(0, 0);
        rows.layout(0, 0, 720, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs only the tasks already due, without moving the clock, which is enough for the
        // click's launch to be queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
