/*
 * Drives the light-show editing screen for the current device: it turns user choices into device
 * commands and turns device and phone events into page-status strings for the screen to react to.
 * onResume attaches a connection listener and a global device listener, and onPause detaches them
 * again. Both listener callbacks pass replies into processMsg. Loss of the device, of Bluetooth,
 * of location for a BLE device or of the A2DP link posts PAGE_GO_PRODUCT_LIST. Canvas patterns are
 * built by reading a text asset of hex bytes, parsing it into a 447-byte array and sending that
 * with the package and pattern ids.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.command.EnableNotifyLedPatternInfoCommand;
import com.quavorio.sdk.command.PreviewCanvasPatternCommand;
import com.quavorio.sdk.command.PreviewPatternCommand;
import com.quavorio.sdk.command.SetLedCanvasPackageCommand;
import com.quavorio.sdk.command.SetLedPackageCommand;
import com.quavorio.sdk.command.SwitchLEDPackageCommand;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.control.DeviceStatusControl;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightPatternItem;
import com.quavorio.sdk.protocol4.cmd.PortableControl;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.FileUtil;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.StatusCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditLightShowActivityViewModel extends BaseViewModel {
    private static final String TAG = EditLightShowActivityViewModel.class.getSimpleName();
    /**
     * Page-status values posted to pageStatus; the screen tells events apart by comparing against
     * these strings.
     */
    public static final String LIGHT_SHOW_STATUS = "LIGHT_SHOW_STATUS";
    public static final String PAGE_GO_PRODUCT_LIST = "PAGE_GO_PRODUCT_LIST";
    public static final String PAGE_NOTIFY_LED_PATTERN_INFO_STATUS = "PAGE_NOTIFY_LED_PATTERN_INFO_STATUS";
    public static final String PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS = "PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS";
    private int index = 5;

    @Override
    public void onResume() {
        // Without a device there is nothing to listen to, so no listeners are attached.
        if (null == mainDevice) {
            return;
        }
        // A device that has already dropped sends the screen back to the product list instead of
        // registering listeners.
        if (!mainDevice.isConnected()) {
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
            return;
        }
        // onPause removes the same two listener instances, so these fields must keep referring to
        // the same objects between the two calls.
        DeviceConnector deviceConnector = DeviceMgr.INSTANCE.getDeviceConnector(mainDevice);
        deviceConnector.registerConnectionListener(connectionListener);
        DeviceStatusControl deviceController = DeviceMgr.INSTANCE.getDeviceController(mainDevice);
        deviceController.registerGlobalListener(deviceListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume; unregistering is attempted even when onResume returned early for a
        // disconnected device.
        if (null != mainDevice) {
            DeviceConnector deviceConnector = DeviceMgr.INSTANCE.getDeviceConnector(mainDevice);
            deviceConnector.unregisterConnectionListener(connectionListener);
            DeviceStatusControl deviceController = DeviceMgr.INSTANCE.getDeviceController(mainDevice);
            deviceController.unregisterGlobalListener(deviceListener);
        }
    }

    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(HmDevice hmDevice, int connectionStatus, DeviceProtocol deviceProtocol) {
            // Only a status of 0 for a device whose address matches mainDevice returns to the
            // product list; changes on other devices are ignored.
            if (0 == connectionStatus) {
                if (mainDevice.hasSameAddressWith(hmDevice)) {
                    smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
                }
            }
        }

        @Override
        public void onDataReceived(BaseMessage baseMessage) {
        }
    };

    /**
     * Reads and change notifications take the same path, so a reply and an unsolicited update are
     * handled identically.
     */
    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onRead(HmDevice hmDevice, StatusCode statusCode, BaseMessage baseMessage) {
            processMsg(hmDevice, statusCode, baseMessage);
        }

        @Override
        public void onChanged(HmDevice hmDevice, StatusCode statusCode, BaseMessage baseMessage) {
            processMsg(hmDevice, statusCode, baseMessage);
        }
    };

    private void processMsg(HmDevice hmDevice, StatusCode statusCode, BaseMessage baseMessage) {
        Logger.d("msg", "msg = " + baseMessage + " device.equals(mainDevice) = " + hmDevice.equals(mainDevice) + " device = " + hmDevice.getRole());
        // Acts only on non-null, successful messages from mainDevice; any other message ID falls
        // through without posting.
        if (baseMessage != null && hmDevice.equals(mainDevice) && statusCode == StatusCode.STATUS_SUCCESS) {
            if (baseMessage.getMsgID() == MessageID.LIGHT_SHOW_ID_RECEIVED) {
                Logger.d(TAG, "PAGE_RET_PLAYTIME_BOOST_STATUS " + hmDevice.getDeviceName());
                smartPostValue(pageStatus, LIGHT_SHOW_STATUS);
            } else if (baseMessage.getMsgID() == MessageID.NOTIFY_LED_PACKAGE_INFO_STATUS) {
                smartPostValue(pageStatus, PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS);
            } else if (baseMessage.getMsgID() == MessageID.NOTIFY_LED_PATTERN_INFO_STATUS) {
                smartPostValue(pageStatus, PAGE_NOTIFY_LED_PATTERN_INFO_STATUS);
            }
        }
    }

    @Override
    public void onBtEnabled(boolean isEnable) {
        super.onBtEnabled(isEnable);
        if (!isEnable) {
            //手机蓝牙断开时，重新刷新设备列表
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
        }
    }

    @Override
    public void onLocationEnabled(boolean isEnable) {
        super.onLocationEnabled(isEnable);
        if (!isEnable) {
            // Only a device whose preferred protocol is BLE sends the screen back; other devices
            // stay on this page when location is switched off.
            if (mainDevice != null && mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_BLE) {
                //手机位置信息断开时，重新刷新设备列表
                smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
            }
        }
    }

    /**
     * 点击错乱模式
     */
    public void lightShowShuffleChanged() {
        if (mainDevice != null) {
            PortableControl.INSTANCE.setLightShowShuffle(mainDevice, null);
        }
    }

    @Override
    public void onA2DPConnected(String btMac, boolean hasConnected) {
        super.onA2DPConnected(btMac, hasConnected);
        // The dropped link may be reported by either the classic MAC or the BLE address, so both
        // are compared ignoring case.
        if (!hasConnected && mainDevice != null && (btMac.equalsIgnoreCase(mainDevice.getDeviceMAC()) || btMac.equalsIgnoreCase(mainDevice.getBleAddress()))) {
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
        }
    }

    public void sendCommandForLightShowLibrary(LightPackageItem lightPackageItem) {
        if (mainDevice != null) {
            // The whole package item goes into the command, and the change is logged as a pattern
            // change; without a device nothing is sent or logged.
            SetLedPackageCommand setLedPatternIdCommand = new SetLedPackageCommand(lightPackageItem);
            DeviceStatusControl deviceController = DeviceMgr.INSTANCE.getDeviceController(mainDevice);
            deviceController.sendCommand(mainDevice, setLedPatternIdCommand, null);
            logUpdateLightShowAction("change_light_pattern");
        }
    }

    public void sendCommandForSwitchPackage(String packageId) {
        if (mainDevice != null) {
            // packageId is read as hexadecimal, so "1A" becomes 26; a non-hex value makes parseInt
            // throw NumberFormatException before anything is sent.
            SwitchLEDPackageCommand switchLEDPackageCommand = new SwitchLEDPackageCommand(
                    Integer.parseInt(packageId, 16));
            DeviceStatusControl deviceController = DeviceMgr.INSTANCE.getDeviceController(mainDevice);
            deviceController.sendCommand(mainDevice, switchLEDPackageCommand, null);
        }
        // Unlike the other senders, this log call sits outside the device check and is recorded
        // even when mainDevice is null.
        logUpdateLightShowAction("change_light_show_theme");
    }

    public void sendCommandForEnableNotifyPattern(Byte enable) {
        if (mainDevice != null) {
            EnableNotifyLedPatternInfoCommand enableNotifyLedPatternInfoCommand = new EnableNotifyLedPatternInfoCommand(enable);
            DeviceStatusControl deviceController = DeviceMgr.INSTANCE.getDeviceController(mainDevice);
            deviceController.sendCommand(mainDevice, enableNotifyLedPatternInfoCommand, null);
        }
    }

    public void sendCommandForPreviewPattern(String packageId, String patternId) {
        if (mainDevice != null) {
            // Both ids are passed on as strings, unlike sendCommandForSwitchPackage, which parses
            // its id as hex.
            PreviewPatternCommand previewPatternCommand = new PreviewPatternCommand(packageId, patternId);
            DeviceStatusControl deviceController = DeviceMgr.INSTANCE.getDeviceController(mainDevice);
            deviceController.sendCommand(mainDevice, previewPatternCommand, null);
            logUpdateLightShowAction("preview_light_pattern");
        }
    }

    /**
     * 替换的方式
     */
    private byte[] parseArrayByReplace(String canvasStr) {
        // Each pass finds the first remaining "0x", parses the two characters after it, then
        // deletes those four characters so the next indexOf moves on; "0x1F,0x20" yields bytes 31
        // and 32. At most 447 bytes are filled, and unfilled slots stay 0.
        byte[] sourceArray = new byte[447];
        StringBuffer stringBuffer = new StringBuffer(canvasStr);

        int index = 0;
        while (stringBuffer.indexOf("0x") != -1 && index < 447) {
            int position = stringBuffer.indexOf("0x");
            String color = stringBuffer.substring(position, position + 4);
            Logger.d(TAG, "  color = " + color);
            // The cast wraps values above 0x7F, so "0xFF" is stored as -1.
            byte bColor = (byte) Integer.parseInt(color.substring(2), 16);
            sourceArray[index] = bColor;
            stringBuffer.replace(position, position + 4, "");

            index++;
        }
        return sourceArray;
    }

    /**
     * 字符串分割的方式
     */
    private byte[] parseArrayBySplit(String canvasStr) {
        byte[] sourceArray = new byte[447];
        //需要去掉所有的{、} 、换行符
        canvasStr = canvasStr.replaceAll("\\{", "");
        canvasStr = canvasStr.replaceAll("\\}", "");
        canvasStr = canvasStr.replaceAll("\\n", "");
        Logger.d(TAG, "  content = " + canvasStr);
        // After stripping, each comma-separated entry must begin with a two-character prefix,
        // which substring(2) drops to leave the hex digits.
        String[] elementArray = canvasStr.split(",");
        int index = 0;
        // Walks the entries backwards in steps of 3 while keeping each triple's own order: entries
        // 444, 445 and 446 fill bytes 0 to 2, and entries 0, 1 and 2 land in bytes 444 to 446.
        // That gives 149 triples and all 447 bytes, so at least 447 entries are needed.
        for (int i = 444; i >= 0; ) {
            String red = elementArray[i].substring(2);
            String green = elementArray[i + 1].substring(2);
            String blue = elementArray[i + 2].substring(2);
            //rgb进行逆序
            Logger.d(TAG, " red  = " + red + " green = " + green + " blue = " + blue);
            byte bRed = (byte) Integer.parseInt(red, 16);
            byte bGreen = (byte) Integer.parseInt(green, 16);
            byte bBlue = (byte) Integer.parseInt(blue, 16);
            sourceArray[index] = bRed;
            index++;
            sourceArray[index] = bGreen;
            index++;
            sourceArray[index] = bBlue;
            index++;
            i -= 3;
        }
        Logger.d(TAG, "  datas = " + elementArray.length);
        return sourceArray;
    }

    /**
     * 通过正则表达式的方式求解
     */
    private byte[] parseArrayByRegex(String canvasStr) {
        byte[] sourceArray = new byte[447];
        // Only "0x" plus exactly two hex digits counts, so braces, commas and line breaks need no
        // stripping; bytes keep document order.
        String regEx = "0x[A-Fa-f0-9]{2}";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(canvasStr);
        int index = 0;
        while (matcher.find() && index < sourceArray.length) {
            String color = matcher.group();
            Logger.d(TAG, "  color = " + color);
            byte bColor = (byte) Integer.parseInt(color.substring(2), 16);
            sourceArray[index] = bColor;
            index++;
        }
        Logger.d(TAG, "  count = " + index);
        return sourceArray;
    }

    /**
     * 逆序方式
     */
    private byte[] parseReverserContentBySplit(String content) {
        int index = 0;
        // Splitting on ",{" cuts the text into brace blocks. Walking them from last to first
        // reverses the block order while bytes inside each block keep theirs, whereas
        // parseArrayBySplit reverses per triple.
        String[] subArray = content.split(",\\{");
        String regEx = "0x[A-Fa-f0-9]{2}";
        Pattern pattern = Pattern.compile(regEx);
        byte[] sourceArray = new byte[447];
        for (int i = subArray.length - 1; i >= 0; i--) {
            String subContent = subArray[i];
            Logger.d(TAG, "  subContent = " + subContent);
            Matcher matcher = pattern.matcher(subContent);
            while (matcher.find() && index < sourceArray.length) {
                String color = matcher.group();
                Logger.d(TAG, "  color = " + color);
                byte bColor = (byte) Integer.parseInt(color.substring(2), 16);
                sourceArray[index] = bColor;
                index++;
            }
        }
        Logger.d(TAG, "  count = " + index);
        return sourceArray;
    }

    private byte[] getImgDataByText(Context context, String imgName) {
        // Reads "<imgName>.txt" from assets and decodes it with the split parser, so the asset
        // must follow that parser's triple layout.
        String content = FileUtil.getStringFromAssets(context.getApplicationContext(), imgName + ".txt");
        Logger.d(TAG, "  str = " + imgName + "  content = " + content);
        return parseArrayBySplit(content);
    }

    private byte[] getImgData(Context context, String imgName) {
        int resId = context.getResources().getIdentifier(imgName, "raw", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(resId));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // 154 sample points (14 by 11) times 3 colour bytes gives 462.
        byte[] finalArr = new byte[462];
        // sample a 14 x 11 grid, starting at the centre of the first cell
        int wStep = w / 14;
        int hStep = h / 11;
        // For a 140 by 110 bitmap both steps are 10 and sampling starts at x = 5, y = 5, so x runs
        // 5..135 and y runs 5..105.
        int wStart = wStep / 2;
        int hStart = hStep / 2;
        Logger.d(TAG, "  w = " + w + " h = " + h);
        Logger.d(TAG, "  wStart = " + wStart + " hStart = " + hStart);
        Logger.d(TAG, "  wStep = " + wStep + " hStep = " + hStep);
        int index = 0;
        int finalIndex = 0;
        // Columns form the outer loop, so the output is column-major: all rows of the first
        // sampled column come before the second column.
        for (int i = wStart; i < w; i += wStep) {
            for (int j = hStart; j < h; j += hStep) {
                int pixel = bitmap.getPixel(i, j);
                byte[] rgb = {(byte) (Color.red(pixel) & 0xff), (byte) (Color.green(pixel) & 0xff), (byte) (Color.blue(pixel) & 0xff)};
                // When the dimensions are not multiples of 14 and 11 the loops can visit extra
                // points; this cap keeps the first 154 so the copy stays inside finalArr.
                if (index < 154) {
                    System.arraycopy(rgb, 0, finalArr, finalIndex, 3);
                    finalIndex += 3;
                    index++;
                }
            }
        }
        return finalArr;
    }


    public void sendCommandForCanvas(LightPackageItem packageItem, LightPatternItem patternItem, byte displayMode) {
        // The activity is held weakly; the context it yields is used only to read the pattern's
        // asset text.
        Context context = activityWeakReference.get();
        // The canvas bytes come from the text asset named by getImgForDevice and are parsed by
        // parseArrayBySplit, not sampled from a bitmap.
        byte[] canvasData = getImgDataByText(context, patternItem.getImgForDevice());
        SetLedCanvasPackageCommand canvasPackageCommand =
                new SetLedCanvasPackageCommand(packageItem.getPackageId(), displayMode, patternItem.getPatternId(), canvasData);
        DeviceStatusControl deviceController = DeviceMgr.INSTANCE.getDeviceController(mainDevice);
        deviceController.sendCommand(mainDevice, canvasPackageCommand, null);
        logUpdateLightShowAction("change_light_pattern");
    }

    public void sendCommandForPreviewCanvasPattern(LightPackageItem packageItem, LightPatternItem patternItem) {
        // Uses the same asset parsing as sendCommandForCanvas, but the preview command carries no
        // display mode and is logged as a preview.
        Context context = activityWeakReference.get();
        byte[] canvasData = getImgDataByText(context, patternItem.getImgForDevice());
        PreviewCanvasPatternCommand canvasPatternCommand =
                new PreviewCanvasPatternCommand(packageItem.getPackageId(), patternItem.getPatternId(), canvasData);
        DeviceStatusControl deviceController = DeviceMgr.INSTANCE.getDeviceController(mainDevice);
        deviceController.sendCommand(mainDevice, canvasPatternCommand, null);
        logUpdateLightShowAction("preview_light_pattern");
    }
}
