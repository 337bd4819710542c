/*
 * Parses a device-information reply, given as a hex string with two characters per byte, into a
 * DevInfoModel. Fields are read at fixed offsets, and the only variable part is the device-name
 * length. It returns null unless the string starts with "aa12".
 */
package com.quavorio.ble.jbllink.utils;

import com.quavorio.ble.jbllink.models.DevInfoModel;

import java.util.ArrayList;
import java.util.List;

public class DevInfoModelHelper {
	public static DevInfoModel getDevInfoModel(String devInfo){
		DevInfoModel model=new DevInfoModel();
		// A null devInfo throws NullPointerException here.
		if(devInfo.startsWith("aa12")){
			// Offsets count hex characters. Starting at 6 skips the first three bytes.
			int start=6;
			//设备编号
			String devIndex=devInfo.substring(start,start+2);
			model.deviceIndex = Integer.valueOf(devIndex, 16).intValue();
			//设备名称
			start=start+2+2;
			String deviceNameLength=devInfo.substring(start,start+2);
			int lenDeviceName = Integer.valueOf(deviceNameLength, 16);
			start=start+2;
			// The length counts bytes, so a length of 0x05 takes 10 hex characters.
			String deviceName=devInfo.substring(start,start+lenDeviceName*2);
			byte[] deviceNameData=HexHelper.decodeHex(deviceName.toCharArray());
			List<Byte> deviceNameList=new ArrayList<Byte>();
			for(int i=0;i<deviceNameData.length;i++){
				// Zero bytes are dropped, so any zero padding inside the name field does not end
				// up in the string.
				if(deviceNameData[i]!=(byte)0){
					deviceNameList.add(deviceNameData[i]);
				}
			}
			byte[] newDeviceNameData=new byte[deviceNameList.size()];
			for(int i=0;i<deviceNameList.size();i++){
				newDeviceNameData[i]=deviceNameList.get(i).byteValue();
			}
			// Decodes the name bytes with the platform default charset.
			String deviceName2=new String(newDeviceNameData);
			model.DeviceName=deviceName2;
			//PID
			start=lenDeviceName*2+12+2;
			String pid=devInfo.substring(start,start+4);
			model.PID = Integer.valueOf(pid, 16).intValue();

			//MID
			start=start+4+2;
			String mid=devInfo.substring(start,start+2);
			model.MID = Integer.valueOf(mid, 16).intValue();

			//  BatteryPower
			start=start+2+2;
			String batteryStatus=devInfo.substring(start,start+2);
			int BT=Integer.valueOf(batteryStatus, 16).intValue();
			// The top bit is masked off, leaving 0–127.
			model.BatteryPower = BT & 0x7f;
			//  LinkedDeviceCount
			start=start+2+2;
			String linkedDeviceCount=devInfo.substring(start,start+2);
			model.LinkedDeviceCount= Integer.valueOf(linkedDeviceCount, 16).intValue();
			//ActiveChannel
			start=start+2+2;
			String activeChannel=devInfo.substring(start,start+2);
			model.ActiveChannel= Integer.valueOf(activeChannel, 16).intValue();
		    //AudioSource
			start=start+2+2;
			String audioSource=devInfo.substring(start,start+2);
			model.AudioSource=  Integer.valueOf(audioSource, 16).intValue();
			//Mac Address
			start=start+2;
			// The MAC is optional. It is read only if data remains after the audio source, and
			// then one byte is skipped and 12 hex characters (six bytes) are taken.
			if (start < devInfo.length())
			{
			 	start += 2;
				String mac= devInfo.substring(start,start+12);
				model.Mac = mac;
	 		    start += 2;
			}
			model.fullDevInfo=devInfo;
			return model;
		}
		else
			
			return null;
	}
}
