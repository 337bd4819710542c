/*
 * Decodes bitmaps from a byte array, a stream, a file path or a raw resource, all with one shared
 * set of decode options. The path and resource versions open a stream, hand it to the stream
 * version and close it in finally. Every version catches exceptions, prints the stack trace and
 * returns null instead of throwing.
 */
package com.quavorio.jbl.portable.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.InputStream;

public class BitmapHelper {

    public static BitmapFactory.Options getDecodeBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and drops alpha, so transparent areas decode as opaque.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    /**
     * A null array throws on input.length inside the try, so the result is null; data that cannot
     * be decoded also comes back as null.
     */
    public static Bitmap decodeBitmap(byte[] input) {
        Bitmap iconBmp = null;
        try {
            BitmapFactory.Options options = getDecodeBitmapOptions();
            iconBmp = BitmapFactory.decodeByteArray(input, 0, input.length, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iconBmp;
    }

    public static Bitmap decodeBitmap(InputStream inputStream) {
        Bitmap iconBmp = null;
        try {
            iconBmp = BitmapFactory.decodeStream(inputStream, null, getDecodeBitmapOptions());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iconBmp;
    }

    /**
     * The stream is closed even when decoding throws; if the file cannot be opened or closed, the
     * method returns null.
     */
    public static Bitmap decodeBitmap(String path) {
        InputStream localInputStream;
        try {
            localInputStream = new FileInputStream(path);
            try {
                return decodeBitmap(localInputStream);
            } finally {
                localInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * An unknown resource id throws inside the try, so the method returns null.
     */
    public static Bitmap decodeBitmap(Context context, int id) {
        InputStream localInputStream;
        try {
            localInputStream = context.getResources().openRawResource(id);
            try {
                return decodeBitmap(localInputStream);
            } finally {
                localInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
