package com.quavorio.jblconnectplus;

import static com.quavorio.jblconnectplus.EngineTest.runUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.ui.activities.MainPartyboostActivity;
import com.quavorio.jblconnectplus.ui.fragments.PBMoreSpeakersFragment;
import com.quavorio.sdk.utils.DeviceRole;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Party and stereo with two stand-in speakers on the connect-plus PartyBoost screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PartyStereoTest {
    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    private static String text(FragmentManager fragments, int container, int id) {
        return ((TextView) fragments.findFragmentById(container).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aNearbySpeakerJoinsThePartyAndTheStereoPairSwapsSides() throws Exception {
        Application app = EngineTest.start("1f56:a2dp,1f56");
        List<Speaker> speakers = SpeakerHost.speakers();
        speakers.get(1).name = "Patio speaker";
        JBLDeviceModel main = DashboardCardsTest.connectMain(speakers.get(0), app);
        runUntil(() -> DeviceManager.getInstance().getDevice(speakers.get(1).bleAddress) != null);
        speakers.get(0).setRole(2); // the speaker's PartyBoost button
        runUntil(() -> main.getRole() != DeviceRole.NORMAL);

        // the dashboard's party card opens the screen on the main speaker
        MainPartyboostActivity party = Robolectric.buildActivity(MainPartyboostActivity.class,
                new Intent(app, MainPartyboostActivity.class)).setup().get();
        FragmentManager fragments = party.getSupportFragmentManager();
        RecyclerView nearby = party.findViewById(R.id.RecyclerView);
        runUntil(() -> nearby.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, nearby.getAdapter().getItemCount());
        assertEquals(speakers.get(1).name, ((TextView) nearby.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.device_name)).getText().toString());

        nearby.findViewHolderForAdapterPosition(0).itemView.performClick();
        runUntil(() -> speakers.get(1).role == 2 && nearby.getAdapter().getItemCount() == 0);
        runUntil(() -> speakers.get(1).name.equals(text(fragments, R.id.pbmore_fragment, R.id.name_right_spk)));
        assertEquals(true, fragments.findFragmentByTag(PBMoreSpeakersFragment.TAG).isVisible());

        party.findViewById(R.id.stereo_layout).performClick();
        runUntil(() -> speakers.get(0).channel == 1 && speakers.get(1).channel == 2);
        runUntil(() -> fragments.findFragmentById(R.id.pbtwo_fragment).isVisible());
        assertEquals(speakers.get(0).name, text(fragments, R.id.pbtwo_fragment, R.id.name_left_spk));

        fragments.findFragmentById(R.id.pbtwo_fragment).getView().findViewById(R.id.switch_ch).performClick();
        runUntil(() -> speakers.get(0).channel == 2 && speakers.get(1).channel == 1);
        runUntil(() -> speakers.get(1).name.equals(text(fragments, R.id.pbtwo_fragment, R.id.name_left_spk)));
    }
}
