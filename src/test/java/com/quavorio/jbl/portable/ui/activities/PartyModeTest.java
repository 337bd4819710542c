/*
 * Exercises party mode from six angles: the old-firmware party page; a dashboard's party card
 * leading to the party page where a nearby speaker joins; the main screen's Party tab building a
 * party of three; a card tap during link teardown; the quit-party dialog across a rotation; and a
 * stereo pair swapping channels. Speakers come from SpeakerHost and are connected with
 * SpeakerDashboardsTest.connect. Each test then taps views, advances the main looper with idleFor,
 * and reads the speakers' role and channel fields. VendorCloud starts once for the class. After
 * each test the speaker host stops and DeviceMgr's initialized flag is cleared.
 */
package com.quavorio.jbl.portable.ui.activities;

import static com.quavorio.jbl.portable.ui.activities.SpeakerDashboardsTest.connect;
import static com.quavorio.jbl.portable.ui.activities.SpeakerDashboardsTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.old.firmware.PartyBoostOldFirmWareActivity;
import com.quavorio.jbl.portable.ui.activities.connect.plus.ConnectPlusDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.partyboost.PartyBoostProductRecyclerAdapter;
import com.quavorio.jbl.portable.ui.fragments.HmQuitPartyDialogFragment;
import com.quavorio.jbl.portable.ui.fragments.HmQuitPartyDialogFragment.Companion.PARTY_ICON;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Party mode with two or three stand-in speakers: from a dashboard, and from the Party tab. */
@RunWith(RobolectricTestRunner.class)
public class PartyModeTest {

    @BeforeClass
    public static void cloud() throws Exception {
        VendorCloud.start();
    }

    @After
    public void tearDown() {
        // The initialized flag is cleared by reflection so that the next test's application sets
        // up the SDK anew.
        SpeakerHost.stop();
        ((AtomicBoolean) ReflectionHelpers.getStaticField(DeviceMgr.class, "initialized")).set(false);
    }

    /** The old-firmware party screen, started by an intent as the host would, on a connected stand-in. */
    @Test
    public void guideThenPartyStartsOnTheSpeakerAndStereoAloneShowsItsTutorial() {
        Speaker speaker = SpeakerHost.start("204f:a2dp").get(0);
        NewDashboardActivity dashboard = connect(speaker, NewDashboardActivity.class);
        // The screen reads the connected device's address from this extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartyBoostOldFirmWareActivity.class)
                .putExtra("KEY_DEVICE_HOLDER", dashboard.mainDevice.getConnectAddress());
        PartyBoostOldFirmWareActivity screen = Robolectric.buildActivity(PartyBoostOldFirmWareActivity.class, intent).setup().get();
        idleFor(1000);
        FragmentManager fragments = screen.getSupportFragmentManager();
        ImageView party = screen.findViewById(R.id.party_imageView);
        ImageView stereo = screen.findViewById(R.id.stereo_imageView);
        // Stereo starts at half alpha. The delta of 0 demands an exact match.
        assertEquals(0.5f, stereo.getAlpha(), 0f);

        screen.findViewById(R.id.btn_guide).performClick();
        idleFor(1000);
        TextView header = fragments.findFragmentByTag("PartyBleGuideFragment").getView().findViewById(R.id.tv_header);
        assertEquals(screen.getString(R.string.exploring_more_features_header), header.getText().toString());
        // Back must remove the guide fragment, which the assert below checks by tag.
        screen.onBackPressed();
        idleFor(1000);
        assertNull(fragments.findFragmentByTag("PartyBleGuideFragment"));

        party.performClick();
        idleFor(2000);
        // After the party tap the speaker's role must be 2, and the party icon must switch to its
        // active drawable.
        assertEquals(2, speaker.role);
        assertEquals(R.drawable.party_active_icon, shadowOf(party.getDrawable()).getCreatedFromResId());

        stereo.performClick();
        idleFor(1000);
        assertNotNull(fragments.findFragmentByTag("StereoTutorialFragment"));
        // Tapping stereo on a lone speaker shows the tutorial and leaves the channel at 0.
        assertEquals(0, speaker.channel);
    }

    @Test
    public void dashboardOpensPartyModeANearbySpeakerJoinsAndThePartyEnds() {
        List<Speaker> speakers = SpeakerHost.start("1f27:a2dp,1f27,1f27");
        ConnectPlusDashboardActivity dashboard = connect(speakers.get(0), ConnectPlusDashboardActivity.class);
        // The speaker sets its own role before the card is opened, after connecting.
        speakers.get(0).setRole(2); // the speaker's party button
        idleFor(1000);
        // Called directly rather than through a tap. The page it starts is then built from the
        // queued intent.
        dashboard.gotoCardPartyBoost();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainConnectPlusActivity party = Robolectric.buildActivity(MainConnectPlusActivity.class, next).setup().get();
        idleFor(2000);
        RecyclerView nearby = party.findViewById(R.id.RecyclerView);
        // Two rows, one for each of the other two speakers started.
        assertEquals(2, nearby.getAdapter().getItemCount());
        // The first row is speakers.get(1), whose role must become 2 after 5 s of looper time.
        nearby.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleFor(5000);
        assertEquals(2, speakers.get(1).role);
        View both = party.getSupportFragmentManager().findFragmentByTag("PBMoreSpeakersFragment").getView();
        assertEquals(speakers.get(1).name, ((TextView) both.findViewById(R.id.name_right_spk)).getText().toString());
        // The speaker that joined leaves the nearby list, so one row is left.
        assertEquals(1, nearby.getAdapter().getItemCount());

        party.findViewById(R.id.switch_partyboost).performClick(); // party off: the speaker leaves, and the page closes
        idleFor(1000);
        assertEquals(0, speakers.get(0).role);
        assertTrue(party.isFinishing());
    }

