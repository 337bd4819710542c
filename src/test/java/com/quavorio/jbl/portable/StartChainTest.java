/*
 * Walks the start-up chain WelcomeActivity, then LegalInformationActivity, then MainTabActivity,
 * building each screen from the intent the previous one started. Whether the welcome video plays
 * depends on the FIRST_PLAY_VIDEO preference, and whether consent is asked depends on
 * LegalManager's new-version check. The first test starts from the defaults and checks that both
 * are cleared after consent; the second sets both before the splash opens. setUp installs
 * MediaDecoder into the application before each test.
 */
package com.quavorio.jbl.portable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.media.MediaDecoder;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.ui.activities.LegalInformationActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.legallib.LegalManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start: splash (video on the first start), legal consent while a new legal version waits, main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private Application app;

    @BeforeClass
    public static void cloud() throws Exception {
        VendorCloud.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaDecoder.install(app);
    }

    @Test
    public void firstStartPlaysTheVideoThenAsksForConsentThenOpensTheMainTabs() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // On a first start the splash holds surface_view for the video.
        assertNotNull(welcome.findViewById(R.id.surface_view));
        idleFor(2000); // the video plays to its end
        Intent next = shadowOf(app).getNextStartedActivity();
        // After the video the next screen must be legal information, not the main tabs.
        assertEquals(LegalInformationActivity.class.getName(), next.getComponent().getClassName());

        // Built from the started intent so that its extras reach the activity.
        LegalInformationActivity legal = Robolectric.buildActivity(LegalInformationActivity.class, next).setup().get();
        legal.findViewById(R.id.btn_start).performClick();
        // idleFor(0) runs only the tasks already due, without moving the clock.
        idleFor(0);
        DialogFragment consent = (DialogFragment) legal.getSupportFragmentManager().findFragmentByTag("PrivacyAndEulaDialogFragment");
        // Compares laid-out top edges: the title's top must be above the accept button's.
        assertTrue(consent.requireView().findViewById(R.id.tv_title).getTop() < consent.requireView().findViewById(R.id.btn_accept).getTop()); // the title heads the dialog
        consent.requireView().findViewById(R.id.btn_accept).performClick();
        idleFor(0);

        assertEquals(MainTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LegalManager.INSTANCE.isNewVersionAvailable(app));
        // The read uses true as its default, so a false result shows that false was stored.
        assertFalse(JBLConnectPreferences.getFirstTimeLaunchBoolean(WelcomeActivity.FIRST_PLAY_VIDEO, app, true));
    }

    @Test
    public void laterStartShowsTheSplashThenTheMainTabs() {
        // Clears the first-start flag and accepts the legal version, so neither the video nor
        // consent should appear.
        JBLConnectPreferences.setFirstTimeLaunchBoolean(WelcomeActivity.FIRST_PLAY_VIDEO, false, app);
        LegalManager.INSTANCE.acceptNewVersion(app);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With no video, the splash has no surface_view.
        assertNull(welcome.findViewById(R.id.surface_view));
        // 1.5 s of looper time for the splash to hand over to the main tabs.
        idleFor(1500);

        assertEquals(MainTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
