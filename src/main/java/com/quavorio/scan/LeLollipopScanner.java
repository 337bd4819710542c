/*
 * Runs a repeating Bluetooth LE scan on the main looper and picks out advertisements whose vendor
 * bytes carry a supported product id and a passing CRC. startScan notifies the listener and posts
 * MSG_RESCAN. The handler then alternates one second with the radio scan stopped and eight seconds
 * scanning, until stopScan clears both timer messages. Each result goes through scanCallback,
 * which decodes the pid, mid and CRC fields and reports the CRC outcome. A passing item is posted
 * as MSG_DEVICE_FOUNDED, whose handling stops the whole scan before calling onFound. The listener
 * checks and callbacks used here, such as onFound and isAllDeviceConnected, are inherited from
 * BaseScanner.
 */
package com.quavorio.scan;

import android.annotation.SuppressLint;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.quavorio.access.BtUtil;
import com.quavorio.log.Logger;
import com.quavorio.sdk.utils.CRC16;
import com.quavorio.utils.LibUtils;

import java.util.List;
import java.util.Map;

/**
 * le scanner to do ble scan on android 5.0+
 */
public class LeLollipopScanner extends BaseScanner {

    private static final String TAG = LeLollipopScanner.class.getSimpleName();
    /**
     * Message codes for leHandler: a found device, the stop half of the scan cycle, and the start
     * half of the cycle.
     */
    private static final int MSG_DEVICE_FOUNDED = 0;
    private static final int MSG_RESCAN = 1;
    private static final int MSG_RESCAN_START = 2;

    /**
     * Bound to the main looper, so scan start and stop and the onFound delivery all run on the
     * main thread in message order.
     */
    private LeHandler leHandler;
    private BluetoothLeScanner mLeScanner;

    public LeLollipopScanner(Context context) {
        super(context);
        leHandler = new LeHandler(Looper.getMainLooper());
        // getBluetoothLeScanner returns null while Bluetooth is off, so mLeScanner can be null
        // until startBleScan fetches it again.
        mLeScanner = getBluetoothAdapter().getBluetoothLeScanner();
    }

    /**
     * start scanning
     */
    @Override
    public void startScan(ScanListener scanListener) {
        super.startScan(scanListener);
        // super.startScan runs before this check, so it is reached even when the call then returns
        // early because a scan is already running.
        if (isScanning()) {
            Logger.w(TAG, "startScan already scanning...");
            return;
        }
        Logger.d(TAG, "startScan");

        onScanStart();
        // Starts the cycle with MSG_RESCAN, which first stops any radio scan and then starts a
        // fresh one one second later.
        leHandler.sendEmptyMessage(MSG_RESCAN);
    }

