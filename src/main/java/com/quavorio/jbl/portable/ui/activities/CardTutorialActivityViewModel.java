/*
 * View model behind the card tutorial. It picks the tutorial text and pictures for the main
 * device's product family. It posts a leave-page value to pageStatus when the main device
 * disconnects, when Bluetooth turns off, when location turns off for a device that prefers BLE, or
 * when that device's A2DP link drops. On resume the connection listener is registered if the
 * device is still connected; otherwise the leave value is posted at once. The listener is removed
 * on pause.
 */
package com.quavorio.jbl.portable.ui.activities;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.TutorialData;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceUtils;

public class CardTutorialActivityViewModel extends BaseViewModel {
    /**
     * Posted on Bluetooth, location and A2DP loss. It is distinct from PAGE_GOTO_PRODUCT_LIST; the
     * activity's onChanged leaves on either.
     */
    public static final String PAGE_GO_PRODUCT_LIST = "PAGE_GO_PRODUCT_LIST";
    /**
     * Posted when the main device disconnects, or when it is found disconnected on resume.
     */
    public static final String PAGE_GOTO_PRODUCT_LIST = "PAGE_GOTO_PRODUCT_LIST";

    /**
     * Only status changes matter here, and received data is ignored.
     */
    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {
        @Override
        public void onDataReceived(BaseMessage msg) {

        }

        @Override
        public void onStatusChanged(HmDevice device, int status, DeviceProtocol extra) {
            // status 0 for the main device sends the page back to the product list
            if (status == 0) {
                // hasSameAddressWith drops status events about other devices.
                if (mainDevice.hasSameAddressWith(device)) {
                    smartPostValue(pageStatus, PAGE_GOTO_PRODUCT_LIST);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (mainDevice != null) {
            if (!mainDevice.isConnected()) {
                smartPostValue(pageStatus, PAGE_GOTO_PRODUCT_LIST);
            } else {
                // Registration happens only for a connected device. onPause unregisters through
                // the same connector lookup, so the two calls must stay paired.
                DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainDevice != null) {
            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
        }
    }

    /**
     * TWS is checked first, so a device that matches both checks gets the TWS pages. Each branch
     * adds three headers, three contents and three images in the same order, so page i shows
     * element i of each list, and the pager counts its pages from the images.
     */
    public TutorialData getTutorialData() {
        TutorialData data = new TutorialData();
        if (DeviceUtils.isTwsProduct(mainDevice)) {
            data.setTitle(R.string.connect_title_one_content);

            data.addHeader(R.string.press_to_trigger);
            data.addHeader(R.string.dashboard_modes_tutorial_play_music_text);
            data.addHeader(R.string.dashboard_modes_tutorial_grab_other_text);

            data.addContent(R.string.link_press_msg);
            // Across the branches, the second and third pages share their headers and text. Only
            // the title, the first page and the pictures differ by product family.
            data.addContent(R.string.party2_text);
            data.addContent(R.string.put_it_in_stereo_msg);

            data.addImage(R.drawable.tutorial_link_trigger);
            data.addImage(R.drawable.tutorial_link_play);
            data.addImage(R.drawable.tutorial_link_stereo);
        } else if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
            data.setTitle(R.string.pb_series);

            data.addHeader(R.string.press_to_trigger);
            data.addHeader(R.string.dashboard_modes_tutorial_play_music_text);
            data.addHeader(R.string.dashboard_modes_tutorial_grab_other_text);

            data.addContent(R.string.press_to_trigger_msg);
            data.addContent(R.string.party2_text);
            data.addContent(R.string.put_it_in_stereo_msg);

            data.addImage(R.drawable.tutorial_pb_trigger);
            data.addImage(R.drawable.tutorial_pb_play);
            data.addImage(R.drawable.tutorial_pb_stereo);
        } else {
            data.setTitle(R.string.connect_plus_title_one_content);

            data.addHeader(R.string.dashboard_modes_tutorial_grab_another_text);
            data.addHeader(R.string.dashboard_modes_tutorial_play_music_text);
            data.addHeader(R.string.dashboard_modes_tutorial_grab_other_text);

            data.addContent(R.string.link_plus_press_msg);
            data.addContent(R.string.party2_text);
            data.addContent(R.string.put_it_in_stereo_msg);

            data.addImage(R.drawable.tutorial_link_plus_trigger);
            data.addImage(R.drawable.tutorial_link_play);
            data.addImage(R.drawable.tutorial_link_stereo);
        }
        return data;
    }

    @Override
    public void onBtEnabled(boolean enabled) {
        super.onBtEnabled(enabled);
        if (!enabled) {
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
        }
    }

    @Override
    public void onLocationEnabled(boolean enabled) {
        super.onLocationEnabled(enabled);
        if (!enabled) {
            // Losing location ends the page only for a device whose preferred protocol is BLE.
            if (mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_BLE) {
                smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
            }
        }
    }

    @Override
    public void onA2DPConnected(String address, boolean connected) {
        super.onA2DPConnected(address, connected);
        if (!connected) {
            // The address is compared case-insensitively with both the classic MAC and the BLE
            // address, so a drop reported under either address counts.
            if (address.equalsIgnoreCase(mainDevice.getDeviceMAC()) || address.equalsIgnoreCase(mainDevice.getBleAddress())) {
                smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
            }
        }
    }
}
