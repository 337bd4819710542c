/*
 * Limits device taps so that an LED-and-sound feedback request is sent at most once before the
 * shared flag is set again. setTimer starts a background timer that re-enables tapping at once and
 * then every 3 seconds.
 */
package com.quavorio.ble.jbllink.utils;

import com.quavorio.ble.jbllink.bluetooth.SppCmdHelper;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceClickHelper {
	public static boolean canClickDevice=true;
	public static void setTimer(){
		Timer timer=new Timer();  
		TimerTask task=new TimerTask(){  
		    public void run() {  
		    	canClickDevice=true;
		    }  
		};
		// Delay 0 and period 3000 ms, so the flag is reset as soon as the timer starts. Each call
		// to setTimer adds another timer.
		timer.schedule(task,0, 3000);  
	}
    public static void  onDeviceClick(int deviceType){  
    	// A tap while the flag is false is silently ignored.
    	if(canClickDevice){
    		canClickDevice=false;
    		SppCmdHelper.reqLEDAndSoundFeedback(deviceType);
		}
    }  
}
