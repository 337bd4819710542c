/*
 * Keeps the Bluetooth socket link to the main speaker and turns its byte traffic into model and
 * view updates, and also runs the speaker's firmware transfer. connect opens the socket on a
 * worker thread, passes the output stream to SppCmdHelper, starts a reader thread and sends the
 * first queries. Each buffer the reader gets is hex-encoded, cut back into "aa"-headed frames and
 * dispatched by prefix to battery, channel, version, LED, colour and upgrade handling. The upgrade
 * is a call-and-reply loop: reqDfuStart loads one or two images into memory, and each status frame
 * from the device triggers the next 120-byte package or section start, with curUpgradeStep
 * tracking the section. Work that touches views is posted through the inherited handler, and a
 * version-check AsyncTask runs one second after each connection.
 */
package com.quavorio.ble.jbllink.business;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.AppConfigHelper;
import com.quavorio.ble.jbllink.MainActivity;
import com.quavorio.ble.jbllink.MyApplication;
import com.quavorio.ble.jbllink.Pulse2AnimationActivity;
import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.bluetooth.BluetoothHelper;
import com.quavorio.ble.jbllink.bluetooth.SppCmdHelper;
import com.quavorio.ble.jbllink.controls.UCLinkedDevice;
import com.quavorio.ble.jbllink.fragments.UpgradeFragment;
import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.models.DevInfoModel;
import com.quavorio.ble.jbllink.models.DeviceModel;
import com.quavorio.ble.jbllink.models.DeviceReleaseModel;
import com.quavorio.ble.jbllink.models.DeviceVersionModel;
import com.quavorio.ble.jbllink.utils.DateTimeHelper;
import com.quavorio.ble.jbllink.utils.DevInfoModelHelper;
import com.quavorio.ble.jbllink.utils.DialogFragmentHelper;
import com.quavorio.ble.jbllink.utils.DisConnectOnUpgrade2Helper;
import com.quavorio.ble.jbllink.utils.HexHelper;
import com.quavorio.ble.jbllink.utils.MyUIHelper;
import com.quavorio.ble.jbllink.utils.StringHelper;

import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.DfuCRC;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Many fields are static so code holding no reference can reach this object's state; Instance
 * points at the most recently constructed control.
 */
public class LinkedDeviceControl extends linkedDeviceView {

	/**
	 * Set when a resume point shows an unfinished transfer outside disconnect-on-upgrade mode,
	 * just before that transfer is cancelled.
	 */
	public static boolean isHideDisconnectDialog = false;
	/**
	 * Set when another app takes the link while an upgrade is running.
	 */
	public static boolean isCloseDeviceDownloading = false;
	/**
	 * Static so the static isConnected can test it; connect opens a new socket only when this is
	 * null or not connected, and disconnect closes and clears it.
	 */
	public static BluetoothSocket mSocket = null;
	public static LinkedDeviceControl Instance;
	static long msCurTime = System.currentTimeMillis();
	boolean isRestartDevice = false;
	boolean needReSend = true;
	/**
	 * Byte offset reported in an aa4904 frame, stored only in disconnect-on-upgrade mode;
	 * sendDfuData turns it into a package index once and then zeroes it.
	 */
	int resumePoint = 0;
	/**
	 * Set only after a non-empty release list has been compared with the device version.
	 */
	public boolean versionChecked = false;
	public boolean canShowUpgradeIcon = false;
	/** Keeps the link up while the upgrade page pauses (the transfer is then cancelled). */
	public static boolean keepConnected = false;
	/** Set while a Charge3 is expected to reconnect during step 2 of an upgrade. */
	public static boolean reconnectPending = false;
	/** Set to let the next two disconnects return to the main content instead of leaving. */
	public static boolean retryDisconnect = false;
	public boolean dfuCancelled = false;
	/** The Pulse2 ambient sounds are offered for download. */
	public boolean ambientEnabled = true;

	/**
	 * The control is the click listener for the party, stereo and switch views; party mode starts
	 * selected until an aa1203 channel report says otherwise.
	 */
	public LinkedDeviceControl(MainActivity ma, FrameLayout layoutLinkedDeviceList, ImageView ivSwitchDevice,
			LinearLayout layoutChannelMode) {
		Instance = this;
		canShowUpgradeIcon = false;
		this.m_layoutLinkedDeviceList = layoutLinkedDeviceList;
		this.m_layoutChannelMode = layoutChannelMode;

		layoutPartyMode = (FrameLayout) m_layoutChannelMode.findViewById(R.id.layoutPartyMode);
		layoutStereo = (FrameLayout) m_layoutChannelMode.findViewById(R.id.layoutStereo);
		tvPartyMode = (TextView) m_layoutChannelMode.findViewById(R.id.tvPartyMode);
		tvStereo = (TextView) m_layoutChannelMode.findViewById(R.id.tvStereo);
		this.ivSwitchDevice = ivSwitchDevice;

		layoutPartyMode.setOnClickListener(this);
		layoutStereo.setOnClickListener(this);

		// default is party mode
		layoutPartyMode.setSelected(true);

		this.ivSwitchDevice.setOnClickListener(this);
	}

	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Socket streams, set by connect and closed and cleared by disconnect; the reader thread stops
	 * once is becomes null.
	 */
	InputStream is = null;
	OutputStream os = null;
	/**
	 * In-memory copy of the first image; it is never marked, so reset() always rewinds to offset
	 * 0.
	 */
	ByteArrayInputStream dfuFileStream = null;
	/**
	 * Index of the next 120-byte package of the first image; reqDfuStart and disconnect set it
	 * back to 0.
	 */
	int mPackageIndex = 0;

	/**
	 * Same pair for the second image of a sectioned upgrade; disconnect does not reset this index.
	 */
	ByteArrayInputStream dfuFileStream2 = null;
	int mPackageIndex2 = 0;

	/**
	 * Parsed from the aa42 version reply; after an upgrade it is compared with newDeviceVersion to
	 * pick the result dialog, and the version check compares it with the newest release.
	 */
	public DeviceVersionModel deviceVersion = new DeviceVersionModel();
	public DeviceVersionModel newDeviceVersion = new DeviceVersionModel();

	/**
	 * While true, every aa4501 status frame is ignored, so no further package or section start is
	 * sent.
	 */
	public boolean bForceExitUpgrade = false;

