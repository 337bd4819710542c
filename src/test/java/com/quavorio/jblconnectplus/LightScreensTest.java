/*
 * Checks that Pulse4MainActivity controls the connected speaker's light. Each test calls
 * EngineTest.start and, where it needs a speaker, DashboardCardsTest.connectMain before building
 * the screen. Toggling the light-show switch must set the speaker's lightStatus, and moving the
 * lamp tab's seek bar must set its brightness. Each wait uses runUntil on a Speaker field, so the
 * command has gone through the engine to the SpeakerHost speaker. Tab clicks are followed by
 * executePendingTransactions so the new page's views exist before findViewById looks for them.
 */
package com.quavorio.jblconnectplus;

import static com.quavorio.jblconnectplus.EngineTest.runUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.quavorio.ble.jbllink.R;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jblconnectplus.reskin.Pulse4MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The light-show and lamp tabs change the connected stand-in speaker's light. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightScreensTest {
    @After
    public void tearDown() {
        // Runs after every test, so each test starts its own speakers through EngineTest.start.
        SpeakerHost.stop();
    }

    @Test
    public void lightShowSwitchAndLampBrightnessReachTheSpeaker() throws Exception {
        Application app = EngineTest.start("1f56");
        Speaker speaker = SpeakerHost.speakers().get(0);
        DashboardCardsTest.connectMain(speaker, app);
        Pulse4MainActivity screen = Robolectric.buildActivity(Pulse4MainActivity.class,
                new Intent(app, Pulse4MainActivity.class)).setup().get();

        CompoundButton lightShow = screen.findViewById(R.id.open_light_iv);
        // Drives the switch both ways. A CompoundButton only reports a change when its state
        // differs, so after the false step the true step always reaches the listener.
        lightShow.setChecked(false);
        runUntil(() -> speaker.lightStatus == 0);
        lightShow.setChecked(true);
        runUntil(() -> speaker.lightStatus == 1);

        screen.findViewById(R.id.layout_lamp).performClick();
        // Runs the lamp tab's fragment transaction now; without it the seek bar would not be found
        // yet.
        screen.getSupportFragmentManager().executePendingTransactions();
        SeekBar brightness = screen.findViewById(R.id.seekBar);
        // Sets the progress from code rather than by a drag, and the speaker must still end at 30.
        brightness.setProgress(30);
        runUntil(() -> speaker.brightness == 30);
    }

    @Test
    public void lampLightShowAndLampAgainShowEachPage() throws Exception {
        Application app = EngineTest.start("1f56");
        DashboardCardsTest.connectMain(SpeakerHost.speakers().get(0), app);
        Pulse4MainActivity screen = Robolectric.buildActivity(Pulse4MainActivity.class,
                new Intent(app, Pulse4MainActivity.class)).setup().get();

        // Clicks lamp, light show and lamp in turn. Each check looks for a view only that page
        // holds, so returning to lamp after light show must bring the seek bar back.
        screen.findViewById(R.id.layout_lamp).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(screen.findViewById(R.id.seekBar));
        screen.findViewById(R.id.layout_light_show).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(screen.findViewById(R.id.open_light_iv));
        screen.findViewById(R.id.layout_lamp).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(screen.findViewById(R.id.seekBar));
    }

    @Test
    public void theCloseButtonClosesTheScreen() throws Exception {
        Application app = EngineTest.start("1f56");
        Pulse4MainActivity screen = Robolectric.buildActivity(Pulse4MainActivity.class,
                new Intent(app, Pulse4MainActivity.class)).setup().get();

        // Only the engine is started here, so the close button must finish the screen with no
        // speaker connected.
        screen.findViewById(R.id.image_view_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
