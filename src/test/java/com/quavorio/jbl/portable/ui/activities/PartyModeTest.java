package com.quavorio.jbl.portable.ui.activities;

import static com.quavorio.jbl.portable.ui.activities.SpeakerDashboardsTest.connect;
import static com.quavorio.jbl.portable.ui.activities.SpeakerDashboardsTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.connect.plus.ConnectPlusDashboardActivity;
import com.quavorio.sdk.DeviceMgr;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Party mode with two stand-in speakers of the same product. */
@RunWith(RobolectricTestRunner.class)
public class PartyModeTest {

    @BeforeClass
    public static void cloud() throws Exception {
        VendorCloud.start();
    }

    @After
    public void tearDown() {
        SpeakerHost.stop();
        ((AtomicBoolean) ReflectionHelpers.getStaticField(DeviceMgr.class, "initialized")).set(false);
    }

    @Test
    public void dashboardOpensPartyModeAndANearbySpeakerJoins() {
        List<Speaker> speakers = SpeakerHost.start("1f27:a2dp,1f27");
        ConnectPlusDashboardActivity dashboard = connect(speakers.get(0), ConnectPlusDashboardActivity.class);
        speakers.get(0).setRole(2); // the speaker's party button
        idleFor(1000);
        dashboard.gotoCardPartyBoost();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainConnectPlusActivity party = Robolectric.buildActivity(MainConnectPlusActivity.class, next).setup().get();
        idleFor(2000);
        RecyclerView nearby = party.findViewById(R.id.RecyclerView);
        assertEquals(1, nearby.getAdapter().getItemCount());
        nearby.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleFor(5000);
        assertEquals(2, speakers.get(1).role);
        assertNotNull(party.getSupportFragmentManager().findFragmentByTag("PBMoreSpeakersFragment"));
    }

    @Test
    public void twoPartySpeakersBecomeAStereoPairAndSwapChannels() {
        List<Speaker> speakers = SpeakerHost.start("1f27:a2dp,1f27");
        speakers.get(1).setRole(2); // both speakers' party buttons
        ConnectPlusDashboardActivity dashboard = connect(speakers.get(0), ConnectPlusDashboardActivity.class);
        speakers.get(0).setRole(2);
        idleFor(2000);
        dashboard.findViewById(R.id.party_boost_card_new).performClick();
        idleFor(500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainConnectPlusActivity.class.getName(), next.getComponent().getClassName());
        MainConnectPlusActivity party = Robolectric.buildActivity(MainConnectPlusActivity.class, next).setup().get();
        idleFor(3000); // the page connects the other speaker of the pair
        party.findViewById(R.id.stereo_layout).performClick();
        idleFor(2000);
        assertEquals(1, speakers.get(0).channel);
        assertEquals(2, speakers.get(1).channel);
        party.getSupportFragmentManager().findFragmentByTag("PBTwoSpeakersFragment").getView().findViewById(R.id.switch_ch).performClick();
        idleFor(2000);
        assertEquals(2, speakers.get(0).channel);
        assertEquals(1, speakers.get(1).channel);
    }
}