	/**
	 * Release list from the version check; each successful connect clears it so a new speaker is
	 * not offered an old list.
	 */
	public ArrayList<DeviceReleaseModel> deviceReleaseModelList = null;

	public boolean isDeviceConnected = true;
	/**
	 * Armed on each successful connect and cleared when the first Pulse2 main-device info consumes
	 * it, so the animation screen opens automatically at most once per connection.
	 */
	public boolean canAutoShowPulse2AnimationActivity = false;

	/**
	 * Follows the top bit of the battery value: a value above 100 means charging.
	 */
	public boolean isBatteryCharging = false;
	public boolean isConnectingDevice = false;

	long last_battery_received_time = 0;

	/**
	 * UI callbacks filled in by other code; every use below checks for null first, so an unset
	 * action is skipped.
	 */
	public MyAction dfuUpgradeCompletedAction;
	public MyAction dfuUpgradeProgressAction;
	public MyAction notifyLedPattemAction;
	public MyAction retColorSnifferAction;
	public MyAction setAnimatioMusicModeAction;
	public MyAction switchAnimationAction;

	/**
	 * Parameters of the first image, kept so notifySecStart can be sent when the device later asks
	 * for that section; gFileLen also bounds packages and starts the progress total.
	 */
	int gDfuCrc = 0;
	int gFileLen = 0;
	SppCmdHelper.UpgradeSectionId gUpgradeSectionId = SppCmdHelper.UpgradeSectionId.TRADITIONAL;
	/**
	 * Parameters of the second image; gUpgradeSectionId2 stays None for a single-image upgrade.
	 */
	int gDfuCrc2 = 0;
	int gFileLen2 = 0;
	SppCmdHelper.UpgradeSectionId gUpgradeSectionId2 = SppCmdHelper.UpgradeSectionId.None;

	/**
	 * Last parsed device info, written by processDevInfo and read by myDevice, which takes no
	 * parameters.
	 */
	DeviceModel device;
	DevInfoModel model;

	/** The firmware CRC of these speakers is the one of the SDK's TWS products. */
	private static HmDevice crcDevice() {
		HmDevice device = new HmDevice();
		device.setPlatform(DeviceUtils.PLATFORM_TWS);
		return device;
	}

