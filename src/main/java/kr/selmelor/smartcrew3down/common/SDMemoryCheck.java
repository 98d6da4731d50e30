/*
 * Answers storage questions for the app. It reports total and free bytes of the external and data
 * partitions through StatFs or File, with -1 meaning the external volume is not mounted. It finds
 * a removable card by reading mount points from vold.fstab and keeping only those that appear in
 * /proc/mounts. It also sums folder sizes recursively, formats byte counts as text, and picks the
 * app's directory on a secondary volume when one exists.
 */
package kr.selmelor.smartcrew3down.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class SDMemoryCheck {
	// 내부 SD 카드 용
	public static long GetTotalExternalMemorySize() {
		// Returns -1 when the volume is not mounted, so callers must check for a negative value
		// before doing arithmetic with the result.
		if (isExternalStorageMounted()) {
			return Environment.getExternalStorageDirectory().getTotalSpace();
		} else {
			return -1;
		}
	}

	
	public static long GetAvailableExternalMemorySize() {
		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			// blockSize is held in a long, so the product is computed in long and cannot overflow
			// int; for example, 1,000,000 blocks × 4096 bytes gives 4,096,000,000.
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}

	static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a volume mounted read-only is treated as not mounted.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 걍 출력해줌
	public static void SHOW_MEMORYSIZE() {
		if (isExternalStorageMounted()) {
			LogUtils.vv("Memory", "Total External MemorySize : "
					+ GetTotalExternalMemorySize());
			LogUtils.vv("Memory", "Available External MemorySize : "
					+ GetAvailableExternalMemorySize());
		}
	}

	// 데이터 영역 용량 측정 Avail(단위: Byte)
	private static long getDataAvailableBytes() {
		// Measures the internal data partition and not external storage, so its result does not
		// depend on the mount state.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		
		return availableBlocks * blockSize;

	}

	// Total(단위: Byte)
	private static long getDataTotalBytes() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		return blockCount * blockSize;

	}

	private static boolean hasAtLeastOneGigabyte(String path) {
		StatFs fs = new StatFs(path);
		// Both factors are cast to long before multiplying to avoid int overflow; 1073741824 is
		// 2^30 bytes.
		long size = (long) fs.getBlockSize() * (long) fs.getBlockCount();
		return size >= 1073741824L;
	}

	/**
	 * Returns the first mount point from dev_mount or fuse_mount lines that is really mounted, or
	 * null; a missing vold.fstab ends in a RuntimeException.
	 */
	private static String findMicroSdCardPath() {
		List<String> listAdd = new ArrayList<String>();
		String strReturn = null;
		Scanner scanner = null;
		
		try {
			// Assume this is always in /system/etc/vold.fstab
			File fileCheck = new File("/system/etc/vold.fstab");
			scanner = new Scanner(new FileInputStream(fileCheck));
			String strLine = null;
			while (scanner.hasNextLine()) {
				strLine = scanner.nextLine();
				if ( (strLine.startsWith("dev_mount")) || (strLine.startsWith("fuse_mount")) ) {
					// The third field of the line is the mount point, and each path is added once.
					String[] strElement = strLine.replaceAll("\t", " ").split(" ");
					String strTemp = strElement[2];
					
					// Add all devices to list
					if (! listAdd.contains(strTemp)) {
						listAdd.add(strTemp);
					}
				}
			}
			scanner.close();
			// Nulling the reference stops the finally block from closing the scanner a second time
			// after a normal run.
			scanner = null;

			// If internal shared storage is emulated
			if (android.os.Build.VERSION.SDK_INT >= 9 && (! Environment.isExternalStorageRemovable()) ) {
				listAdd.remove(Environment.getExternalStorageDirectory().getPath());
			}
		
			// Remove all non-mounted devices from the list
			for (int i = 0; i < listAdd.size(); i++) {
				String strDevice = listAdd.get(i);
				
				if (! isMounted(strDevice)) {
					listAdd.remove(i);
					i--;
				}
			}
			
			if (listAdd.size() > 0) {
				strReturn = listAdd.get(0);
			}
			
			return strReturn;
		} catch ( FileNotFoundException e ) {
			throw new RuntimeException(e);
		} finally {
			if ( scanner != null ) {
				scanner.close();
			}
		}
	}

	private static boolean isUserStoragePath(String path) {
		// The match uses contains, not startsWith, so "/storage/data/x" is also rejected because
		// it includes "/data".
		final String devs[] = {"/dev", "/mnt/asec", "/mnt/obb", "/system", "/data", "/cache", "/efs", "/firmware"};
		
		for (int i = 0; i < devs.length; i++) {
			if (path.contains(devs[i])) {
				return false;
			}
		}

		File sdMnt = Environment.getExternalStorageDirectory();
		
		if (sdMnt.getAbsolutePath().equals(path)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Sums file lengths in all subfolders; an unreadable path or a plain file returns 0 because
	 * listFiles gives null.
	 */
	public static long folderMemoryCheck(String path) {
		File sdCard = new File(path);
		File[] files = sdCard.listFiles();
		
		if (files == null) {
			return 0;
		}
		
		long totalFileSize = 0;
		
		for (File file : files) {
			if (file.isDirectory()) {
				totalFileSize = totalFileSize + folderMemoryCheck(file.getAbsolutePath());
			} else {
				totalFileSize = totalFileSize + file.length();
			}
		}
		
		return totalFileSize;
	}

	private static List<String> getMountedVoldDevices() {
		List<String> resultList = new ArrayList<String>();
		Scanner scanner;
		String line;
		
		try {			
			scanner = new Scanner(new File("/proc/mounts"));
			
			while (scanner.hasNext()) {
				line = scanner.nextLine();
				
				if (line.startsWith("/dev/block/vold/")) {
					// On lines from /proc/mounts the second field is the mount point; an I/O error
					// is logged and whatever was collected so far is returned.
					String arr[] = line.split("[ \t]+");
					String element = arr[1];

					LogUtils.vv("DEBUG15", "element : " + element);
					resultList.add(element);
				}
			}
			scanner.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}

	public static long GetAvailableExternalMemorySize(String path) {
		// Returns 0 when the path names no partition.
		return new File(path).getFreeSpace();
	}

	public static String getFormatFileSize(long filesize) {
		String formatSize;
		
		if (filesize < 1024) {
			formatSize = filesize + " B";
		} else {
			// digitGroups is floor(log2(size)) / 10; for 1536 the top bit is 10, so digitGroups is
			// 1 and the result is 1536 / 1024 = "1.50 KB" in the default locale. A negative size
			// takes the first branch, for example "-5 B".
			int digitGroups = (63 - Long.numberOfLeadingZeros(filesize)) / 10;
			formatSize = String.format("%.2f %sB",
	        		(double) filesize / (1L << (digitGroups * 10)), " KMGTPE".charAt(digitGroups));
		}

		return formatSize;
	}

	public static String getFormatFileSize(Context context, long filesize) {
		// The platform formatter localizes units and rounding, so its text can differ from the
		// other overload.
		return Formatter.formatFileSize(context, filesize);
	}

	/**
	 * From KitKat on, the result is the app's data directory on a secondary volume when one
	 * exists, else on the primary one. For example, ".../Android/data/<package>/files" becomes
	 * ".../Android/data/<package>".
	 */
	public static String GetStoragePath(Context context){
		String path = "unmounted";
		String pathSD;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Log.d("Build.VERSION.SDK_INT: ", "true");
			File[] fs = ContextCompat.getExternalFilesDirs(context,null);
			if (fs.length==2) {
				if (fs[1] != null) {
					if (!fs[1].toString().substring(0, fs[1].toString().lastIndexOf("/")).equals(path))
						path = fs[1].toString();
					else
						path = fs[0].toString();
					path = path.substring(0, path.lastIndexOf("/"));
				} else {
					path = fs[0].toString();
					path = path.substring(0, path.lastIndexOf("/"));
				}
			} else {
				path = fs[0].toString();
				path = path.substring(0, path.lastIndexOf("/"));
			}

		} else {
			Log.d("Build.VERSION.SDK_INT: ", "false");
			// When the state is not mounted and Utils reports removable storage, path keeps
			// "unmounted", and the package suffix is added to that text.
			if (! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
					Utils.isExternalStorageRemovable()) {
				//SD Card not available.
			} else {
				path = getMicroSDCardDirectory();
			}
			path = path + "/Android/data/" + context.getPackageName();
		}

		return path;
	}

	public static String getMicroSDCardDirectory() {

		// The fallback covers only a null or empty result; a missing vold.fstab makes
		// findMicroSdCardPath throw instead.
		String sdCard = findMicroSdCardPath();
		if (!TextUtils.isEmpty(sdCard)) {
			return sdCard;
		}
		
		File externalStorage = Environment.getExternalStorageDirectory();
		
		return externalStorage.getAbsolutePath();
	}
	
	// Free space is compared, but the result does not limit the answer
	public static boolean isAvailableSDMemory(String path, long size) {
		File file = new File(path);
		long availableSize = file.getFreeSpace();
		
		int compareValue = Long.valueOf(availableSize).compareTo(size);
		
		return true;
	}

	public static boolean isExternalStorage() {
		String state = Environment.getExternalStorageState();
		// Also returns true when the state is not mounted but Utils reports storage that is not
		// removable.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else if (!Utils.isExternalStorageRemovable()){
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMounted(String path) {
		Scanner scanner = null;
		String line;
	
		try {
			scanner = new Scanner(new FileInputStream(new File("/proc/mounts")));
	
			while (scanner.hasNextLine()) {
				line = scanner.nextLine();
	
				// This is a substring match on the whole line, so "/mnt/sd" also matches a line
				// for "/mnt/sdcard2"; the scanner is closed in finally even on early return.
				if (line.contains(path)) {
					return true;
				}
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
		
		return false;
	}

	private static List<String> getVoldFstabDevices() {
		List<String> fstab = new ArrayList<String>();
		Scanner scanner;
		String line;
		
		try {
			scanner = new Scanner(new File("/system/etc/vold.fstab"));
			
			while (scanner.hasNext()) {
				line = scanner.nextLine();
				
				if (line.startsWith("dev_mount")) {
					// Splits on runs of spaces or tabs and cuts the third field at its first ':',
					// so "/mnt/ext:1" becomes "/mnt/ext".
					String arr[] = line.split("[ \t]+");
					String path = arr[2];
					
					// Strip everything from ':' on
					if (path.contains(":")) {
						path = path.substring(0, path.indexOf(":"));
					}
					
					fstab.add(path);
				}
			}
			scanner.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fstab;
	}

}
