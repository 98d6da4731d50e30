package kr.selmelor.smartcrew3down.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import kr.selmelor.smartcrew3down.control.GridControl;

public class Utils {

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	/** The app's external cache folder, or its internal one when no external storage is there. */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}

	/** 32-character hex MD5 of the text. */
	public static String md5(String text) {
		return GridControl.checksumString(text);
	}

	public static String FormatSize(long size) {
		return SDMemoryCheck.getFormatFileSize(size);
	}
}
