/*
 * Robolectric test of DevelopConfigurationActivity. Clicking each debug check box sets its boolean
 * preference, a checked box stays checked across a pause and resume, and the reset button zeroes
 * the OTA automation counters shown in a text view. All preferences are read and written through
 * JBLConnectPreferences on the Robolectric application.
 */
package com.quavorio.jblconnectplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.ui.debug.DevelopConfigurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Developer options (the app's screen; connect-plus's older copy stays out) toggle their preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeveloperOptionsTest {
    @Test
    public void boxesStoreTheirPreferencesAndResetClearsTheCounters() {
        Application app = RuntimeEnvironment.getApplication();
        // Seeded before the screen is built, so the counter text shows Success:3 on first display.
        JBLConnectPreferences.setIntValueWithKey("automation_success_count", app, 3);
        ActivityController<DevelopConfigurationActivity> controller = Robolectric.buildActivity(
                DevelopConfigurationActivity.class, new Intent(app, DevelopConfigurationActivity.class)).setup();
        DevelopConfigurationActivity screen = controller.get();

        // boxes and keys are parallel arrays: entry i of one belongs with entry i of the other, so
        // both must keep the same order and length.
        int[] boxes = {R.id.auto_ota_test, R.id.show_ota_logs_cbox, R.id.data_analytics, R.id.push_notification,
                R.id.use_local_dfu_cbox, R.id.display_brightness_cbox, R.id.auracast_rc_cbox, R.id.display_hardware_info_cbox};
        String[] keys = {"auto_ota_test", "show_ota_logs", "data_analytics_logs", "push_notification_testing",
                "loop_ota_with_local_firmware", "KEY_DISPLAY_BRIGHTNESS", "SET_AURACAST_RC", "SHOW_HARDWARE_INFO"};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = screen.findViewById(boxes[i]);
            // Each key must start false so the click is seen turning it on; the key is the
            // assertion message, which names the failing box.
            assertFalse(keys[i], JBLConnectPreferences.getBoolean(keys[i], app));
            box.performClick();
            assertTrue(keys[i], JBLConnectPreferences.getBoolean(keys[i], app));
        }
        // Pauses and resumes the same instance, then checks that a box ticked earlier is still
        // shown as checked.
        controller.pause().resume();
        assertTrue(((CheckBox) screen.findViewById(R.id.push_notification)).isChecked());

        TextView counters = screen.findViewById(R.id.automation_msg_tv);
        // Success shows the seeded 3; Fail and Reconnect were never set and read 0.
        assertEquals("OTA->Success:3 Fail:0 Reconnect:0", counters.getText().toString());
        screen.findViewById(R.id.reset_tv).performClick();
        assertEquals("OTA->Success:0 Fail:0 Reconnect:0", counters.getText().toString());
    }
}
