/*
 * Looks up a guide link for a product id string in a fixed table that is built once when the class
 * loads. An id missing from the table gives null, and two of the ids share one link.
 */
package com.quavorio.jbl.portable.utils;

import java.util.HashMap;
import java.util.Map;

public class QSGUtil {
    static Map<String,String> urlMaps;
    static{
        urlMaps = new HashMap<>();
        urlMaps.put("1f31", "https://guides.example/s/hd8srtwmfx");
        urlMaps.put("2040", "https://guides.example/s/nmqvb9rshm");
        urlMaps.put("202f", "https://guides.example/s/s8q5gkqfxq");
        urlMaps.put("1f53", "https://guides.example/s/8fnqr7qrhh");
        urlMaps.put("1f56", "https://guides.example/s/sxzlvknjbw");
        urlMaps.put("204f", "https://guides.example/s/sxzlvknjbw");
    }
    public static String getQSGUrlByPid(String pid){
        return urlMaps.get(pid);
    }
}