	/**
	 * Starts an upgrade from a clean state: step and package indexes go back to 0, and streams
	 * left by an earlier run are closed before the new files are read. Any exception is printed
	 * and swallowed, so the caller gets no failure signal and no request may have been sent.
	 */
	public void reqDfuStart(Context context, SppCmdHelper.UpgradeSectionId upgradeSectionId, String dfuFilePath,
			SppCmdHelper.UpgradeSectionId upgradeSectionId2, String dfuFilePath2) {
		curUpgradeStep = 0;

		mPackageIndex = 0;
		if (dfuFileStream != null) {
			try {
				dfuFileStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			dfuFileStream = null;
		}

		mPackageIndex2 = 0;
		if (dfuFileStream2 != null) {
			try {
				dfuFileStream2.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			dfuFileStream2 = null;
		}

		try {
			FileInputStream fis = new FileInputStream(dfuFilePath);
			int fileLen = fis.available();
			// The buffer is sized by available() and filled by a single read; the same length is
			// what the device is told and what bounds the packages.
			byte[] dfuFileData = new byte[fileLen];
			fis.read(dfuFileData);
			dfuFileStream = new ByteArrayInputStream(dfuFileData);
			// Where the CRC pass leaves the stream does not matter, because sendDfuData calls
			// reset() before each read.
			int dfuCrc = (int) DfuCRC.fileCrc(dfuFileStream, crcDevice());
			fis.close();

			gDfuCrc = dfuCrc;
			gFileLen = fileLen;
			gUpgradeSectionId = upgradeSectionId;

			// A single-section upgrade sends only CRC and length; any other section id goes
			// through the sectioned request below.
			if (upgradeSectionId == SppCmdHelper.UpgradeSectionId.TRADITIONAL) {
				if (MyUIHelper.isChargeDevice(MainActivity.mainDeviceModel.devInfo.PID)) {
					// A Charge device whose transfer was cut during step 2 continues straight away
					// from the resume point stored from the aa4904 reply, with no new start
					// request, and the flag is cleared so the next upgrade starts normally.
					if (DisConnectOnUpgrade2Helper.getIsDisConnectOnUpgrade2(MainActivity.instance,
							AppConfigHelper.AppName)) {
						sendDfuData(context);
						DisConnectOnUpgrade2Helper.SetDisConnectOnUpgrade2(MainActivity.instance,
								AppConfigHelper.AppName, false);
					} else {
						SppCmdHelper.reqDfuStart(dfuCrc, fileLen);
					}
				} else {
					SppCmdHelper.reqDfuStart(dfuCrc, fileLen);
				}
			} else {
				// -1 and None tell the device that no second section follows.
				int fileLen2 = -1;
				int dfuCrc2 = -1;
				SppCmdHelper.UpgradeSectionId tmp_upgradeSectionId = SppCmdHelper.UpgradeSectionId.None;

				if (upgradeSectionId2 != SppCmdHelper.UpgradeSectionId.None) {
					tmp_upgradeSectionId = upgradeSectionId2;
					FileInputStream fis2 = new FileInputStream(dfuFilePath2);
					fileLen2 = fis2.available();
					byte[] dfuFileData2 = new byte[fileLen2];
					fis2.read(dfuFileData2);
					dfuFileStream2 = new ByteArrayInputStream(dfuFileData2);
					dfuCrc2 = (int) DfuCRC.fileCrc(dfuFileStream2, crcDevice());
					fis2.close();

					gDfuCrc2 = dfuCrc2;
					gFileLen2 = fileLen2;
					gUpgradeSectionId2 = upgradeSectionId2;
				}

				// One request carries both sections; data flow then waits for aa4501 status 1,
				// which asks for the first section start.
				SppCmdHelper.reqDfuStart(dfuCrc, upgradeSectionId, fileLen, dfuCrc2, tmp_upgradeSectionId, fileLen2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends exactly one package per call; the next call comes only when the device answers with a
	 * status or section ack. Example with gFileLen 250: index 0 sends bytes 0 to 119, index 1
	 * sends 120 to 239, index 2 sends the last 10 bytes, and index 3 sends nothing and does not
	 * advance.
	 */
	public void sendDfuData(Context context) {
		final int packageSize = 120;

		dfuFileStream.reset();

		// Only Charge devices resume. Integer division drops a partial package, so a resume point
		// of 2450 gives index 20 and sending restarts at byte 2400; the point is zeroed so later
		// packages are not rewound again.
		if (resumePoint > 0) {
			if (MyUIHelper.isChargeDevice(MainActivity.mainDeviceModel.devInfo.PID)) {
				mPackageIndex = resumePoint / packageSize;

				Log.e("lala", "mPackageIndex that get from device" + mPackageIndex);
				resumePoint = 0;
			}
		}

		long byteCount = packageSize;
		// The last package is shortened to the bytes left: (2+1)*120 = 360 > 250 gives 250 - 240 =
		// 10.
		if ((mPackageIndex + 1) * packageSize > gFileLen) {
			byteCount = gFileLen - mPackageIndex * packageSize;
		}

		if (mPackageIndex * packageSize < gFileLen) {
			byte[] dfuData = new byte[(int) (byteCount)];

			// read the package at its offset, then rewind the stream
			dfuFileStream.skip(mPackageIndex * packageSize);
			dfuFileStream.read(dfuData, 0, (int) byteCount);
			dfuFileStream.reset();

			SppCmdHelper.setDfuData(mPackageIndex, dfuData);

			if (dfuUpgradeProgressAction != null) {
				// Progress is measured against both images together, so one bar covers a
				// two-section upgrade; the second value is the bytes sent so far, including this
				// package.
				dfuUpgradeProgressAction.OnAction((gFileLen + gFileLen2), mPackageIndex * packageSize + byteCount);
			}
			Log.i("lala", "11mPackageIndex that send to device" + mPackageIndex);

			mPackageIndex++;
		}
	}

	/**
	 * Same one-package-per-call sender for the second image, with no resume support. Progress is
	 * offset by the first image: with gFileLen 1000 and gFileLen2 500, package 0 reports 1000 + 0
	 * + 120 = 1120 of 1500.
	 */
	public void sendDfuData2(Context context) {

		final int packageSize = 120;

		dfuFileStream2.reset();

		long byteCount = packageSize;
		if ((mPackageIndex2 + 1) * packageSize > gFileLen2) {
			byteCount = gFileLen2 - mPackageIndex2 * packageSize;
		}

		if (mPackageIndex2 * packageSize < gFileLen2) {
			byte[] dfuData = new byte[(int) (byteCount)];

			// read the package at its offset, then rewind the stream
			dfuFileStream2.skip(mPackageIndex2 * packageSize);
			dfuFileStream2.read(dfuData, 0, (int) byteCount);
			dfuFileStream2.reset();

			SppCmdHelper.setDfuData(mPackageIndex2, dfuData);

			if (dfuUpgradeProgressAction != null) {
				dfuUpgradeProgressAction.OnAction((gFileLen + gFileLen2),
						gFileLen + mPackageIndex2 * packageSize + byteCount);
			}
			Log.i("lala", "22mPackageIndex that send to device" + mPackageIndex2);
			mPackageIndex2++;
		}
	}

	/**
	 * Rebuilds frames after the hex text was split on "aa". A frame is "aa", a command byte, a
	 * length byte and that many payload bytes, so its text length is length*2 + 6; "aa00021500"
	 * has length 02 and 10 characters. Empty pieces, such as the one before the first "aa", are
	 * dropped. A single piece is returned unchecked.
	 */
	private List<String> getCmdList(String[] cmds) {

		List<String> cmdList = new ArrayList<String>();
		for (String item : cmds) {
			if (!StringHelper.IsNullOrEmpty(item)) {
				cmdList.add("aa" + item);
			}
		}

		if (cmdList.size() > 1) {
			List<String> cmdList2 = new ArrayList<String>();
			for (int i = 0; i < cmdList.size(); i++) {
				String cmd = cmdList.get(i);
				// Characters 4 to 6 are the length byte; a piece that is too short or not hex
				// throws, and processMessage drops the whole buffer.
				int cmdLen = Integer.valueOf(cmd.substring(4, 6), 16);

				if (cmd.length() == cmdLen * 2 + 6) {
					cmdList2.add(cmd);

					// Consumed pieces are removed and i steps back, so the loop always reads from
					// the front of what remains.
					cmdList.remove(cmd);
					i--;
				} else {
					// payload contained "aa": join with the next piece
					if (cmdList.size() > 1) {
						// A short piece is joined with the next one; that piece starts with the
						// "aa" the split removed, so the payload is restored. Only one join is
						// tried, and a last short piece with nothing after it is dropped.
						String cmd2 = cmdList.get(i + 1);
						String newCmd = cmd + cmd2;

						cmdList2.add(newCmd);

						cmdList.remove(cmd);
						cmdList.remove(cmd2);

						i--;
					}
				}
			}

			return cmdList2;
		} else {
			return cmdList;
		}

	}

	/**
	 * Each frame is handled on its own, so a malformed one is logged and skipped without stopping
	 * the rest of the buffer.
	 */
	private void processMessage(byte[] buffer) {
		String result = HexHelper.encodeHexStr(buffer);
		Log.i("my_msg", result);

		String[] cmds = result.split("aa");

		List<String> cmdList;
		try {
			cmdList = getCmdList(cmds);
		} catch (IndexOutOfBoundsException e) {
			Log.w("my_msg", "ignored message " + result);
			cmdList = new ArrayList<String>();
		} catch (NumberFormatException e) {
			Log.w("my_msg", "ignored message " + result);
			cmdList = new ArrayList<String>();
		}
		for (String cmd : cmdList) {
			try {
				filterMessage(cmd);
			} catch (IndexOutOfBoundsException e) {
				Log.w("my_msg", "ignored message " + cmd);
			} catch (NumberFormatException e) {
				Log.w("my_msg", "ignored message " + cmd);
			}
		}

		// bleCmdType is cleared after each buffer, so a plain acknowledgement matches a command
		// only in the first buffer processed after that command was sent.
		SppCmdHelper.bleCmdType = SppCmdHelper.SppCmdType.cmd_none;
	}

	/**
	 * Branches are tried in order with indexOf, so a frame goes to the first pattern found
	 * anywhere in it. Frames that do not return early also reach processDevInfo at the end, which
	 * acts only on aa12 frames other than aa1203 and aa1208.
	 */
	private void filterMessage(String msg) {
		// This exact frame is read as success for whichever command bleCmdType records; with any
		// other command type it is only passed on to processDevInfo.
		if (msg.equals("aa00021500")) {
			if (SppCmdHelper.bleCmdType == SppCmdHelper.SppCmdType.cmd_set_device_name) {
				if (renameSuccessAction != null) {
					renameSuccessAction.OnAction();
				}

				Log.i("hello", "rename success");
			} 
			
			else if (SppCmdHelper.bleCmdType == SppCmdHelper.SppCmdType.cmd_set_left_channel
					|| SppCmdHelper.bleCmdType == SppCmdHelper.SppCmdType.cmd_set_right_channel
					|| SppCmdHelper.bleCmdType == SppCmdHelper.SppCmdType.cmd_set_stereo_channel) {
				Log.i("hello", "set channel success");
			}
		}

		else if (msg.indexOf("aa02") != -1) {
			// Marks the transfer as cut off by another app before the disconnected callback fires.
			if (UpgradeFragment.upgrading) {
				isCloseDeviceDownloading = true;
			}

			if (mDeviceConnectionStateChangeListener != null)
				mDeviceConnectionStateChangeListener.onConnected(false);
			Log.i("hello", "app kicked by other app");
		}

		else if (msg.indexOf("aa1203") != -1) {
			// config: 0x44 battery, 0x45 linked device count, 0x46 active channel, 0x47 audio source

			final String devInfo = msg.replace("aa1203", "");
			// Payload is device index, config byte and value byte; in "aa12030044e4" the index is
			// 00, config 44 (battery) and value e4.
			String devIndex = devInfo.substring(0, 2);
			final String devCmd = devInfo.substring(2, 4); // config (channel,
															// audio
															// source,batter)
			final String subCmd = devInfo.substring(4, 6);

			final int nDevIndex = Integer.valueOf(devIndex, 16);
			final int nSubCmd = Integer.valueOf(subCmd, 16);
			// Only index 0 (main) and 1 (linked) map to a device view; any other index ends
			// handling here.
			if (nDevIndex != 0 && nDevIndex != 1) {
				Log.i("hello", "unknown device index " + nDevIndex);
				return;
			}
			UCLinkedDevice uc = null;

			if (nDevIndex == 0)
				uc = getMainDevice();

			else if (nDevIndex == 1)
				uc = getLinkDevice();

			// wait until the UI thread has added the addressed device view; the pause between
			// looks lets this reader thread see the new view (a tight spin may never see it)
			while (uc == null) {
				SystemClock.sleep(10);
				if (nDevIndex == 0)
					uc = getMainDevice();

				else if (nDevIndex == 1)
					uc = getLinkDevice();
			}

			// uc cannot be null here because the loop above exits only once a view is found.
			final DeviceModel model = uc.getDeviceModel();

			// Battery is tracked only for the main device; devCmd has two characters, so this
			// indexOf is an equality test.
			if (devCmd.indexOf("44") != -1 && nDevIndex == 0) {
				last_battery_received_time = System.currentTimeMillis();
				int batteryPower = nSubCmd;
				// Example: 0xE4 = 228 is above 100, so the speaker is charging and 228 & 0x7F =
				// 100 is the level.
				if (nSubCmd > 100) {
					batteryPower = nSubCmd & 0x7F; // battery level without the charging bit
				}
				Log.i("my_battery", batteryPower + "");

				if (MainActivity.mainDeviceModel != null)
					MainActivity.mainDeviceModel.devInfo.BatteryPower = nSubCmd;

				if (nSubCmd > 100) {
					isBatteryCharging = true;
				} else {
					isBatteryCharging = false;

					// not charging: cancel a running upgrade
					if (MainActivity.instance.upgradeFragment.dfuInProgress) {
						Log.e("lala", "1------notifyDfuCancel");
						SppCmdHelper.notifyDfuCancel();
					}
				}

				final UCLinkedDevice ucMainDevice = this.getDevice(MainActivity.mainDeviceModel);
				if (ucMainDevice != null) {
					if (this.isBatteryCharging) {
						ucMainDevice.startBatteryChargingAnimation();
					} else {
						ucMainDevice.stopBatteryChargingAnimation();
					}
				}

				// The upgrade dialog's OK button follows the charging state.
				if (DialogFragmentHelper.deviceUpgradeDialogFragment != null) {
					if (DialogFragmentHelper.deviceUpgradeDialogFragment.isVisible()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								DialogFragmentHelper
										.updateDeviceUpgradeDialogFragmentOKButtonState(isBatteryCharging);
							}
						});
					}
				}

				processDevInfo(msg);

				return;

			} else if (devCmd.equals("45")) {
				Log.i("hello", "get linked device count success");
				processDevInfo(msg);
				return;
			}

			else if (devCmd.equals("46")) {

				// While a switch animation runs, channel reports are ignored and not passed on.
				// Value 0 selects party mode; any other value selects stereo for the reporting
				// device.
				if (!isSwitchingAnimation) {
					if (model != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (nSubCmd == 0) {
									partyModeClick();
								} else {
									stereoModeClickWithoutSwitchDeviceChannel(nDevIndex, nSubCmd);
								}
							}
						});
					}

					Log.i("hello", "get active channel success");

					processDevInfo(msg);
				}

				return;
				// get audio source time
			} else if (devCmd.equals("47")) {
				// The audio source is stored in the model, then the view is refreshed on the
				// handler.
				if (model != null) {
					model.devInfo.AudioSource = nSubCmd;

					final UCLinkedDevice ucNew = uc;
					handler.post(new Runnable() {
						@Override
						public void run() {
							ucNew.setDeviceModel(model);
						}
					});
				}

				Log.i("hello", "get audio source success");
			}

			// Other config bytes are only passed on to processDevInfo.
			processDevInfo(msg);
			return;
		}

		// dev dropped time
		else if (msg.indexOf("aa22") != -1) {
			// The linked device at index 1 is reported as unlinked one second later.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DeviceModel model = getDeviceModel(1);
					if (mOnDeviceUnLinkedListener != null)
						mOnDeviceUnLinkedListener.OnDeviceUnLinked(model);
				}
			}, 1000);

			Log.i("hello", "dev dropped success");
		}

		// req drop config time
		else if (msg.equals("aa00022300")) {
			Log.i("hello", "req drop link success");
		}

		// multi-function button: 0 play/pause, 1 voice assistant
		else if (msg.indexOf("aa3401") != -1) {
			if (MainActivity.mainDeviceModel != null) {
				// The first payload byte is the multi-function button mode; the broadcast lets
				// other screens read the new value.
				MainActivity.mainDeviceModel.devInfo.voiceFunction = Integer.valueOf(msg.replace("aa3401", "").substring(0, 2), 16);
				MainActivity.instance.sendBroadcast(new Intent(MainActivity.MULTI_FUNCTION_STATUS_ACTION));
			}
		}

		else if (msg.indexOf("aa42") != -1) {

			// The first byte after the prefix is the payload length L, and the version is the next
			// L bytes: "aa4203010203" gives L = 3 and "010203".
			String strPayloadLen = msg.replaceAll("aa42", "");
			String strLen = strPayloadLen.substring(0, 2);
			int payLoadLen = Integer.valueOf(strLen, 16);
			String devVersion = strPayloadLen.substring(2, 2 + payLoadLen * 2);

			deviceVersion = DeviceVersionModel.getDeviceVersionModel(MainActivity.mainDeviceModel.devInfo.PID,
					devVersion, true);

			// The result dialog appears once after an upgrade, because the flag is cleared on
			// first use; success means the reported version equals the expected one.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// show the upgrade result
					if (MainActivity.canShowUpgradeSuccessTips) {
						MainActivity.canShowUpgradeSuccessTips = false;

						canShowUpgradeIcon = false;

						boolean bUpgradeSuccess = deviceVersion.equals(newDeviceVersion);
						DialogFragmentHelper.showUpgradeStateDialogFragment(MainActivity.instance, bUpgradeSuccess);
					}
				}
			});
		}

		else if (msg.indexOf("aa000246") != -1) {
			// Section-start acknowledgement; status 0 sends the first package of the section that
			// curUpgradeStep points at (1 for the first image, else the second).
			String strStatusCode = msg.replaceAll("aa000246", "");
			int statusCode = Integer.valueOf(strStatusCode, 16);

			if (statusCode == 0) {
				if (curUpgradeStep == 1) {
					sendDfuData(MainActivity.instance);
				} else {
					sendDfuData2(MainActivity.instance);
				}
			}

			Log.i("upgrade", "notifySecStart devACK  " + strStatusCode);
		}

		else if (msg.indexOf("aa4501") != -1) {
			if (bForceExitUpgrade) {
				return;
			}

			String dfuStatus = msg.replaceAll("aa4501", "");
			// Parsed as decimal, so payload "01" gives 1.
			int nDfuStatus = Integer.valueOf(dfuStatus);

			Log.i("upgrade", "NOTIFY_DFU_STATUS_CHANGE  " + "\n" + msg);

			// Status 1 asks for work. A single-section upgrade gets a package. A sectioned one
			// gets the first section start at step 0, and any later status 1 announces the second
			// section; each start moves curUpgradeStep on.
			if (nDfuStatus == 1) {
				if (gUpgradeSectionId == SppCmdHelper.UpgradeSectionId.TRADITIONAL) {
					sendDfuData(MainActivity.instance);
				} else {
					if (curUpgradeStep == 0) {
						SppCmdHelper.notifySecStart(gDfuCrc, gUpgradeSectionId, gFileLen);
						curUpgradeStep++;
					} else {
						SppCmdHelper.notifySecStart(gDfuCrc2, gUpgradeSectionId2, gFileLen2);
						curUpgradeStep++;
					}
				}
			}

			else if (nDfuStatus == 2) {
				String time = DateTimeHelper.getCurrentDateTime("yyyy-MM-dd_HH:mm:ss_SSS");
				Log.i("my_package", "received package time:" + time);

				if (gUpgradeSectionId == SppCmdHelper.UpgradeSectionId.TRADITIONAL) {
					sendDfuData(MainActivity.instance);
				} else {
					if (curUpgradeStep == 1) {
						sendDfuData(MainActivity.instance);
					} else {
						sendDfuData2(MainActivity.instance);
					}
				}

				String time2 = DateTimeHelper.getCurrentDateTime("yyyy-MM-dd_HH:mm:ss_SSS");
				Log.i("my_package", "send package time:" + time2);
			}

			else if (nDfuStatus == 3) {
				if (dfuUpgradeCompletedAction != null) {
					dfuUpgradeCompletedAction.OnAction();
				}
			}

			else {
				Log.i("hello", "get dfu status error");
			}
		}

		// get ota resume point from the device
		else if (msg.indexOf("aa4904") != -1) {
			String strResumePoint = msg.replaceAll("aa4904", "");
			String payload = strResumePoint;

			strResumePoint = payload.substring(2, 8);

			// In disconnect-on-upgrade mode the offset is only stored for reqDfuStart to use.
			if (DisConnectOnUpgrade2Helper.getIsDisConnectOnUpgrade2(MainActivity.instance, AppConfigHelper.AppName)) {
				if (!strResumePoint.equalsIgnoreCase("ffffff")) {
					resumePoint = Integer.valueOf(strResumePoint, 16);
					Log.e("lala", "get from device------strResumePoint:" + strResumePoint + ",resumePoint:"
							+ resumePoint);

				}
			} else {
				// Otherwise, a pending transfer is cancelled with the disconnect dialog
				// suppressed. A clean reply raises onConnected(true), the only place this class
				// reports a connection.
				if (!strResumePoint.equalsIgnoreCase("ffffff")) {
					isHideDisconnectDialog = true;
					Log.e("lala", "2------notifyDfuCancel");
					SppCmdHelper.notifyDfuCancel();
				} else {
					if (mDeviceConnectionStateChangeListener != null)
						mDeviceConnectionStateChangeListener.onConnected(true);
				}
			}

		}

		else if (msg.indexOf("aa52") != -1) {
			// A payload shorter than two bytes is a notice: "00" means the light theme was closed.
			// Otherwise the second byte is the pattern id, and the rest is a status that stays
			// -100 when it is absent or not hex.
			String subCmd = msg.replace("aa52", "");
			if (subCmd.length() < 4) {
				if (Pulse2AnimationActivity.Instance != null) {
					if (subCmd.equalsIgnoreCase("00")) {
						Pulse2AnimationActivity.Instance.notifyLightThemeClosed();
					}
				}

				return;
			}

			String strPatternID = subCmd.substring(2, 4);
			int patternId = Integer.valueOf(strPatternID, 16);

			String strPatternStatus;
			int patternStatus = -100;
			if (subCmd.length() > 4) {
				strPatternStatus = subCmd.substring(4, subCmd.length());
				try {
					patternStatus = Integer.valueOf(strPatternStatus, 16);

				} catch (Exception e) {

				}
			}

			if (switchAnimationAction != null) {
				switchAnimationAction.OnAction(patternId, patternStatus);
			}

			Log.i("RetLedPatternInfo", msg);
		}

		else if (msg.indexOf("aa5404") != -1) {
			// Four payload bytes, in order waveform, high, mid and bass levels, each parsed as
			// hex.
			String subCmd = msg.replace("aa5404", "");

			String strWaveform = subCmd.substring(0, 2);
			String strHighPitch = subCmd.substring(2, 4);
			String strAlto = subCmd.substring(4, 6);
			String strBass = subCmd.substring(6, 8);

			int waveform = Integer.valueOf(strWaveform, 16);
			int hightPitch = Integer.valueOf(strHighPitch, 16);
			int alto = Integer.valueOf(strAlto, 16);
			int bass = Integer.valueOf(strBass, 16);

			if (setAnimatioMusicModeAction != null) {
				setAnimatioMusicModeAction.OnAction(waveform, hightPitch, alto, bass);
			}

			Log.i("NotifyInsLelChange", msg);
		}

		else if (msg.indexOf("aa55") != -1) {
			// The second byte is the pattern id and the rest the status; there is no length check
			// here, so a short frame throws and processMessage skips it.
			String subCmd = msg.replace("aa55", "");
			String strPatternID = subCmd.substring(2, 4);
			String strPatternStatus = subCmd.substring(4, subCmd.length());

			int patternId = Integer.valueOf(strPatternID, 16);
			int patternStatus = Integer.valueOf(strPatternStatus, 16);

			if (notifyLedPattemAction != null) {
				notifyLedPattemAction.OnAction(patternId, patternStatus);
			}

			Log.i("NotifyLedPattem", msg);
		}

		else if (msg.indexOf("aa5703") != -1) {
			String subCmd = msg.replace("aa5703", "");

			String strRed = subCmd.substring(0, 2);
			String strGreen = subCmd.substring(2, 4);
			String strBlue = subCmd.substring(4, 6);

			int red = Integer.valueOf(strRed, 16);
			int green = Integer.valueOf(strGreen, 16);
			int blue = Integer.valueOf(strBlue, 16);

			int rgb = Color.rgb(red, green, blue);
			// A near-white sample is replaced with a fixed grey: (250, 245, 241) becomes rgb(150,
			// 157, 166).
			if (red >= 240 && green >= 240 && blue >= 240) {
				rgb = Color.rgb(150, 157, 166);
			}

			if (retColorSnifferAction != null) {
				retColorSnifferAction.OnAction(rgb);
			}

			Log.i("RetColorSniffer", msg);
		}

		// dev info time
		processDevInfo(msg);
	}

	/**
	 * Replaces the main model's info, keeping a name already set in currentSpeakerName. Whether
	 * the view exists is checked before posting, which decides between adding a view and
	 * refreshing it.
	 */
	private void refreshMainDevice(DevInfoModel model) {
		DeviceModel device = getDeviceModel(0);
		MainActivity.mainDeviceModel.devInfo = model;
		if (!StringHelper.IsNullOrEmpty(MainActivity.currentSpeakerName))
			MainActivity.mainDeviceModel.devInfo.DeviceName = MainActivity.currentSpeakerName;

		if (device == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					addDevice(MainActivity.mainDeviceModel);
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshDevice(MainActivity.mainDeviceModel);
				}
			});
		}
	}

	/**
	 * The linked device always sits at child index 1 of the list; a device not yet shown is handed
	 * to the linked listener instead.
	 */
	private void refreshLinkedDevice(DeviceModel model) {
		if (isItemExist(model)) {
			UCLinkedDevice uc1 = (UCLinkedDevice) m_layoutLinkedDeviceList.getChildAt(1);
			if (uc1 == null)
				return;

			uc1.setDeviceModel(model);

		} else {
			if (mOnDeviceLinkedListener != null)
				mOnDeviceLinkedListener.OnDeviceLinked(model);
		}
	}

	/**
	 * Channels are 0 for none, 1 or 2, and the pair is kept on opposite channels. Example: main 0
	 * and linked 1 gives main 2 and mChannelMode 1. Only the main device's channel is sent, always
	 * with device index 0.
	 */
	private void changeDeviceChannel(DeviceModel device) {
		// nothing to do until the main device view exists
		UCLinkedDevice ucMain = getMainDevice();
		if (ucMain == null)
			return;

		DeviceModel modelMain = ucMain.getDeviceModel();
		if (modelMain == null)
			return;

		// same device type
		if (modelMain.devInfo.PID == device.devInfo.PID) {
			// both on the same channel: reset both
			if (modelMain.devInfo.ActiveChannel == device.devInfo.ActiveChannel) {
				modelMain.devInfo.ActiveChannel = 0;
				device.devInfo.ActiveChannel = 0;

				SppCmdHelper.setDeviceChannel(0, modelMain.devInfo.ActiveChannel);
				mChannelMode = 0;
			}

			// give the main device the opposite channel
			else if (modelMain.devInfo.ActiveChannel == 0 && device.devInfo.ActiveChannel != 0) {
				if (device.devInfo.ActiveChannel == 1) {
					modelMain.devInfo.ActiveChannel = 2;
				} else if (device.devInfo.ActiveChannel == 2) {
					modelMain.devInfo.ActiveChannel = 1;
				}
				ucMain.setDeviceModel(modelMain);

				SppCmdHelper.setDeviceChannel(0, modelMain.devInfo.ActiveChannel);
				mChannelMode = 1;
			}

			// give the linked device the opposite channel
			else if (device.devInfo.ActiveChannel == 0 && modelMain.devInfo.ActiveChannel != 0) {
				if (modelMain.devInfo.ActiveChannel == 1) {
					device.devInfo.ActiveChannel = 2;
				} else if (modelMain.devInfo.ActiveChannel == 2) {
					device.devInfo.ActiveChannel = 1;
				}

				SppCmdHelper.setDeviceChannel(0, modelMain.devInfo.ActiveChannel);
				mChannelMode = 1;
			} else {
				mChannelMode = 1;
			}
		}

		// different device types: reset channel
		else {
			modelMain.devInfo.ActiveChannel = 0;
			device.devInfo.ActiveChannel = 0;

			SppCmdHelper.setDeviceChannel(0, modelMain.devInfo.ActiveChannel);
			mChannelMode = 0;
		}
	}

	/**
	 * Counts section starts: 0 before any start, 1 while the first image is sent, 2 for the
	 * second; reqDfuStart resets it.
	 */
	int curUpgradeStep = 0;

	/**
	 * Acts on the model and device fields set just before by processDevInfo. Supported main
	 * devices refresh their view; linked devices get channel matching and a view update on the
	 * handler. An unsupported main device is dropped.
	 */
	private void myDevice() {
		// Flip3, Xtreme, Pulse2, Charge3
		if (MyUIHelper.isFlipDevice(model.PID) || MyUIHelper.isXtremeDevice(model.PID)
				|| MyUIHelper.isPulse2Device(model.PID) || MyUIHelper.isChargeDevice(model.PID)) {
			// get main speaker config success
			if (model.deviceIndex == 0) {
				refreshMainDevice(model);

				if (MyUIHelper.isPulse2Device(model.PID) && canAutoShowPulse2AnimationActivity) {
					canAutoShowPulse2AnimationActivity = false;

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// show the Pulse2 animation screen only when nothing else is in front
							if (getLinkedDeviceCount() == 1) {
								// && binds tighter than ||, so the screen opens either when there
								// is no current activity or when every other check passes.
								if (MyApplication.currentActivity == null
										|| MyApplication.currentActivity.getClass() != Pulse2AnimationActivity.class
												&& MyApplication.currentActivity.getClass() == MainActivity.class
												&& !MainActivity.inUpgradePage
												&& !UCLinkedDevice.deviceClicked
												&& (MainActivity.instance.renameDialog == null
														|| !MainActivity.instance.renameDialog.isVisible())
												&& (DialogFragmentHelper.deviceUpgradeDialogFragment == null
														|| !DialogFragmentHelper.deviceUpgradeDialogFragment
																.isVisible())
												&& (MainActivity.instance.discoveryDialog == null
														|| !MainActivity.instance.discoveryDialog.isVisible())
												&& (MainActivity.instance.deleteDialog == null
														|| !MainActivity.instance.deleteDialog
																.isVisible())

								) {
									if (!MainActivity.instance.isFinishing() && !Pulse2AnimationActivity.isPulse2AnimationActivityStarted) {
										// The started flag stops a second automatic launch while
										// the animation screen is already up.
										lightThemeButtonClickedAction.OnAction();
										Pulse2AnimationActivity.isPulse2AnimationActivityStarted = true;
									}
								}
							}
						}
					}, 3000);
				}
			}
			// linked device model
			else {
				final DeviceModel linkedDevice = device;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							changeDeviceChannel(linkedDevice);

							refreshLinkedDevice(linkedDevice);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} else {
			if (model.deviceIndex == 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						MainActivity.instance.showMainFragment();
						MainActivity.instance.fragmentMain.showConnectingView();

						// The flag makes the reader thread skip the disconnected callback for this
						// planned disconnect and then clear the flag.
						MainActivity.instance.bForceDisconnectFromDevice = true;
						disconnect();
					}
				});
			}
		}
	}

	/**
	 * Only device-info frames build a new model; aa1203 config reports and aa1208 frames are
	 * excluded.
	 */
	private void processDevInfo(String msg) {
		if (msg.startsWith("aa12") && !msg.startsWith("aa1203") && !msg.startsWith("aa1208")) {
			model = DevInfoModelHelper.getDevInfoModel(msg);
			device = new DeviceModel();
			device.devInfo = model;

			Log.i("my_devinfo", msg);

			myDevice();
		}
	}

	// handle message
	public class MyMessageThread extends Thread {
		Handler myHandler;

		@Override
		public void run() {
			super.run();

			Looper.prepare();
			while (!Thread.interrupted()) {

				if (is == null)
					break;

				byte[] msg = new byte[1024];
				try {
					int readed = is.read(msg);
					// -1: the speaker closed the link, handled as a dropped link below
					if (readed < 0)
						throw new IOException("link closed");
					byte[] buffer = new byte[readed];
					for (int i = 0; i < readed; i++) {
						buffer[i] = msg[i];
					}

					processMessage(buffer);

				} catch (IOException e) {

					// main device disconnected
					if (!MainActivity.instance.bForceDisconnectFromDevice) {
						if (mDeviceConnectionStateChangeListener != null)
							mDeviceConnectionStateChangeListener.onConnected(false);
					} else {
						MainActivity.instance.bForceDisconnectFromDevice = false;
					}

					disconnect();
				}
			}
		}
	}

	/**
	 * Each call starts a new reader; connect calls it once per successful connection.
	 */
	private void startMessageLoop() {
		MyMessageThread myMsgThread = new MyMessageThread();
		myMsgThread.start();
	}

	/**
	 * Runs on a new thread and does nothing while a connected socket exists. On success the view
	 * list is cleared, the command helper gets the output stream and the reader starts, all on the
	 * handler. The first queries go 200 ms later and the version check 1 s later. Any failure
	 * leaves both flags false.
	 */
	public void connect(final DeviceModel model) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mSocket == null || (mSocket != null && !mSocket.isConnected())) {
						isConnectingDevice = true;
						mSocket = BluetoothHelper.connect(model.Device);

						if (mSocket != null && mSocket.isConnected()) {
							MainActivity.currentSpeakerName = null;

							isConnectingDevice = false;
							isDeviceConnected = true;
							canAutoShowPulse2AnimationActivity = true;

							is = mSocket.getInputStream();
							os = mSocket.getOutputStream();

							if (deviceReleaseModelList != null) {
								deviceReleaseModelList.clear();
								deviceReleaseModelList = null;
							}

							handler.post(new Runnable() {
								@Override
								public void run() {
									removeAllLinkedDevice();

									SppCmdHelper.init(os);
									startMessageLoop();

									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											// The replies arrive as aa42, aa4904, aa1203 battery
											// and aa3401 frames and update state in filterMessage.
											SppCmdHelper.NewAppCmdForPulse2();
											SppCmdHelper.reqDeviceSoftwareVersion();
											SppCmdHelper.reqDfuResume();
											SppCmdHelper.getBatteryStatus(0);
											SppCmdHelper.reqVoiceFunction();
										}
									}, 200);

								}
							});

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									CheckDevcieUpdateAsyncTask task = new CheckDevcieUpdateAsyncTask();
									task.execute();
								}
							}, 1000);

						}
						// connect failed
						else {
							isConnectingDevice = false;
							isDeviceConnected = false;
						}
					}
				} catch (Exception e) {
					isConnectingDevice = false;
					isDeviceConnected = false;
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** The serial link to the main speaker is open. */
	public static boolean isConnected() {
		return mSocket != null && mSocket.isConnected();
	}

	/**
	 * Clearing the socket and is also ends the reader loop.
	 */
	public void disconnect() {
		isDeviceConnected = false;
		canAutoShowPulse2AnimationActivity = false;

		mPackageIndex = 0;

		MainActivity.currentSpeakerName = null;

		try {
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}

			if (is != null) {
				is.close();
				is = null;
			}

			if (os != null) {
				os.close();
				os = null;
			}
		} catch (IOException e) {

			// In upgrading time
			if (UpgradeFragment.currentStep == 2) {
				DisConnectOnUpgrade2Helper.SetDisConnectOnUpgrade2(MainActivity.instance, AppConfigHelper.AppName, true);
			}
		}
	}

	/**
	 * Fetches the release list for the main speaker in the background, then decides whether the
	 * upgrade icon is shown.
	 */
	class CheckDevcieUpdateAsyncTask extends AsyncTask<Void, ArrayList<DeviceReleaseModel>, ArrayList<DeviceReleaseModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Removes only the first entry of type "dfu"; the "ota" remover below works the same way.
		 */
		private void removeDFUDeviceReleaseModel() {
			for (int i = 0; i < deviceReleaseModelList.size(); i++) {
				DeviceReleaseModel model = deviceReleaseModelList.get(i);
				if (model.type.equalsIgnoreCase("dfu")) {
					deviceReleaseModelList.remove(i);
					break;
				}
			}
		}

		private void removeMCUDeviceReleaseModel() {
			for (int i = 0; i < deviceReleaseModelList.size(); i++) {
				DeviceReleaseModel model = deviceReleaseModelList.get(i);
				if (model.type.equalsIgnoreCase("ota")) {
					deviceReleaseModelList.remove(i);
					break;
				}
			}
		}

		@Override
		protected ArrayList<DeviceReleaseModel> doInBackground(Void... params) {
			// Supported speaker families map to a release type; any other PID gets a null result.
			DeviceModel model = MainActivity.mainDeviceModel;

			BusinessHelper.DeviceType type = BusinessHelper.DeviceType.Flip3;
			if (MyUIHelper.isFlipDevice(model.devInfo.PID)) {
				type = BusinessHelper.DeviceType.Flip3;
			} else if (MyUIHelper.isXtremeDevice(model.devInfo.PID)) {
				type = BusinessHelper.DeviceType.Xtreme;
			} else if (MyUIHelper.isPulse2Device(model.devInfo.PID)) {
				type = BusinessHelper.DeviceType.Pulse2;
			} else if (MyUIHelper.isChargeDevice(model.devInfo.PID)) {
				type = BusinessHelper.DeviceType.Charge3;
			} else {
				return null;
			}

			deviceReleaseModelList = BusinessHelper.getDeviceVersionInfoFromInternet(type);
			return deviceReleaseModelList;
		}

		@Override
		protected void onPostExecute(ArrayList<DeviceReleaseModel> result) {
			super.onPostExecute(result);

			if (result != null && result.size() != 0) {
				// The first entry's ID is taken as the newest release.
				String newVersion = result.get(0).ID;
				DeviceVersionModel newVersionModel = DeviceVersionModel
						.getDeviceVersionModel(MainActivity.mainDeviceModel.devInfo.PID, newVersion, false);

				if (deviceVersion == null || (deviceVersion.equals(newVersionModel))) {
					canShowUpgradeIcon = false;
				} else {
					if (MainActivity.mainDeviceModel != null) {
						if (MyUIHelper.isPulse2Device(MainActivity.mainDeviceModel.devInfo.PID)) {

							// A Pulse2 with a different hardware version gets no icon, and
							// versionChecked stays false.
							if (deviceVersion.hw_version != newVersionModel.hw_version) {
								return;
							}

							// Only the part that is behind stays offered. Example: current 2.5 mcu
							// 3 against new 2.4 mcu 4 drops the "dfu" entry and keeps "ota".
							if (deviceVersion.major_version >= newVersionModel.major_version
									&& deviceVersion.minor_version >= newVersionModel.minor_version) {
								removeDFUDeviceReleaseModel();
							} else if (deviceVersion.mcu_version >= newVersionModel.mcu_version) {
								removeMCUDeviceReleaseModel();
							}
						}

						canShowUpgradeIcon = true;

						// The download icon shows once the main device's view exists; without a
						// view the method returns before versionChecked is set.
						MainActivity.mainDeviceModel.showDownloadIcon = true;
						UCLinkedDevice uc = getDevice(MainActivity.mainDeviceModel);
						if (uc == null)
							return;
						uc.setDeviceModel(MainActivity.mainDeviceModel);
					}
				}

				versionChecked = true;
			} else {
				// A null or empty result starts a new task at once, so the check repeats until a
				// non-empty list arrives.
				CheckDevcieUpdateAsyncTask task = new CheckDevcieUpdateAsyncTask();
				task.execute();
			}
		}

	}
}
