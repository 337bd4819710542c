/*
 * Cuts a string so that its UTF-8 encoding fits within size bytes, with the cut always made before
 * a whole char or surrogate pair.
 */
package com.quavorio.jbl.portable.utils;

import java.io.UnsupportedEncodingException;

public class StringUtil {

    public static String getSplitText(String str,int size){
        try {

            // A string strictly shorter than size bytes returns as is. A string of exactly size
            // bytes goes through the loop, where the count never exceeds size, so it also comes
            // back whole.
            if(str==null || str.getBytes("utf-8").length < size){
                return str;
            }

            // Example: "a中b" with size 3 counts 1 for 'a', then 4 once '中' is added, which is more
            // than 3, so the result is "a".
            int count = 0;
            int endIndex = str.length();
            char[] sArray = str.toCharArray();
            // Cut before the first char whose UTF-8 bytes exceed the size limit
            for(int i=0;i<sArray.length;i++){
                char c = sArray[i];
                if(c >= 0x0000 && c<=0x007F){
                    count+=1;
                }else if(c>=0x0080 && c<=0x07FF){
                    count+=2;
                }else if(Character.isHighSurrogate(c) && i+1<sArray.length && Character.isLowSurrogate(sArray[i+1])){
                    count+=4;
                }else if(Character.isLowSurrogate(c) && i>0 && Character.isHighSurrogate(sArray[i-1])){
                    // second half of a surrogate pair, counted with the first half
                }else{
                    count+=3;
                }
                if(count>size){
                    endIndex = i;
                    break;
                }
            }
            return String.valueOf(sArray, 0, endIndex);

        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        return str;
    }
}
