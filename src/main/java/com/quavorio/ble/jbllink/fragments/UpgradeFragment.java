/*
 * Runs a three-step firmware upgrade screen. Step one downloads one or two release images into the
 * app update folder under a temporary extension, renames each to its final name, and checks its
 * MD5 against the release record. Step two hands the files to LinkedDeviceControl for flashing and
 * relays its progress and completion callbacks. Step three shows success. The instance fields
 * currentStep, upgrading and dfuInProgress drive the lifecycle callbacks: onPause cancels
 * downloads and, if a transfer was running, shows the sending-failure view. goStep1 has to run
 * after LinkedDeviceControl's release list is filled.
 */
package com.quavorio.ble.jbllink.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavorio.ble.jbllink.AppConfigHelper;
import com.quavorio.ble.jbllink.MainActivity;
import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.controls.UCUpgradeStep1;
import com.quavorio.ble.jbllink.controls.UCUpgradeStep2;
import com.quavorio.ble.jbllink.controls.UCUpgradeStep3;
import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.bluetooth.SppCmdHelper;
import com.quavorio.ble.jbllink.business.LinkedDeviceControl;
import com.quavorio.ble.jbllink.fragments.dialogs.MyMessageDialogFragment;
import com.quavorio.ble.jbllink.interfaces.ClickAction;
import com.quavorio.ble.jbllink.io.FileHelper;
import com.quavorio.ble.jbllink.models.DeviceReleaseModel;
import com.quavorio.ble.jbllink.models.DeviceVersionModel;
import com.quavorio.ble.jbllink.network.NetworkStreamHelper;
import com.quavorio.sdk.utils.MD5Util;
import com.quavorio.sdk.utils.NetworkUtil;
import com.quavorio.ble.jbllink.utils.MyUIHelper;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class UpgradeFragment extends BaseActivity {
    private static final String LOG_TAG = "UpgradeFragment";
    /**
     * Set by a download thread that threw. Progress callbacks check it and stop the download.
     * goStep1 clears it before starting a new download.
     */
    private boolean downloadFailed = false;

    public UCUpgradeStep1 stepOneView;
    public UCUpgradeStep2 stepTwoView;
    public UCUpgradeStep3 stepThreeView;
    public TextView statusText;

    /**
     * Static, so the value is shared by all instances: 0 after resetState, 1 while downloading, 2
     * while sending to the device, 3 after success. onPause and onDfuCancelled branch on it.
     */
    public static int currentStep;

    /**
     * True while a download thread is running. onPause uses it to switch step one to its failure
     * view.
     */
    public static boolean upgrading;

    /**
     * Set true on the worker thread in goStep2 just before the DFU request. onPause reads it to
     * decide whether to post the sending-failure view.
     */
    public boolean dfuInProgress = false;
    public boolean stepDone = false;
    public boolean sendingFailed = false;


    public int deviceId;

    DeviceReleaseModel primaryFirmware;
    DeviceReleaseModel secondaryFirmware;

    /**
     * firmwarePath and binPath are the final file names; the "2" variants are the temporary
     * download targets that get renamed once complete.
     */
    private String firmwarePath = "";
    private String firmwarePath2 = "";
    private String binPath = "";
    private String binPath2 = "";

    private String dfuExtension = ".dfu";
    private String dfu2Extension = ".dfu2";
    private String binExtension = ".bin";
    private String bin2Extension = ".bin2";

    /**
     * Progress is reported on a 0–10000 scale when two images are fetched. The first image fills
     * 0–7000 and the second 7000–10000.
     */
    private double maxProgress = 10000.0;
    private double dfuProgressWeight = 7000.0;
    private double binProgressWeight = 3000.0;
    /**
     * Progress, completion and failure updates from worker threads are posted through this
     * handler, so the views are touched only on the handler's thread.
     */
    Handler handler = new Handler();
    Runnable progressRunnable = null;

    MyMessageDialogFragment activeDialog = null;
    MyMessageDialogFragment cancelDialog = null;
    Thread downloadThread = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upgrade, container, false);
        rootView.setOnClickListener(this);

        bindViews(rootView);

        // deviceId stays 0 when no main device model exists yet.
        if (MainActivity.mainDeviceModel!=null) {
            deviceId = MainActivity.mainDeviceModel.devInfo.PID;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.info("UpgradeFragment 3------notifyDfuCancel");
        // Tells the SPP layer any DFU is cancelled whenever the view is destroyed, regardless of
        // step.
        SppCmdHelper.notifyDfuCancel();
    }

    @Override
    public void onPause() {

        // Dropping the runnable reference does not stop runnables already posted to the handler.
        progressRunnable = null;
        if (upgrading)
            handler.post(()->stepOneView.showFailContent());
        if(!LinkedDeviceControl.keepConnected) {
            // This test must run before dfuInProgress is cleared two lines below. The failure view
            // is posted one second later, and only for non-legacy devices with a transfer under
            // way.
            if (MainActivity.mainDeviceModel != null && !MyUIHelper.isLegacy(MainActivity.mainDeviceModel.devInfo.PID) && dfuInProgress) {
                handler.postDelayed(() -> goSendingFailure(), 1000L);
            }
            upgrading = false;
            dfuInProgress = false;
            if (activeDialog != null) {
                activeDialog.dismiss();
                activeDialog = null;
            }
            stopDownload();
            // For legacy devices in the sending step, dfuInProgress is set back to true instead of
            // sending a cancel notice. Other devices in step two get a cancel notice.
            if (currentStep == 2) {
                if (MainActivity.mainDeviceModel != null && MyUIHelper.isLegacy(MainActivity.mainDeviceModel.devInfo.PID)) {
                    dfuInProgress = true;
                } else {
                    AppLogger.info("UpgradeFragment 4------notifyDfuCancel");
                    SppCmdHelper.notifyDfuCancel();
                }
            }
        }else
        {
            if (MainActivity.mainDeviceModel != null && dfuInProgress){
                handler.postDelayed(()->goSendingFailure(), 1000L);
            }
            upgrading = false;
            dfuInProgress = false;
            if (activeDialog!= null) {
                activeDialog.dismiss();
                activeDialog = null;
            }
            stopDownload();
            AppLogger.info("UpgradeFragment 6------notifyDfuCancel");
            SppCmdHelper.notifyDfuCancel();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Cancels any download left over from before the pause before clearing
        // MainActivity.paused.
        stopDownload();
        MainActivity.paused = false;
        super.onResume();
    }

    @Override
    public void resetState() {
        MainActivity.inUpgradePage = false;
        currentStep = 0;
        dfuInProgress = false;
        stepDone = false;
        sendingFailed = false;
        stopDownload();
        super.resetState();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        MainActivity.inUpgradePage = true;
        MainActivity.pendingFlag = false;
        LinkedDeviceControl.Instance.dfuCancelled = false;
        stopDownload();
    }


    /**
     * Keeps only the current firmware file, plus the BIN file when binPath is non-empty, and
     * deletes every other file in the update folder. That includes temporary ".dfu2"/".bin2" files
     * and images from other releases. Names are compared case-insensitively.
     */
    private void deleteStaleFiles() {
        ArrayList<File> list = new ArrayList<>();
        FileHelper.ListFiles(list, AppConfigHelper.AppUpdatePath, false);
        for (int i = 0; i < list.size(); i++) {
            File f = list.get(i);
            String fn = f.getAbsolutePath();
            if (TextUtils.isEmpty(binPath)) {
                if (!fn.equalsIgnoreCase(firmwarePath))
                    f.delete();
            } else {
                if (!fn.equalsIgnoreCase(firmwarePath) && !fn.equalsIgnoreCase(binPath))
                    f.delete();
            }
        }
    }

    private void goUpgradeSuccess() {
        AppLogger.debug("UpgradeFragmentgoStepDone");
        currentStep = 3;
        dfuInProgress = false;
        stepDone = true;
        // pendingFlag becomes true only for non-legacy devices. This line needs mainDeviceModel to
        // be non-null.
        MainActivity.pendingFlag = !MyUIHelper.isLegacy(MainActivity.mainDeviceModel.devInfo.PID);

        //update firmware version
        String tag = primaryFirmware.ID;
        // The new version is built from the primary release ID, even when a secondary image was
        // also flashed.
        LinkedDeviceControl.Instance.newDeviceVersion = DeviceVersionModel.getDeviceVersionModel(MainActivity.mainDeviceModel.devInfo.PID, tag, false);

        stepOneView.hide();
        stepTwoView.hide();
        stepThreeView.show();
        stepThreeView.showUpgradeSuccessContent();
        // The success button clears the failure and done flags, then opens discovery if the
        // activity instance still exists.
        stepThreeView.upgradeSuccessAction = new ClickAction() {
            @Override
            public void onClick() {
                sendingFailed = false;
                stepDone = false;
                AppLogger.debug("UpgradeFragment  upgradeSuccessAction");
                if (MainActivity.instance != null) {
                    DeviceImages2.openDiscovery(MainActivity.instance);
                }
            }
        };
    }

    private void bindViews(View view) {
        stepOneView = view.findViewById(R.id.ucUpgradeStep1);
        stepTwoView = view.findViewById(R.id.ucUpgradeStep2);
        stepThreeView = view.findViewById(R.id.ucUpgradeStep3);

        {
            stepOneView.retryAction = new ClickAction() {
                @Override
                public void onClick() {
                    // Deleting the firmware file makes goStep1 find it missing and download it
                    // again. Without a network connection, only the delete happens.
                    FileHelper.DeleteFile(firmwarePath, false);
                    if (NetworkUtil.isNetworkConnected(activity))
                        goStep1();
                }
            };
        }
    }

    private void startDfuDownload() {
        // Cancels and forgets any earlier download thread first. That way its catch block sees a
        // different current thread and exits quietly.
        stopDownload();
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    upgrading = true;
                    AppLogger.debug("UpgradeFragment disconnect called in startDownloading");
                    // Closes any previous network stream before this download starts.
                    NetworkStreamHelper.disconnect();
                    NetworkStreamHelper.DownloadFile(primaryFirmware.URL, firmwarePath2, new MyAction() {
                        @Override
                        public <T> void OnAction(T total, T current) {
                            // Any progress tick while the upgrade dialog is showing, or after a
                            // failure, cancels the download instead of updating the view.
                            if (MainActivity.instance.upgradeDialog != null || downloadFailed) {
                                stopDownload();
                                return;
                            }
                            progressRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Both values arrive as generic T and are parsed from their
                                    // string form, so they must print as whole numbers.
                                    long totalLong = Long.parseLong(total.toString());
                                    long currentLong = Long.parseLong(current.toString());
                                    // One image shows raw bytes against the total. With two
                                    // images, progress is scaled into the first 7000 of 10000; for
                                    // example, current 500 of total 1000 gives 7000*500/1000 =
                                    // 3500.
                                    if (secondaryFirmware == null) {
                                        stepOneView.updateProgress((int) currentLong, (int) totalLong);
                                    } else {
                                        long progress = (int) (dfuProgressWeight * currentLong / totalLong);
                                        stepOneView.updateProgress((int) progress, (int) maxProgress);
                                    }
                                }
                            };
                            handler.post(progressRunnable);

                        }
                    }, new MyAction() {
                        @Override
                        public void OnAction() {
                            //-- download completed
                            upgrading = false;
                            // The file is renamed to its final name before the checksum, so a
                            // failed check leaves it in place. The retry action in bindViews
                            // removes it.
                            FileHelper.MoveFile(firmwarePath2, firmwarePath);
                            deleteStaleFiles();
                            String csString = MD5Util.md5ForFile(firmwarePath);
                            // A null checksum counts as a mismatch. The comparison ignores case.
                            if (csString != null && csString.equalsIgnoreCase(primaryFirmware.md5)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (secondaryFirmware == null) {
                                            goStep2();
                                        } else {
                                            // A BIN file that already exists on disk is reused, so
                                            // only the primary image was fetched.
                                            if (FileHelper.IsFileExit(binPath)) {
                                                goStep2();
                                            } else {
                                                startSecondaryDownload();
                                            }

                                        }
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        stepOneView.showFailContent();
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    // A thread that stopDownload already replaced or cleared exits without
                    // touching state or showing a failure.
                    if (Thread.currentThread() != downloadThread)
                        return;
                    upgrading = false;
                    downloadFailed = true;
                    stopDownload();
                    handler.post(() -> stepOneView.showFailContent());
                }
            }
        });
        downloadThread.start();
    }


    private void startSecondaryDownload() {
        // Same flow as startDfuDownload, for the second image written to binPath2 and renamed to
        // binPath.
        stopDownload();
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    upgrading = true;
                    AppLogger.debug("UpgradeFragment disconnect called in startDownloading2");
                    NetworkStreamHelper.disconnect();
                    NetworkStreamHelper.DownloadFile(secondaryFirmware.URL, binPath2, new MyAction() {
                        @Override
                        public <T> void OnAction(T total, T current) {
                            if (MainActivity.instance.upgradeDialog != null || downloadFailed) {
                                stopDownload();
                                return;
                            }
                            progressRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    long totalLong = Long.parseLong(total.toString());
                                    long currentLong = Long.parseLong(current.toString());
                                    // Offset by the primary weight to fill 7000–10000. For
                                    // example, current 250 of total 1000 gives 3000*0.25 + 7000 =
                                    // 7750.
                                    long progress = (int) (binProgressWeight * currentLong / totalLong + dfuProgressWeight);
                                    stepOneView.updateProgress((int) progress, (int) maxProgress);
                                }
                            };
                            handler.post(progressRunnable);

                        }
                    }, new MyAction() {
                        @Override
                        public void OnAction() {
                            //-- download completed
                            upgrading = false;
                            FileHelper.MoveFile(binPath2, binPath);
                            deleteStaleFiles();
                            String csString = MD5Util.md5ForFile(binPath);
                            // On a checksum match this goes straight to step two. The primary file
                            // was already verified before this download was chained.
                            if (csString != null && csString.equalsIgnoreCase(secondaryFirmware.md5)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        goStep2();
                                    }
                                });
                            } else {
                                // Unlike the primary path, a BIN file that fails its checksum is
                                // deleted right away, so the next goStep1 fetches it again.
                                FileHelper.DeleteFile(binPath, false);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        stepOneView.showFailContent();
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    if (Thread.currentThread() != downloadThread)
                        return;
                    upgrading = false;
                    downloadFailed = true;
                    stopDownload();
                    handler.post(() -> stepOneView.showFailContent());
                }
            }
        });
        downloadThread.start();
    }

    public void stopDownload() {
        // Raises the shared cancel flag read by NetworkStreamHelper, and interrupts and drops the
        // current thread so its catch block ignores later failures.
        NetworkStreamHelper.bCancelDownloadFile = true;
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
    }

    /**
     * Shows the step-two failure view. Its retry button reopens discovery instead of resending.
     */
    public void goSendingFailure() {
        AppLogger.debug("UpgradeFragmentgoSendingFailure");
        sendingFailed = true;
        stepTwoView.showFailContent();
        stepTwoView.retryAction = new ClickAction() {
            @Override
            public void onClick() {
                sendingFailed = false;
                AppLogger.debug("UpgradeFragmentstart DiscoveryActivity");
                DeviceImages2.openDiscovery(MainActivity.instance);
            }
        };
    }

    public void goStep1() {
        AppLogger.debug("UpgradeFragmentgoStep1");
        // Does nothing until the release list is loaded or while no device is connected.
        if (LinkedDeviceControl.Instance.deviceReleaseModelList == null)
            return;
        if (MainActivity.mainDeviceModel == null) {
            AppLogger.info("UpgradeFragment maindev is null");
            return;
        }
        // Device IDs in file names are the PID in lowercase hex; for example, PID 31 becomes "1f".
        String deviceIdStr = Integer.toHexString(MainActivity.mainDeviceModel.devInfo.PID);

        stepOneView.show();
        stepTwoView.hide();
        stepThreeView.hide();

        stepOneView.showNornalContent();

        currentStep = 1;
        dfuInProgress = false;
        stepDone = false;

        // Clears the reference left by a previous run before any new progress runnable is created.
        progressRunnable = null; //reset
        
        // With one release, its type picks the extension: null or "dfu" gives .dfu/.dfu2, any
        // other value gives .bin/.bin2. Dots are removed from the version, so "1.2.3" becomes
        // "123" in AppUpdatePath/1f_<md5>_123.dfu.
        if (LinkedDeviceControl.Instance.deviceReleaseModelList.size() == 1) {
            dfuProgressWeight = maxProgress;
            primaryFirmware = LinkedDeviceControl.Instance.deviceReleaseModelList.get(0);
            secondaryFirmware = null;
            String pureVersion = primaryFirmware.ID.replace(".", "");

            String dfuExt = primaryFirmware.type;
            String ext0 = dfuExtension;
            String ext1 = dfu2Extension;
            if (dfuExt == null) {
                ext0 = dfuExtension;
                ext1 = dfu2Extension;
            } else if (dfuExt.equalsIgnoreCase("dfu")) {
                ext0 = dfuExtension;
                ext1 = dfu2Extension;
            } else {
                ext0 = binExtension;
                ext1 = bin2Extension;
            }

            firmwarePath = AppConfigHelper.AppUpdatePath + "/" + deviceIdStr + "_" + primaryFirmware.md5 + "_" + pureVersion + ext0;
            firmwarePath2 = AppConfigHelper.AppUpdatePath + "/" + deviceIdStr + "_" + primaryFirmware.md5 + "_" + pureVersion + ext1;
        } else if (LinkedDeviceControl.Instance.deviceReleaseModelList.size() == 2) {
            // Resets the weights, because an earlier single-image run may have set
            // dfuProgressWeight to 10000.
            dfuProgressWeight = 7000.0;
            binProgressWeight = 3000.0;

            //DFU
            primaryFirmware = LinkedDeviceControl.Instance.deviceReleaseModelList.get(0);
            String pureVersion = primaryFirmware.ID.replace(".", "");
            firmwarePath = AppConfigHelper.AppUpdatePath + "/" + deviceIdStr + "_" + primaryFirmware.md5 + "_" + pureVersion + dfuExtension;
            firmwarePath2 = AppConfigHelper.AppUpdatePath + "/" + deviceIdStr + "_" + primaryFirmware.md5 + "_" + pureVersion + dfu2Extension;

            //BIN
            secondaryFirmware = LinkedDeviceControl.Instance.deviceReleaseModelList.get(1);
            pureVersion = secondaryFirmware.ID.replace(".", "");
            binPath = AppConfigHelper.AppUpdatePath + "/" + deviceIdStr + "_" + secondaryFirmware.md5 + "_" + pureVersion + binExtension;
            binPath2 = AppConfigHelper.AppUpdatePath + "/" + deviceIdStr + "_" + secondaryFirmware.md5 + "_" + pureVersion + bin2Extension;


        }
        if (!FileHelper.IsFileExit(firmwarePath)) {
            downloadFailed = false;
            startDfuDownload();
        } else {
            if (secondaryFirmware == null) {
                goStep2();
            } else {
                // When only the BIN file is missing, the primary download is started again. Its
                // completion then sees the BIN missing and chains to startSecondaryDownload.
                if (!FileHelper.IsFileExit(binPath)) {
                    downloadFailed = false;
                    startDfuDownload();
                } else {
                    goStep2();
                }
            }
        }
    }

    public void goStep2() {
        AppLogger.debug("UpgradeFragmentgoStep2");
        currentStep = 2;
        upgrading = false;
        dfuInProgress = false;
        stepDone = false;

        stepOneView.hide();
        stepTwoView.show();
        stepThreeView.hide();

        // A battery level below 100 skips flashing. The view shows the sending failure and the
        // device is disconnected.
        if (MainActivity.mainDeviceModel.devInfo.BatteryPower < 100) {
            goSendingFailure();
            AppLogger.debug("UpgradeFragment disconnect called in goStep2");
            LinkedDeviceControl.Instance.disconnect();
            return;
        }

        stepTwoView.showNormalContent();

        //-- prepare progress handler
        LinkedDeviceControl.Instance.dfuUpgradeProgressAction = new MyAction() {
            @Override
            public <T> void OnAction(T t1, T t2) {
                // Progress arrives as (total, current), which is the reverse of the order
                // updateProgress takes.
                long totalLong = Long.parseLong(t1.toString());
                long currentLong = Long.parseLong(t2.toString());
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stepTwoView.updateProgress((int) currentLong, (int) totalLong);
                    }
                });
            }
        };

        LinkedDeviceControl.Instance.dfuUpgradeCompletedAction = new MyAction() {
            @Override
            public void OnAction() {
                // Completion is posted to the handler because goUpgradeSuccess updates views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.info("UpgradeFragment dfuUpgradeCompletedAction stepdone");
                        goUpgradeSuccess();
                    }
                });
            }
        };

        // The DFU request runs on its own thread, so the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                dfuInProgress = true;
                if (secondaryFirmware == null) {
                    // Traditional, MCU and legacy devices take a single image as TRADITIONAL.
                    // Other DFU-capable devices flash it as BT when the type is null or "dfu" and as MCU
                    // otherwise.
                    if (MyUIHelper.isTraditionalDevice(MainActivity.mainDeviceModel.devInfo.PID) || MyUIHelper.isMcuDevice(MainActivity.mainDeviceModel.devInfo.PID) || MyUIHelper.isLegacy(MainActivity.mainDeviceModel.devInfo.PID)) {
                        LinkedDeviceControl.Instance.reqDfuStart(activity, SppCmdHelper.UpgradeSectionId.TRADITIONAL, firmwarePath, SppCmdHelper.UpgradeSectionId.None, null);
                    } else if (MyUIHelper.supportsDfu(MainActivity.mainDeviceModel.devInfo.PID)) {
                        SppCmdHelper.UpgradeSectionId bt_mcu = (primaryFirmware.type == null || primaryFirmware.type.equalsIgnoreCase("dfu")) ? SppCmdHelper.UpgradeSectionId.BT : SppCmdHelper.UpgradeSectionId.MCU;
                        LinkedDeviceControl.Instance.reqDfuStart(activity, bt_mcu, firmwarePath, SppCmdHelper.UpgradeSectionId.None, null);
                    }
                } else {
                    // With two images, the BIN file is passed as the MCU section and the DFU file
                    // as the BT section in one request.
                    LinkedDeviceControl.Instance.reqDfuStart(activity, SppCmdHelper.UpgradeSectionId.MCU, binPath, SppCmdHelper.UpgradeSectionId.BT, firmwarePath);
                }
            }
        }).start();
    }


    /**
     * Only switches the step-three content. The step views are not shown or hidden here.
     */
    public void showUpgradeProblem() {
        stepThreeView.showUpgradeProblemContent();
        stepThreeView.upgradeProblemAction = new ClickAction() {
            @Override
            public void onClick() {
                sendingFailed = false;
                AppLogger.debug("UpgradeFragmentstart DiscoveryActivity 1");
                if (MainActivity.instance != null)
                    DeviceImages2.openDiscovery(MainActivity.instance);
            }
        };
    }


    public void dismissCancelDialog() {
        if (cancelDialog != null) {
            try {
                // Any exception from dismissing is ignored, and the reference is cleared either
                // way.
                cancelDialog.dismiss();
            } catch (Exception e) {
            }
            cancelDialog = null;
        }
    }

    /**
     * Marks the cancel on LinkedDeviceControl before resetting. Outside step one it also returns
     * to discovery, and then it always sends a cancel notice.
     */
    public void onDfuCancelled() {
        LinkedDeviceControl.Instance.dfuCancelled = true;
        if(currentStep == 1) {
            resetState();
        }else {
            resetState();
            AppLogger.debug("UpgradeFragmentstart DiscoveryActivity 2");
            DeviceImages2.openDiscovery(MainActivity.instance);
        }
        AppLogger.info("UpgradeFragment 5------notifyDfuCancel");
        SppCmdHelper.notifyDfuCancel();
    }
    public void showCancelDialog() {
        // Any earlier cancel dialog is closed first, so only one is open at a time. Only the OK
        // button has an action here.
        dismissCancelDialog();

        cancelDialog = new MyMessageDialogFragment(activity);
        cancelDialog.setCancelable(true);
        cancelDialog.bEnableOKButton = true;
        cancelDialog.okAction = new MyAction() {
            @Override
            public void OnAction() {
                onDfuCancelled();
            }
        };
        cancelDialog.showDialog(getString(R.string.jbllink_cancel_upgrade), getString(R.string.cancel_upgrade_message), getString(R.string.yes), getString(R.string.no));
    }
}
