/*
 * Static path-based file utilities: create, delete, move, copy, list, query names and sizes, and
 * read or write bytes, streams and UTF-8 text. Most methods return a neutral value (null, false,
 * empty or -1) on a null or empty path instead of throwing. Writes funnel through SaveFile, which
 * makes the parent directory via DirectoryHelper first; reads funnel through ReadFile, and the
 * stream and text helpers wrap these two.
 */
package com.quavorio.ble.jbllink.io;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.util.List;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.util.EncodingUtils;

public final class FileHelper {
	/**
	 * Makes only the parent directory; the returned File may not exist on disk yet.
	 */
	public static File CreateFile(String strPath) {
		File file = null;
		if (strPath == null || strPath.isEmpty())
			return file;

		String strParentPath = DirectoryHelper.GetParentDir(strPath);
		DirectoryHelper.CreateDir(strParentPath);

		file = new File(strPath);
		return file;
	}

	public static void DeleteFile(String strPath, Boolean bDeleteOnExit) {
		if (strPath == null || strPath.isEmpty())
			return;

		File file = new File(strPath);
		if (file.exists()) {
			// With bDeleteOnExit the file is only marked and removed when the JVM terminates
			// normally; a null Boolean throws on unboxing.
			if (bDeleteOnExit)
				file.deleteOnExit();
			else
				file.delete();
		}
	}

	public static void MoveFile(String srcFilePath, String dstFilePath) {
		if (srcFilePath == null || srcFilePath.isEmpty()) {
			return;
		}
		if (dstFilePath == null || dstFilePath.isEmpty()) {
			return;
		}
		File srcFile = new File(srcFilePath);
		File dstFile = new File(dstFilePath);
		if (srcFile.exists()) {
			// Returns nothing, so callers must check the destination themselves to learn whether
			// renameTo succeeded.
			srcFile.renameTo(dstFile);
		}
	}

	public static boolean CopyFile(String srcFilePath, String dstFilePath) {
		boolean bSuccess = false;
		if (srcFilePath == null || srcFilePath.isEmpty()) {
			return bSuccess;
		}
		if (dstFilePath == null || dstFilePath.isEmpty()) {
			return bSuccess;
		}
		InputStream is = null;
		// Loads the whole source into memory via SaveStreamFile; any exception, including a
		// missing source, leaves the result false.
		try {
			is = new FileInputStream(srcFilePath);
			bSuccess = SaveStreamFile(is, dstFilePath);
		} catch (Exception e) {
		} finally {
			closeQuietly(is);
		}
		return bSuccess;
	}

