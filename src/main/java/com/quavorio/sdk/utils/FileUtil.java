/*
 * Reads text from Android raw resources, app-private files and assets, and wraps java.io.File to
 * create, rename, move and delete paths and to split names out of URL strings. The readers catch
 * every exception and return the text gathered so far, or "" if there is none. The File helpers
 * ignore most failure results.
 */
package com.quavorio.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {


    /**
     * get content from raw folder
     *
     * @param resource e.g: default.plist ==> R.raw.default
     */
    public static String getStringFromRaw(Context context, int resource) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context
                    .getResources().openRawResource(resource));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // Lines are joined with no separator, so a resource holding "a\nb" comes back as "ab".
            // Text is decoded with the platform default charset.
            while ((line = bufReader.readLine()) != null)
                Result += line;
            bufReader.close();
            inputReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    public static String getStringFromData(Context context, String name) {
        String Result = "";
        try {
            FileInputStream fileInputStream = context.openFileInput(name);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            byte[] b = new byte[1024];
            int n;
            // Copies the whole file into memory in 1 KB chunks before decoding it with the default
            // charset.
            while ((n = fileInputStream.read(b)) != -1) {
                outputStream.write(b, 0, n);
            }
            fileInputStream.close();

            byte[] data = outputStream.toByteArray();
            // Result is set only here, so any failure while opening or reading the file yields "".
            Result = new String(data);
        } catch (Exception e) {
        }
        return Result;
    }

    /**
     * get content from assets folder
     *
     * @param resource e.g: default.plist
     */
    public static String getStringFromAssets(Context context, String resource) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context
                    .getResources().getAssets().open(resource));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // Every line, including the last, gets "\n", so "a\r\nb" comes back as "a\nb\n".
            while ((line = bufReader.readLine()) != null)
                Result += line + "\n";
            bufReader.close();
            inputReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    /**
     * 在指定文件目录内，创建新文件
     *
     * @return the file, even if creating it failed
     */
    public static File createNewFile(String strDir, String strFileName) {
        File file = null;
        final File excelDir = new File(strDir);
        if (!excelDir.exists()) {
            // mkdir creates only the last level. If a parent is missing it fails, createNewFile
            // then throws, the trace is printed, and the File is still returned.
            excelDir.mkdir();
        }
        file = new File(strDir, strFileName);
        if (file.exists()) {
            // The existing file is deleted first so its old content is discarded.
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static String getParentDir(String path) {
        // Returns null for a bare name such as "a.txt".
        return new File(path).getParent();
    }

    public static void createDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public static File createFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }

        // Creates only the parent folders; the file itself is not created on disk. A path with no
        // parent, such as "a.txt", gives null here, and new File(null) inside createDir then
        // throws NullPointerException.
        FileUtil.createDir(FileUtil.getParentDir(path));
        return new File(path);
    }

    public static boolean rename(File file, File newFile) {
        return file.renameTo(newFile);
    }

    public static boolean isFileExist(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    public static void deleteFile(String path, boolean deleteOnExit) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            if (deleteOnExit) {
                file.deleteOnExit();
            } else {
                file.delete();
                System.gc();
            }
        }
    }

    public static void moveFile(String oldPath, String newPath) {
        if (oldPath == null || oldPath.isEmpty() || newPath == null || newPath.isEmpty()) {
            return;
        }
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (oldFile.exists()) {
            // The boolean from renameTo is dropped here, so callers can't tell whether the move
            // happened; rename returns that result.
            oldFile.renameTo((newFile));
        }
    }

    public static String getFileNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url.substring(url.lastIndexOf("/") + 1).trim();
    }

    public static String getExtNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Uses the last dot anywhere in the string: "a/b.zip" gives "zip", "h.com/file" gives
        // "com/file", and a string with no dot comes back whole.
        return url.substring(url.lastIndexOf(".") + 1).trim();
    }
}