    @Test
    public void partyTabListsThePartySpeakersAndCreatesAPartyOfThree() {
        List<Speaker> speakers = SpeakerHost.start("2107:a2dp,2107,2107");
        // Built without an intent. The 10 s idle gives the scan time to find the speakers before
        // the tab is opened.
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idleFor(10000);
        tabs.findViewById(R.id.pbRadioButton).performClick();
        speakers.get(0).battery = 61; // the next scan news fills the tab
        idleFor(3000);
        View tab = tabs.findViewById(R.id.mainContainer);
        RecyclerView list = tab.findViewById(R.id.recycler_view_product);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is tapped each time because each speaker that joins leaves the list and the next
        // one moves up. Each join gets 8 s. After three taps the list is empty and the centre view
        // shows.
        for (int i = 0; i < 3; i++) {
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            idleFor(8000);
            assertEquals(2, speakers.get(i).role);
        }
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.partyBoostCenterView).getVisibility());
    }

    @Test
    public void aCardTappedWhileTheLinkTurnsOffStaysUnselected() {
        SpeakerHost.start("2107:a2dp,2107");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idleFor(10000);
        tabs.findViewById(R.id.pbRadioButton).performClick();
        idleFor(3000);
        RecyclerView list = tabs.findViewById(R.id.mainContainer).findViewById(R.id.recycler_view_product);
        PartyBoostProductRecyclerAdapter adapter = (PartyBoostProductRecyclerAdapter) list.getAdapter();
        adapter.getViewModel().getLinkAction().set(2); // a speaker is leaving the party
        // Two taps on the same card while the link action is 2. The card's view type must still be
        // 0 afterwards.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, adapter.getAddDeviceList().get(0).getViewType());
    }

    @Test
    public void aQuitPartyDialogKeepsItsTextAndClosesAfterRotation() {
        // A bare FragmentActivity hosts the dialog, so only the dialog's own code runs.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        HmQuitPartyDialogFragment.Companion.newInstance(PARTY_ICON.PARTY_BOOST)
                .show(host.get().getSupportFragmentManager(), "quitParty");
        idleFor(500);
        // Destroys and rebuilds the activity. The fragment manager is read again afterwards
        // because the old one belonged to the destroyed instance.
        host.recreate();
        FragmentManager fragments = host.get().getSupportFragmentManager();
        View dialog = fragments.findFragmentByTag("quitParty").getView();
        // The restored dialog must still show the party-boost text chosen by the argument given to
        // newInstance.
        assertEquals(host.get().getString(R.string.quite_near_device_partyboost), ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        dialog.findViewById(R.id.tv_got_it).performClick();
        idleFor(500);
        assertNull(fragments.findFragmentByTag("quitParty"));
    }

    @Test
    public void twoPartySpeakersBecomeAStereoPairAndSwapChannels() {
        List<Speaker> speakers = SpeakerHost.start("1f27:a2dp,1f27");
        // The second speaker's role is set before connecting. The first speaker's role is set
        // after its dashboard is up.
        speakers.get(1).setRole(2); // both speakers' party buttons
        ConnectPlusDashboardActivity dashboard = connect(speakers.get(0), ConnectPlusDashboardActivity.class);
        speakers.get(0).setRole(2);
        idleFor(2000);
        dashboard.findViewById(R.id.party_boost_card_new).performClick();
        idleFor(500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The party card must open MainConnectPlusActivity.
        assertEquals(MainConnectPlusActivity.class.getName(), next.getComponent().getClassName());
        MainConnectPlusActivity party = Robolectric.buildActivity(MainConnectPlusActivity.class, next).setup().get();
        idleFor(3000); // the page connects the other speaker of the pair
        party.findViewById(R.id.stereo_layout).performClick();
        idleFor(2000);
        // After the stereo tap, the connected speaker must be on channel 1 and the other on
        // channel 2. switch_ch must then swap them.
        assertEquals(1, speakers.get(0).channel);
        assertEquals(2, speakers.get(1).channel);
        party.getSupportFragmentManager().findFragmentByTag("PBTwoSpeakersFragment").getView().findViewById(R.id.switch_ch).performClick();
        idleFor(2000);
        assertEquals(2, speakers.get(0).channel);
        assertEquals(1, speakers.get(1).channel);
    }
}
