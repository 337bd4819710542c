/*
 * Checks that the connect-plus engine's dashboard cards change settings on a speaker from
 * SpeakerHost. EngineTest.start creates the application with one speaker of the given code.
 * connectMain discovers that speaker by its BLE address, builds its JBLDeviceModel and waits until
 * its device info is read. showCard then attaches the card fragment to a bare FragmentActivity.
 * Tests click the card, check the model at once, and poll the speaker's fields with
 * EngineTest.runUntil until the change arrives.
 */
package com.quavorio.jblconnectplus;

import static com.quavorio.jblconnectplus.EngineTest.runUntil;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.ui.activities.EQFragment;
import com.quavorio.jblconnectplus.ui.fragments.FeedbackToneFragment;
import com.quavorio.sdk.utils.DeviceRole;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dashboard's cards change the connected stand-in speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DashboardCardsTest {
    /** The stand-in speaker connected as the main device of the connect-plus engine. */
    static JBLDeviceModel connectMain(Speaker speaker, Application app) throws Exception {
        // Discovery has to start first: getDevice only returns the speaker once the scan has found
        // its BLE address.
        ConnectionManager.getInstance().startDiscovery();
        runUntil(() -> DeviceManager.getInstance().getDevice(speaker.bleAddress) != null);
        JBLDeviceModel model = DeviceManager.getInstance().initializeDeviceEngineModelBLE(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(speaker.bleAddress), app, true, speaker.pid, "01",
                DeviceRole.NORMAL, ConnectionManager.getInstance().getScanDevicesOperation(), true, null);
        // The model is returned only after the device's info has been read back from the speaker.
        runUntil(model::isRetDevInfosFound);
        return model;
    }

    /** A dashboard card shown in a host screen, with the stand-in connected as the main device. */
    private static <T extends Fragment> T showCard(Speaker speaker, Application app, T card) throws Exception {
        // Connects first, so getMainDevice already returns the model when the card is created.
        connectMain(speaker, app);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the card at once, so its view exists when the test clicks it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        return card;
    }

    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    @Test
    public void feedbackToneCardSwitchesTheSpeakersTone() throws Exception {
        Application app = EngineTest.start("1f56");
        Speaker speaker = SpeakerHost.speakers().get(0);
        // The tone starts off, so the first click has to turn it on.
        speaker.feedbackTone = 0;
        FeedbackToneFragment card = showCard(speaker, app, new FeedbackToneFragment());

        JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
        // Two rounds toggle the tone on and back off; each click flips the model's status at once,
        // and the speaker then follows, 1 for on and 0 for off.
        for (int i = 0; i < 2; i++) {
            boolean before = model.getFeedBackOperationStatus();
            card.getView().performClick();
            assertEquals(!before, model.getFeedBackOperationStatus());
            runUntil(() -> speaker.feedbackTone == (model.getFeedBackOperationStatus() ? 1 : 0));
        }
    }

    @Test
    public void eqCardSwitchesTheSpeakerBetweenDefaultAndCustomEq() throws Exception {
        Application app = EngineTest.start("1f56");
        Speaker speaker = SpeakerHost.speakers().get(0);
        EQFragment card = showCard(speaker, app, new EQFragment());

        // The same button toggles: the first press sets the speaker's activeEq to -63, the second
        // to 1.
        card.getView().findViewById(R.id.reset_to_default).performClick();
        runUntil(() -> speaker.activeEq == -63);
        card.getView().findViewById(R.id.reset_to_default).performClick();
        runUntil(() -> speaker.activeEq == 1);
    }
}