	/**
	 * Swallows close errors so cleanup in a finally block never replaces the method's own result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Adds the files in dir (and, with recursive, in its subfolders) to list.
	 */
	public static void ListFiles(List<File> list, String dir, boolean recursive) {
		// listFiles returns null for a missing path or a non-directory, which the loop guard
		// treats as empty; a null dir throws in the File constructor.
		File[] files = new File(dir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				// Directories themselves are never added, only the files inside them.
				if (recursive)
					ListFiles(list, files[i].getAbsolutePath(), true);
			} else {
				list.add(files[i]);
			}
		}
	}

	public static Boolean IsFileExit(String strPath) {
		Boolean bIsFileExit = false;
		if (strPath == null || strPath.isEmpty())
			return bIsFileExit;

		File file = new File(strPath);
		bIsFileExit = file.exists();
		return bIsFileExit;
	}

	public static long GetFileLength(String strPath) {
		// -1 marks only a null or empty path; File.length gives 0 for a missing file, so 0 does
		// not prove the file exists.
		long sFileLength = -1;
		if (strPath == null || strPath.isEmpty())
			return sFileLength;

		File file = new File(strPath);
		sFileLength = file.length();
		return sFileLength;
	}

	public static String GetFileName(String strPath) {
		String fileName = "";
		if (strPath == null || strPath.isEmpty())
			return fileName;

		// Folds both separators to '/', e.g. "a\\b/c.txt" becomes "a/b/c.txt" and yields "c.txt";
		// with no separator startIndex is 0 and the whole string returns.
		char[] sFileSeparator = { '\\', '/' };
		for (char item : sFileSeparator) {
			strPath = strPath.replace(item, '/');
		}
		int startIndex = strPath.lastIndexOf("/") + 1;
		fileName = strPath.substring(startIndex);
		return fileName;
	}

	public static String GetFileNameWithoutExtention(String strPath) {
		String fileName = "";
		if (strPath == null || strPath.isEmpty())
			return fileName;

		char[] sFileSeparator = { '\\', '/' };
		for (char item : sFileSeparator) {
			strPath = strPath.replace(item, '/');
		}
		int startIndex = strPath.lastIndexOf("/") + 1;
		// Precondition: the name has an extension. "x/song.mp3" gives startIndex 2, endIndex 6,
		// result "song"; with no dot endIndex is -1 and substring throws.
		int endIndex = strPath.lastIndexOf(".");
		fileName = strPath.substring(startIndex, endIndex);
		return fileName;
	}

	public static String GetFileExtention(String strPath) {
		String extName = "";
		if (strPath == null || strPath.isEmpty())
			return extName;

		char[] sFileSeparator = { '\\', '/' };
		for (char item : sFileSeparator) {
			strPath = strPath.replace(item, '/');
		}
		// The result keeps the dot, e.g. ".mp3"; a path with no dot gives -1 and substring throws.
		int dotIndex = strPath.lastIndexOf(".");
		extName = strPath.substring(dotIndex);
		return extName;
	}

	public static Boolean SaveFile(byte[] buff, String strPath) {
		Boolean bSuccess = false;
		if (strPath == null || strPath.isEmpty())
			return bSuccess;

		String strParentPath = DirectoryHelper.GetParentDir(strPath);
		DirectoryHelper.CreateDir(strParentPath);

		String strFileName = GetFileName(strPath);
		File file = new File(strParentPath, strFileName);
		// A createNewFile failure is only logged because the FileOutputStream below creates or
		// truncates the file anyway.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(buff);
			fos.flush();
			// Closing inside the try turns a close error into false; the second close in finally
			// then does nothing.
			fos.close();
			bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fos);
		}
		return bSuccess;
	}

	public static byte[] ReadFile(String strPath) {
		byte[] buff = null;
		if (strPath == null || strPath.isEmpty())
			return buff;

		File file = new File(strPath);
		if (file.exists()) {
			FileReader reader = null;
			FileInputStream inS = null;
			try {
				reader = new FileReader(file);
				inS = new FileInputStream(file);
				// The buffer is sized from available() and filled by one read whose returned count
				// is not used.
				buff = new byte[inS.available()];
				inS.read(buff);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(inS);
				closeQuietly(reader);
			}
		}
		// Null when the path is empty or the file is missing.
		return buff;
	}

	public static Boolean SaveStreamFile(InputStream is, String strPath) throws IOException {
		Boolean bSuccess = false;
		if (strPath == null || strPath.isEmpty())
			return bSuccess;

		// Same one-shot read sized by available(); unlike the other helpers it lets IOException
		// propagate, which CopyFile catches.
		byte[] buff = new byte[is.available()];
		is.read(buff);
		bSuccess = SaveFile(buff, strPath);
		return bSuccess;
	}

	public static InputStream ReadStreamFile(String strPath) {
		InputStream is = null;
		if (strPath == null || strPath.isEmpty())
			return is;

		// A missing file gives null here, and the ByteArrayInputStream constructor then throws, so
		// the file must exist.
		byte[] buff = ReadFile(strPath);
		is = new ByteArrayInputStream(buff);
		return is;
	}

	public static Boolean SaveTextFile(String strContent, String strPath) {
		Boolean bSuccess = false;
		// Empty content returns false without writing, so this never truncates a file to zero
		// bytes.
		if (strContent == null || strContent.isEmpty())
			return bSuccess;

		if (strPath == null || strPath.isEmpty())
			return bSuccess;

		byte[] buff = strContent.getBytes(Charset.forName("utf-8"));
		bSuccess = SaveFile(buff, strPath);
		return bSuccess;
	}

	public static String ReadTextFile(String strPath) {
		String strContent = null;
		if (strPath == null || strPath.isEmpty())
			return strContent;

		byte[] buff = ReadFile(strPath);
		// A missing file yields "" while a null or empty path yields null, letting callers tell
		// the two apart.
		if (buff == null)
			return "";

		strContent = EncodingUtils.getString(buff, Charset.forName("utf-8").toString());
		return strContent;
	}
}
