/*
 * Robolectric tests for VMNewDashboardActivity and PartyboostDashboardActivity, each built after a
 * speaker is connected as the engine's main device. The static helpers are shared across tests:
 * DashboardHostTest calls connect, and connect hands off to DashboardCardsTest.connectMain once it
 * has set the base application context and granted permissions. Tests click views, read the next
 * started Intent from the activity or application shadow, and use runUntil wherever the speaker's
 * fields change asynchronously.
 */
package com.quavorio.jblconnectplus;

import static com.quavorio.jblconnectplus.EngineTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jblconnectplus.items.FeatureItem;
import com.quavorio.jblconnectplus.ui.activities.EqualizerActivity;
import com.quavorio.jblconnectplus.ui.activities.PartyboostDashboardActivity;
import com.quavorio.jblconnectplus.ui.activities.SettingsActivity;
import com.quavorio.jblconnectplus.ui.activities.VMNewDashboardActivity;
import com.quavorio.jblconnectplus.ui.customviews.WavePanel;
import com.quavorio.jblconnectplus.ui.activities.VMPartyboostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The dashboard variants, started as the hub would, show the stand-in and reach it through their cards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DashboardVariantsTest {
    /** The stand-in connected as the engine's main speaker, with the permissions the dashboards check. */
    static Speaker connect(Application app) throws Exception {
        // Takes the first speaker SpeakerHost runs, so EngineTest.start must already have been
        // called; with no speakers, get(0) fails.
        Speaker speaker = SpeakerHost.speakers().get(0);
        // The static mContext is set by reflection because these tests run a plain Application,
        // not the app's own subclass.
        ReflectionHelpers.setStaticField(JBLConnectBaseApplication.class, "mContext", app);
        // Robolectric reports these permissions as denied until they are granted on the
        // application shadow, so they are granted before connecting.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        DashboardCardsTest.connectMain(speaker, app);
        return speaker;
    }

    /**
     * Pops the next activity the application started and returns its class name, or null when none
     * is queued. Each call consumes one Intent.
     */
    static String started(Application app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    @Test
    public void vmDashboardShowsTheSpeakerAndOpensEqSettingsAndParty() throws Exception {
        Application app = EngineTest.start("1f56");
        Speaker speaker = SpeakerHost.speakers().get(0);
        // Set before connect so the engine's first EQ read finds this value; the reset below is
        // then seen as it turning to 1.
        speaker.activeEq = (byte) 0xC1;
        connect(app);
        // Waits until the engine has read an EQ from the speaker before the dashboard is built.
        runUntil(() -> DeviceManager.getInstance().getMainDevice().getEQ() != null);
        VMNewDashboardActivity dashboard = Robolectric.buildActivity(VMNewDashboardActivity.class,
                new Intent(app, VMNewDashboardActivity.class)).setup().get();
        assertEquals(speaker.name, ((TextView) dashboard.findViewById(R.id.deviceName)).getText().toString());

        dashboard.findViewById(R.id.eq_iv).performClick();
        // The EQ and settings Intents are read from the dashboard's own shadow; the party screen's
        // Intent is later read from the application's shadow through started.
        Intent eq = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), eq.getComponent().getClassName());
        // Builds the equalizer from the exact Intent the click produced, so any extras it carries
        // reach the screen.
        EqualizerActivity equalizer = Robolectric.buildActivity(EqualizerActivity.class, eq).setup().get();
        equalizer.findViewById(R.id.reset_to_default).performClick();
        // The reset is confirmed on the speaker side: activeEq becomes 1 only after the command
        // has reached it.
        runUntil(() -> speaker.activeEq == 1);
        // Back leaves the EQ screen at once (its page was on the back stack: an empty screen stayed)
        equalizer.getOnBackPressedDispatcher().onBackPressed();
        // isFinishing right after a single back press shows that the whole screen closed, rather
        // than one page being popped.
        assertTrue(equalizer.isFinishing());

        dashboard.findViewById(R.id.image_view_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // the party card: this firmware links on the phone's command, so PartyBoost goes on and its screen opens
        dashboard.findViewById(R.id.open_partyboost_iv).performClick();
        // The click returns before the speaker's role changes; the wait ends once role reads 2.
        runUntil(() -> speaker.role == 2);
        assertEquals(VMPartyboostActivity.class.getName(), started(app));
    }

    @Test
    public void partyboostDashboardTurnsPartyBoostOnAndLeavesIt() throws Exception {
        Application app = EngineTest.start("1f56");
        // This screen needs no EQ wait, so connect's returned speaker is used directly.
        Speaker speaker = connect(app);
        PartyboostDashboardActivity dashboard = Robolectric.buildActivity(PartyboostDashboardActivity.class,
                new Intent(app, PartyboostDashboardActivity.class)).setup().get();
        assertEquals(speaker.name, ((TextView) dashboard.findViewById(R.id.deviceName)).getText().toString());

        // the PartyBoost button of its feature page (the page shows once the lamp's themes are in)
        WavePanel panel = dashboard.findViewById(R.id.device_panel);
        // Calls the feature callback directly instead of clicking; the View argument is a new,
        // unattached one.
        dashboard.onFeatureClicked(FeatureItem.FeatureItemType.PARTY_BOOST, new View(dashboard));
        assertTrue(panel.isDoingWave());
        // After the party feature is chosen, the pager's adapter holds four pages.
        assertEquals(4, ((androidx.viewpager.widget.ViewPager) dashboard.findViewById(R.id.view_pager)).getAdapter().getCount());

        dashboard.findViewById(R.id.image_view_settings_menu).performClick();
        // The settings-menu button finishes this activity.
        assertTrue(dashboard.isFinishing());
        // Leaving stops the wave animation but leaves the panel visible.
        assertTrue(!panel.isDoingWave() && panel.getVisibility() == View.VISIBLE);
    }
}