    @Override
    public void stopScan() {
        try {
            if (!isScanning()) {
                Logger.w(TAG, "stopScan already stopped scanning...");
                return;
            }
            Logger.d(TAG, "stopScan");
            // Removing both cycle messages keeps a pending MSG_RESCAN_START from restarting the
            // radio. A queued MSG_DEVICE_FOUNDED is not removed and still reaches onFound.
            stopBleScan();
            leHandler.removeMessages(MSG_RESCAN);
            leHandler.removeMessages(MSG_RESCAN_START);
            onScanFinish();
        } catch (Exception e) {
            Logger.e(TAG, "Exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * Nothing is released here; the radio scan is stopped only through stopScan.
     */
    @Override
    public void close() {
    }

    /**
     * start the ble scan.
     * this function is called in handler
     */
    private void startBleScan() {
        // With Bluetooth off this returns without scanning, but the handler still schedules the
        // next MSG_RESCAN. The cycle therefore retries every nine seconds until Bluetooth is on or
        // stopScan is called.
        if (!BtUtil.INSTANCE.isBtEnabled()) {
            Logger.d(TAG, "startBleScan failed Bt is not enabled");
            return;
        }

        Logger.d(TAG, "startBleScan");
        try {
            ScanSettings.Builder scanBuilder;
            // Below Android 12 the callback type is set to all matches; from Android 12 on, the
            // builder's default callback type is kept.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                scanBuilder = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            } else {
                scanBuilder = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            }
            if (mLeScanner == null) {
                mLeScanner = getBluetoothAdapter().getBluetoothLeScanner();
            }
            // No filters are passed, so every advertisement is reported and all filtering happens
            // in onScanResult. If the scanner is still null, the exception lands in the catch and
            // is only logged.
            mLeScanner.startScan(null, scanBuilder.build(), scanCallback);
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
    }


    /**
     * stop the ble scan
     */
    private void stopBleScan() {
        try {
            Logger.d(TAG, "stopBleScan");
            // mLeScanner stays null if it was never obtained, and then there is nothing to stop.
            if(mLeScanner != null) {
                mLeScanner.stopScan(scanCallback);
            }
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
    }


    /**
     * do process in this callback
     */
    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanFailed(int errorCode) {
            Logger.e(TAG, "on scan failed, le scan callback, erorr code: " + errorCode);
            super.onScanFailed(errorCode);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            try{
                // Results without a device, a scan record or a device name are dropped before any
                // vendor data is read, so unnamed advertisers never reach the pid check.
                if(result.getDevice() == null){
                    Logger.e(TAG, "onScanResult skip, reason - No Device");
                    return;
                }
                if(result.getScanRecord() == null){
                    Logger.e(TAG, "onScanResult skip, reason - No ScanRecord");
                    return;
                }
                if(result.getDevice().getName() == null){
                    String content = printLog(result);
                    Logger.e(TAG, "onScanResult skip, reason - No DeviceName, " + content);
                    return;
                }

                String deviceName = result.getDevice().getName();
                Logger.i(TAG, "onScanResult " + deviceName + "-------------------> " + result);

                // Once every device is connected, the next result stops the whole scan instead of
                // being processed.
                if(isAllDeviceConnected()){
                    Logger.e(TAG, "onScanResult " + deviceName + ",skip, reason - Already connected --");
                    stopScan();
                    return;
                }

                // Vendor bytes come from manufacturer data under id 0xecb, falling back to the
                // service data keyed by SERVICE_DATA. If both are absent, the advertiser is
                // skipped.
                byte[] vendorData = result.getScanRecord().getManufacturerSpecificData(0xecb);
                byte[] serviceData = null;
                if(vendorData == null){
                    serviceData = result.getScanRecord().getServiceData(SERVICE_DATA);
                    vendorData = serviceData;
                }
                if(vendorData == null){
                    String content = printLog(result);
                    Logger.e(TAG, "onScanResult " + deviceName + ",skip, reason - No vendorData, deviceName: " + result.getDevice().getName() + ", " + content);
                    return;
                }

                // The reads below go up to index 4, so an array of one to four bytes throws there
                // and the catch at the end drops the result.
                if(vendorData.length < 1){
                    String content = printLog(result);
                    Logger.e(TAG, "onScanResult " + deviceName + ",skip, reason - VendorData.length is 0, deviceName: " + result.getDevice().getName() + ", " + content);
                    return;
                }

                String content = printLog(result);
                Logger.i(TAG,  "onScanResult " + deviceName + ", support deviceName: " + result.getDevice().getName() + ", " + content);


                // Bytes 0 and 1 hold the pid low byte first, so they are swapped before hex
                // encoding: bytes 0x34, 0x12 are encoded as 0x12 then 0x34.
                String pid = LibUtils.bytesToHex(new byte[]{vendorData[1],vendorData[0]});

                if(!isDevSupportAndUsingBLE(pid)){
                    Logger.e(TAG, "onScanResult " + deviceName + ",skip, reason - Not support this pid: " + pid );
                    return;
                }

                // Byte 2 is masked to an unsigned value, so a raw byte of -1 becomes mid 255.
                int mid = vendorData[2] & 0xff;
                Logger.i(TAG, "onScanResult " + deviceName + ", support this pid: " + pid + ", mid: " + mid);
                // Bytes 3 and 4 form the first CRC field and are likewise swapped to high byte
                // first before CRC16.compareCRC checks them.
                byte[] crcData = new byte[]{vendorData[4], vendorData[3]};
                boolean crc0 = CRC16.compareCRC(crcData);
                Logger.i(TAG, "onScanResult "+deviceName+", support crc0: "+LibUtils.bytesToHex(crcData) + ",isCrc0Pass:" + crc0);

                boolean crc1 = false;
                byte[] crcData1 = new byte[2];
                // The second CRC field at bytes 5 and 6 exists only when the array has at least
                // seven bytes. Otherwise crc1 stays false and only the first field can pass.
                if(vendorData.length >= 7) {
                    crcData1[0] = vendorData[6];
                    crcData1[1] = vendorData[5];

                    crc1 = CRC16.compareCRC(crcData1);
                    Logger.i(TAG, "onScanResult "+deviceName+", support crc1: "+LibUtils.bytesToHex(crcData1) + ",isCrc1Pass:" + crc1);
                }
                final FoundedItem foundedItem = new FoundedItem();
                foundedItem.bluetoothDevice = result.getDevice();
                foundedItem.pid = pid;
                foundedItem.mid = mid;
                // Bytes 7 and 8 exist only with nine or more bytes and feed btAddressCrc; shorter
                // data leaves that field unset.
                if(vendorData.length >= 9){
                    byte[] btAddressCrcData = new byte[]{vendorData[8], vendorData[7]};
                    foundedItem.btAddressCrc = CRC16.getCRC(btAddressCrcData);
                }

                // The listener hears of the CRC failure before the return, with pid and mid filled
                // in but no crc string.
                if(!crc0 && !crc1){
                    Logger.e(TAG, "onScanResult "+deviceName+",skip, reason - CRC Not pass");
                    onCRCStatus(foundedItem, false);
                    return;
                }

                String crc;
                // When both fields pass, the text of the first field is stored.
                if(crc0){
                    crc = LibUtils.bytesToHex(crcData);
                }else{
                    crc = LibUtils.bytesToHex(crcData1);
                }

                Logger.i(TAG, "onScanResult "+deviceName+", support crc-"+crc+" is right, found a device " + result.getDevice().getName() +", current CRC: " + crc);
                foundedItem.crc = crc;

                onCRCStatus(foundedItem, true);

                // Removing any pending found message first means a burst of results queued before
                // the handler runs collapses to the latest item.
                leHandler.removeMessages(MSG_DEVICE_FOUNDED);
                final Message msg = new Message();
                msg.obj = foundedItem;
                msg.what = MSG_DEVICE_FOUNDED;
                Logger.d(TAG, "onScanResult "+deviceName+", support foundedItem: " + foundedItem);
                leHandler.sendMessage(msg);
            }catch (Exception e){
                Logger.e(TAG, "onScanResult skip, reason - exception appear: "+e.getMessage());
                return;
            }
        }

        // Batched results are ignored; only per-result callbacks are handled.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }
    };

    /**
     * le handler, do start/stop ble scan in the handler
     */
    private class LeHandler extends Handler {
        LeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DEVICE_FOUNDED: {
                    // Stopping before reporting means each delivered found message ends the scan,
                    // and a new startScan is needed to search again.
                    stopScan();
                    FoundedItem foundedItem = (FoundedItem) msg.obj;
                    Logger.d(TAG, "handle found device message do onFound");
                    onFound(foundedItem);
                    Logger.d(TAG, "handle found device message do onFound done");
                    break;
                }
                case MSG_RESCAN: {
                    Logger.d(TAG, " <--------------- scanning...------------>");
                    // Stop half of the cycle: the radio scan is stopped and is restarted one
                    // second later.
                    stopBleScan();
                    leHandler.sendEmptyMessageDelayed(MSG_RESCAN_START, 1000);
                    break;
                }
                case MSG_RESCAN_START: {
                    Logger.d(TAG, " <---------------rescan cycle scanning...------------>");
                    // Start half of the cycle: scanning runs for eight seconds before MSG_RESCAN
                    // stops it again, giving a nine-second period.
                    startBleScan();
                    leHandler.sendEmptyMessageDelayed(MSG_RESCAN, 8000);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Builds a one-line dump of the scan record for logs. Manufacturer entries appear as hex
     * id=[bytes], then service-data entries as uuid=[bytes], and empty arrays are skipped. An
     * exception in either section is printed, and the text is still closed with its braces.
     */
    private String printLog(ScanResult result){
        StringBuilder content = new StringBuilder();
        content.append("Manufacture{");
        try {
            SparseArray<byte[]>  manuArray = result.getScanRecord().getManufacturerSpecificData();

            for (int i = 0; i < manuArray.size(); i++) {
                int key = manuArray.keyAt(i);
                byte[] data = manuArray.valueAt(i);
                if(data.length > 0)
                    content.append(Integer.toHexString(key)).append("=").append("[" + LibUtils.bytesToHex(data) + "] ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        content.append("}, ServiceData{");

        try {

            Map<ParcelUuid, byte[]> map = result.getScanRecord().getServiceData();
            for (Map.Entry<ParcelUuid, byte[]> entry : map.entrySet()) {
                ParcelUuid uuid = entry.getKey();
                byte[] data = entry.getValue();
                if(data.length > 0)
                    content.append(uuid.getUuid().toString()).append("=").append("[" + LibUtils.bytesToHex(data) + "] ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        content.append("}");

        return content.toString();
    }
}
