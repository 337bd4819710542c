/*
 * Compares dotted version strings of up to four numeric fields. Each string is split and padded to
 * major, minor, build and revision; isNewVersion then compares the fields in order, and the first
 * differing field decides.
 */
package com.quavorio.ble.jbllink.utils;

public class VersionHelper {
	
	// 3.0.223.0
	private static int[] getVersionInfos(String version)
	{ 
	    String[] s = version.split("\\.");
	    //Major Minor Build Revision  
	    String[] s2 = new String[4];
	    for (int i=0; i<s.length; i++){
	    	s2[i] = s[i];
	    }
	    // Missing trailing fields become 0, so "3.1" parses as 3, 1, 0, 0.
	    if(s.length < 4){
	    	int ss = 4-s.length;
	    	if(ss == 1){
	    		s2[3] = "0";
	    	}
	    	else if(ss == 2){
	    		s2[2] = "0";
	    		s2[3] = "0";
	    	}
	    	else if(ss == 3){
	    		s2[1] = "0";
	    		s2[2] = "0";
	    		s2[3] = "0";
	    	}
	    }
	    int[] i = new int[]{Integer.valueOf(s2[0]),Integer.valueOf(s2[1]),Integer.valueOf(s2[2]),Integer.valueOf(s2[3])};
	    return i;
	}
	
	public static boolean isNewVersion(String newVer, String oldVer)
	{
		boolean result = false;
		int[] newVers = getVersionInfos(newVer);
		int[] oldVers = getVersionInfos(oldVer);
		result = (newVers[0] > oldVers[0]) || 
		(newVers[0] == oldVers[0] && newVers[1] > oldVers[1])  ||
		(newVers[0] == oldVers[0] && newVers[1] == oldVers[1] && newVers[2] > oldVers[2] ) ||   //分别对应大小版本中的各个字段
		(newVers[0] == oldVers[0] && newVers[1] == oldVers[1] && newVers[2] == oldVers[2] && newVers[3] > oldVers[3]);
		return result;
	}
}
