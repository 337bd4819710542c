/*
 * Initializes DeviceMgr with the bundled test config and checks that controllers, connectors and
 * OTA tasks are handed out only for pids that config serves, with null for any other pid. The
 * devices are bare HmDevice objects carrying only a pid, so no speaker or connection is involved.
 */
package com.quavorio.sdk;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceMgrInitTest {

    private static HmDevice device(String pid) {
        HmDevice device = new HmDevice();
        device.setDevicePid(pid);
        return device;
    }

    @Test
    public void initWithBundledConfigServesConfiguredPidsOnly() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceMgr.INSTANCE.init(context, SdkTestConfig.load(context));

        HmDevice known = device("2107");
        assertNotNull(DeviceMgr.INSTANCE.getDeviceController(known));
        assertNotNull(DeviceMgr.INSTANCE.getDeviceConnector(known));
        assertNotNull(DeviceMgr.INSTANCE.getOTATask(known));
        assertNotNull(DeviceMgr.INSTANCE.getLightShowController(known));
        assertNotNull(DeviceMgr.INSTANCE.getScanManager());
        // The essential EQ controller is given per pid: 1f27 gets one, while 2107, which has every
        // other controller, gets null below.
        assertNotNull(DeviceMgr.INSTANCE.getEssentialEQController(device("1f27")));
        assertTrue(DeviceUtils.isSupportFeatureProtocol4("2107"));
        assertEquals("TWS", DeviceUtils.getPlatformConfig("0023"));

        // An unlisted pid gets null from each getter rather than an exception.
        HmDevice unknown = device("ffff");
        assertNull(DeviceMgr.INSTANCE.getDeviceController(unknown));
        assertNull(DeviceMgr.INSTANCE.getDeviceConnector(unknown));
        assertNull(DeviceMgr.INSTANCE.getOTATask(unknown));
        assertNull(DeviceMgr.INSTANCE.getEssentialEQController(known));
    }
}
