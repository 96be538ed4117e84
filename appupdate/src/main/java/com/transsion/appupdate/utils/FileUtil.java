/*
 * Reads and writes small files: text files at a full path, and a marker file on external storage
 * named by STOP_FILE_NAME. It also keeps report state as JSON in the app's private files
 * directory. It derives local download paths from URLs and checks a downloaded file's MD5 against
 * an expected value. saveRecordStateData serializes to JSON and writes the "state" file through
 * saveRecordData, and readRecordStateData reads it back through readRecordData and parses it. I/O
 * errors are printed or logged rather than rethrown.
 */
package com.transsion.appupdate.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.transsion.appupdate.reportBean.RecordStateData;
import com.transsion.common.log.CS;
import com.transsion.http.util.MD5;
import com.transsion.json.Tson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * The marker's file name is the MD5Encode digest of a fixed word, computed once when the class
	 * loads.
	 */
	public static final String STOP_FILE_NAME = MD5.MD5Encode("stop");
	public static final String DEFAULT_FILE_PATH = "/Android/.qssland/";

	/**
	 * Overwrites the file at the full path with result, creating the parent directories and the
	 * file first. Empty text deletes the file instead, so saving empty text leaves no file behind.
	 */
	public static void saveFile(String fileName, String result) {
		if (TextUtils.isEmpty(result)) {
			deleteFile(fileName);
			return;
		}
		try {
			File file = new File(fileName);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists())
				file.createNewFile();
			// FileOutputStream truncates any existing content, and try-with-resources closes the
			// stream even if the write fails.
			try (FileOutputStream outStream = new FileOutputStream(file)) {
				outStream.write(result.getBytes());
			}
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
	}

	/**
	 * 创建stop标记文件
	 */
	public static void saveStop() {
		String fileName = getSdCard() + DEFAULT_FILE_PATH + STOP_FILE_NAME;
		CS.log.d("file", "fileName:" + fileName);
		// Writes non-empty text because saveFile deletes the file when given empty text.
		saveFile(fileName, "test");
	}

	public static void deleteStop() {
		String fileName = getSdCard() + DEFAULT_FILE_PATH + STOP_FILE_NAME;
		deleteFile(fileName);
	}

	/**
	 * Returns true only when a regular file existed and was deleted; a directory or a missing path
	 * returns false.
	 */
	public static boolean deleteFile(String fileName) {
		if (TextUtils.isEmpty(fileName))
			return false;
		File file = new File(fileName);
		if (file.exists() && file.isFile()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * 获取系统SD卡路径
	 * 
	 */
	public static String getSdCard() {
		// Returns the external storage root only when its state is MEDIA_MOUNTED, and null
		// otherwise.
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			// 获取跟目录
			sdDir = Environment.getExternalStorageDirectory().getPath();
		}
		return sdDir;
	}

	/**
	 * 文件校验
	 * 
	 * @param file
	 *            下载到本地的文件
	 * @param md5
	 *            服务器传来的MD5
	 * @return true符合，false不符合
	 */
	public static boolean isMD5Fit(File file, String md5) {
		// Compares without regard to case, so digests that differ only in letter case still match.
		// An empty local digest or a null expected value fails.
		String fileMd5 = SecurityUtil.getFileMD5Self(file);
		if (TextUtils.isEmpty(fileMd5) || md5 == null) {
			return false;
		}
		if (fileMd5.equalsIgnoreCase(md5)) {
			return true;
		}
		return false;
	}

	/**
	 * The file name is the text after the last "/" in the url, placed in a "download" folder
	 * inside the app's private files directory. Example: a url ending in "/pkg/app.apk" gives
	 * filesDir/download/app.apk. A url with no "/" uses the whole url, and a trailing query string
	 * stays in the name. The folder is not created here.
	 */
	public static String createApkDownloadPath(Context context, String url) {
		final String path = "download";
		File destDir = new File(context.getFilesDir(), path);
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		File apkFile = new File(destDir, fileName);
		return apkFile.getPath();
	}

	/**
	 * Uses the same rule as createApkDownloadPath, so an image and an apk with the same last url
	 * segment resolve to the same path.
	 */
	public static String createImgDownloadPath(Context context, String url) {
		final String path = "download";
		File destDir = new File(context.getFilesDir(), path);
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		File imgFile = new File(destDir, fileName);
		return imgFile.getPath();
	}


	/**
	 *
	 * 保存要上报的数据
	 *
	 */
	public static void saveRecordStateData(Context context, RecordStateData recordStateData) {
		// A null object or empty JSON writes nothing, which leaves any earlier "state" file in
		// place.
		if (recordStateData != null) {
			String stateStr = Tson.toJson(recordStateData);
			if (!TextUtils.isEmpty(stateStr)) {
				FileUtil.saveRecordData("state", stateStr, context);
			}
		}
	}

	/**
	 *
	 * 读取数据
	 */
	public static RecordStateData readRecordStateData(Context context) {
		// Returns null when the file is missing or empty, or when its JSON fails to parse.
		String stateStr = FileUtil.readRecordData("state", context);
		RecordStateData data = null;
		try {
			if (!TextUtils.isEmpty(stateStr)) {
				data = Tson.fromJson(stateStr, RecordStateData.class);
			}
		} catch (Exception e) {
			CS.log.e("TMS_COMMON", e.getMessage());
		}
		return data;
	}

	/**
	 * 存储文本信息
	 *
	 * @param filename 文件名
	 * @param msg      文本信息
	 */
	public static void saveRecordData(String filename, String msg, Context context) {
		// Overwrites the named file in the app's private files directory. Unlike saveFile, empty
		// text is ignored rather than clearing the file.
		if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(msg) || context == null)
			return;

		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(new File(context.getFilesDir(), filename));
			outStream.write(msg.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file handle even when the write fails.
			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取文件数据
	 *
	 * @param filename 文件名
	 */
	public static String readRecordData(String filename, Context context) {
		if (TextUtils.isEmpty(filename) || context == null)
			return null;

		File file = new File(context.getFilesDir(), filename);
		if (!file.exists())
			return null;

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			// Sizes the buffer from available() and fills it with one read. The bytes are decoded
			// with the platform default charset, which matches getBytes() in saveRecordData.
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			return new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
