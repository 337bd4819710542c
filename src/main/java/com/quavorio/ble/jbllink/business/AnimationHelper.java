/*
 * Maps lighting animation names to numeric theme ids and back, and builds the list of names to
 * offer for the connected device. The list depends on the MCU version read from
 * LinkedDeviceControl.Instance, so call it only after that shared state holds the connected
 * device's version. Names and ids are two parallel constant sets, and the two lookup methods
 * convert between them, matching names case-insensitively.
 */
package com.quavorio.ble.jbllink.business;

import java.util.ArrayList;

public class AnimationHelper {
	
	public static final String animation_None = "";
	public static final String animation_Equalizer = "Equalizer";
	public static final String animation_Wave = "Wave";
	public static final String animation_Fire = "Fire";
	public static final String animation_Rain = "Rain";
	public static final String animation_Firefly = "Firefly";
	public static final String animation_Star = "Star";
	public static final String animation_Firework = "Firework";
	public static final String animation_Hourglass = "Hourglass";
	public static final String animation_Traffic = "Traffic";
	public static final String animation_Canvas = "Canvas";
	
	/**
	 * Id values are fixed and do not follow the order of getAnimationList, so a position in that
	 * list must not be used as an id; -1 marks no theme.
	 */
	public static final int PulseTheme_None = -1;
	public static final int PulseTheme_Firework = 0;
	public static final int PulseTheme_Traffic = 1;
	public static final int PulseTheme_Star = 2;
	public static final int PulseTheme_Wave = 3;
	public static final int PulseTheme_Firefly = 4;
	public static final int PulseTheme_Rain = 5;
	public static final int PulseTheme_Fire = 6;
	public static final int PulseTheme_Canvas = 7;
	public static final int PulseTheme_Hourglass = 8;
	public static final int PulseTheme_Equalizer = 9;
	
	/***
	 * get all animation list
	 */
	public static ArrayList<String> getAnimationList() {
		ArrayList<String> effectList = new ArrayList<String>();
		
		// Versions up to and including 0x3e get eight entries, without Equalizer and Wave; later
		// versions get all ten, with those two first.
		if(LinkedDeviceControl.Instance.deviceVersion.mcu_version <= 0x3e){
			effectList.add(animation_Fire);
			effectList.add(animation_Rain);
			effectList.add(animation_Firefly);
			effectList.add(animation_Star);
			effectList.add(animation_Firework);
			effectList.add(animation_Hourglass);
			effectList.add(animation_Traffic);
			effectList.add(animation_Canvas);
		}
		else{
			effectList.add(animation_Equalizer);
			effectList.add(animation_Wave);
			effectList.add(animation_Fire);
			effectList.add(animation_Rain);
			effectList.add(animation_Firefly);
			effectList.add(animation_Star);
			effectList.add(animation_Firework);
			effectList.add(animation_Hourglass);
			effectList.add(animation_Traffic);
			effectList.add(animation_Canvas);
		}


		return effectList;
	}
	
	public static int getAnimationId(String animationType) {
		// Case-insensitive lookup: for example "wave" gives 3, while a name matching nothing,
		// including animation_None, keeps this -1, equal to PulseTheme_None. The argument must not
		// be null, since equalsIgnoreCase is called on it.
		int animId = -1;

		if(animationType.equalsIgnoreCase(animation_Firework))
			animId = PulseTheme_Firework;
		else if(animationType.equalsIgnoreCase(animation_Traffic))
			animId = PulseTheme_Traffic;
		else if(animationType.equalsIgnoreCase(animation_Star))
			animId = PulseTheme_Star;
		else if(animationType.equalsIgnoreCase(animation_Wave))
			animId = PulseTheme_Wave;
		else if(animationType.equalsIgnoreCase(animation_Firefly))
			animId = PulseTheme_Firefly;
		else if(animationType.equalsIgnoreCase(animation_Rain))
			animId = PulseTheme_Rain;
		else if(animationType.equalsIgnoreCase(animation_Fire))
			animId = PulseTheme_Fire;
		else if(animationType.equalsIgnoreCase(animation_Canvas))
			animId = PulseTheme_Canvas;
		else if(animationType.equalsIgnoreCase(animation_Hourglass))
			animId = PulseTheme_Hourglass;
		else if(animationType.equalsIgnoreCase(animation_Equalizer))
			animId = PulseTheme_Equalizer;
		
		return animId;
	}
	
	public static String getAnimationType(int animationId) {
		// Inverse of getAnimationId: for example 9 gives "Equalizer", while -1 or any id outside 0
		// to 9 keeps this empty default, the same value as animation_None.
		String animType = "";
		
		if(animationId == PulseTheme_Firework)
			animType = animation_Firework;
		else if(animationId == PulseTheme_Traffic)
			animType = animation_Traffic;
		else if(animationId == PulseTheme_Star)
			animType = animation_Star;
		else if(animationId == PulseTheme_Wave)
			animType = animation_Wave;
		else if(animationId == PulseTheme_Firefly)
			animType = animation_Firefly;
		else if(animationId == PulseTheme_Rain)
			animType = animation_Rain;
		else if(animationId == PulseTheme_Fire)
			animType = animation_Fire;
		else if(animationId == PulseTheme_Canvas)
			animType = animation_Canvas;
		else if(animationId == PulseTheme_Hourglass)
			animType = animation_Hourglass;
		else if(animationId == PulseTheme_Equalizer)
			animType = animation_Equalizer;
		
		return animType;
	}
}
