/*
 * Holds app-wide static state and helpers that the rest of the app reaches through class members.
 * initalize runs the constructor once. The constructor sets up Volley, the image loader, the
 * synchronized download list and task map, version and screen values, and the storage folder. Most
 * other members read appContext, nMgr, ROOT_PATH or these collections, so initalize must run
 * first. Download tasks live in downLoadTaskMap keyed by their item's realname, and the cancel and
 * lookup methods lock that map and treat getState() == 1 as an active download. getSdcardStorage
 * resolves and creates the save folder, and the splitFileInfo methods parse names shaped like
 * base__id_a_b.ext.
 */
package kr.selmelor.smartcrew3down.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.base.MyVolley;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.task.AsyncTask;
import kr.selmelor.smartcrew3down.task.DownLoadTask;

public class Common {
	public static int VERSION_CODE;
	public static String VERSION;
	public static int mDeviceWidth = 0;
	public static int mDeviceHeight = 0;
	public static String SDCARD_PATH;
	public static String ROOT_PATH;	// 최상위폴더
	public static String FOLDER_PATH = "/SmartFile";
	public static String SDCARD_EXT_PATH;
	/**
	 * Rewritten by every getSdcardStorage call, so it reflects the storage choice made at the last
	 * call.
	 */
	public static String SMARTFILE_FOLDER_PATH = "";
	public static boolean auto_login = false;
	public static boolean isFirstLoading = true;
	/**
	 * Directory list from the last getExternalSdcardPath probe; each probe replaces it.
	 */
	public static File[] externalDirs;
	public static int dataIdx = -1;
	public static int storageCnt;

	/**
	 * Positions in this list are what getDownLoadTaskPosition and getNextPosition return.
	 */
	public static List<DownItem> downitemList;
	/**
	 * Keyed by DownItem.realname. The synchronized wrapper only guards single calls, so iterating
	 * its views needs synchronized (downLoadTaskMap), as each method here does.
	 */
	public static Map<String, DownLoadTask> downLoadTaskMap;
	public static boolean isAppLive;

	public static DisplayImageOptions FADEIN_DISPLAY_OPTIONS;
	public DisplayMetrics displayMetrics;
	// GCM
	public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static NotificationManager nMgr;
	private static Common instance;

	public static boolean telecomDownClick = false;

	public static final int LIST_CNT = 20;
	/**
	 * Returns null until setActivity has been called.
	 */
	public static Activity getActivity() {
		return currentActivity;
	}

	public static void setActivity(Activity mcurrentActivity) {
		currentActivity = mcurrentActivity;
	}

	/**
	 * Only writes a log line; it releases nothing.
	 */
	public static void deinitalize() {
		LogUtils.vv("GCM", "save");
	}

	/**
	 * Creates the shared instance on the first call; later calls return immediately.
	 * @param context application context or context of the application's first activity.
	 */
	public static void initalize(Context context) {
		// Later calls do nothing, even when they pass a different context.
		if (instance == null) {
			// Prefs comes first because the constructor's getSdcardStorage reads and writes the
			// SD-card setting.
			Prefs.initPrefs(context);
			instance = new Common(context);
		}
	}

	private static Activity currentActivity;

	public Common(Context context) {

		// Set before anything else, because getSdcardStorage and makeCacheFile reach the system
		// through appContext.
		appContext = context;
		MyVolley.init(context);

		//-----Image Loader
		this.initDisplayOption();
		Common.initImageLoader(appContext);
		

		// Wrapped so that single calls from download threads and the UI do not corrupt the
		// collections.
		downitemList = Collections.synchronizedList(new ArrayList<DownItem>());
		downLoadTaskMap = Collections.synchronizedMap(new HashMap<String, DownLoadTask>());

		// If the package lookup fails, the error is swallowed, VERSION stays null and VERSION_CODE
		// stays 0.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			VERSION = info.versionName;
			VERSION_CODE = info.versionCode;
			LogUtils.vv("log1", "공통 디바이스버전 : "+VERSION+", "+VERSION_CODE);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Kept for cancelNoti, which needs the constructor to have run.
		nMgr = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

		displayMetrics = appContext.getResources().getDisplayMetrics();
		mDeviceWidth = displayMetrics.widthPixels;
		mDeviceHeight = displayMetrics.heightPixels;

		File nomediaFile;
		// Must be set before getSdcardStorage, which builds the default folder as ROOT_PATH +
		// FOLDER_PATH.
		ROOT_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

		SMARTFILE_FOLDER_PATH = getSdcardStorage();

		// 갤러리에 이미지 노출 방지 .nomedia 생성
		nomediaFile = new File(SMARTFILE_FOLDER_PATH + "/" + ".nomedia");
		// Only an IOException is caught; if the marker cannot be written, the failure is logged
		// and startup goes on.
		if (!nomediaFile.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(nomediaFile);
				fos.write("".getBytes());
				fos.close();
				Log.d(".nomedia: ", "" + nomediaFile.toString());
			} catch (IOException e) {
				Log.d(".nomedia IOException: ", "" + nomediaFile.toString());
			}
		}
		Log.d("SMARTFILE_FOLDER_PATH:", "" + SMARTFILE_FOLDER_PATH);
	}

	/**
	 * Probes the app's per-volume media dirs (API 21+) or files dirs. It takes the first one that
	 * lies outside primary external storage and is a readable directory, stores its path plus
	 * FOLDER_PATH in SDCARD_EXT_PATH and returns it. It returns null when none qualifies or any
	 * exception is thrown, and callers read null as no removable card.
	 */
	private static String getExternalSdcardPath() {

		try {
			if (Build.VERSION.SDK_INT >= 21) {
				externalDirs = appContext.getExternalMediaDirs();
			} else {
				externalDirs = ContextCompat.getExternalFilesDirs(appContext, "");
			}

			if (externalDirs != null) {
				for (File externalFile : externalDirs) {
					if (!externalFile.getAbsolutePath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
						if (externalFile.isDirectory() && externalFile.canRead()) {
							SDCARD_EXT_PATH = externalFile.getAbsolutePath() + Common.FOLDER_PATH;
							return SDCARD_EXT_PATH;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Linear scan for the first item with this file_idx. It returns -1 when there is none, so
	 * callers must check before indexing.
	 */
	public static int getDownLoadTaskPosition(int file_idx) {
		int i = 0, size = downitemList.size();

		for (i = 0; i < size; i++) {
			if (downitemList.get(i).file_idx == file_idx) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Cancels every task whose state is 1, but removes from the map only the entry of the last
	 * such task found; if none matched, the map is left as it is.
	 */
	public static void cancelDownloadingTasks() {
		synchronized (downLoadTaskMap) {
			String cancelRealname = "";
			for(DownLoadTask item : downLoadTaskMap.values()) {

				if (item.getState() == 1) {
					item.cancel(true);
					cancelRealname = item.item.realname;
				}
			}
			if (!TextUtils.isEmpty(cancelRealname)) {
				downLoadTaskMap.remove(cancelRealname);
			}
		}
	}

	/**
	 * Returns the matching item's own index unless it is the last of two or more, in which case it
	 * returns 0. A one-item list or a missing file_idx (a reload already dropped the finished item)
	 * gives 0 too, the first item. Example: with size 3, a match at 1 gives 1 and a match at 2
	 * gives 0.
	 */
	public static int getNextPosition(int file_idx) {
		int i = 0, index = 0, size = downitemList.size();

		for (i = 0; i < size; i++) {
			if (downitemList.get(i).file_idx == file_idx) {
				if (size > 1 && (size - 1) != i) {
					index = i;
				} else if ((size > 1 && (size - 1) == i) || size == i) {
					index = 0;
				}
				return index;
			}
		}
		return index;
	}

	/**
	 * Cancels tasks that are RUNNING or in state 1, then clears the whole map, so tasks that were
	 * not cancelled are dropped from tracking too. An empty map is left untouched.
	 */
	public static void excuteTasKCancel() {
		DownLoadTask task = null;
		synchronized (downLoadTaskMap) {
			int size = downLoadTaskMap.size();
			if (size > 0) {
				LogUtils.vv("DEBUG34", "해쉬 사이즈 : "+downLoadTaskMap.size());
				Iterator<DownLoadTask> it = downLoadTaskMap.values().iterator();
				while (it.hasNext()) {
					task = it.next();
					if (task.getStatus() == AsyncTask.Status.RUNNING || task.getState()==1) {
						task.cancel(true);
					}
				}
				downLoadTaskMap.clear();
			}
		}
	}

	/**
	 * Unlike excuteTasKCancel, it cancels every task whatever its state before clearing the map.
	 */
	public static void excuteTasKCancelAll() {
		DownLoadTask task = null;
		synchronized (downLoadTaskMap) {
			int size = downLoadTaskMap.size();
			if (size > 0) {
				Iterator<DownLoadTask> it = downLoadTaskMap.values().iterator();
				while (it.hasNext()) {
					task = it.next();
					task.cancel(true);
				}
				downLoadTaskMap.clear();
			}
		}
	}

	/**
	 * Returns the first task in state 1, or null. HashMap order is unspecified, so when several
	 * tasks are active, which one comes back is not fixed.
	 */
	public static DownLoadTask getDownLodingTask() {

		synchronized (downLoadTaskMap) {
			for(DownLoadTask task : downLoadTaskMap.values()) {
				if(task.getState()==1) {
					return task;
				}
			}
		}
		return null;
	}

	/**
	 * True only when a task exists for item.realname, is in state 1 and has AsyncTask status
	 * RUNNING. A task that has finished or has not started yet gives false.
	 */
	public static boolean isDownLoading(DownItem item) {
		synchronized (downLoadTaskMap) {
			DownLoadTask task = downLoadTaskMap.get(item.realname);
			if(task != null && task.getState()==1 && task.getStatus() == AsyncTask.Status.RUNNING) {
				return true;
			}
		}
		return false;
	}

	public void initDisplayOption() {
		// Uses the same placeholder while loading and on failure, caches in memory and on disk,
		// and fades in over 150 ms. resetViewBeforeLoading(false) keeps the old image shown while
		// the new one loads.
		FADEIN_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_noimg)
				.showImageOnFail(R.drawable.icon_noimg)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(150)).build();
	}

	public static void cookieRemove(WebView mWebView) {

		// Enables cookies, removes session cookies and then all cookies, and syncs so the removal
		// is written. Only the WebView's context is used.
		CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(mWebView.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		cookieSyncMngr.sync();
	}

	public static int getDeviceWidth() {
		return mDeviceWidth;
	}

	public static int getDeviceHeight() {
		return mDeviceHeight;
	}

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * One thread more than the core count; for example, 4 cores give 5 loader threads.
	 */
	private static final int THREAD_POOL_SIZE = CPU_COUNT + 1;
	/**
	 * 10 MiB, which is 10,485,760 bytes, handed to the LRU memory cache.
	 */
	private static final int MEMORY_CACHE_SIZE = 10 * 1024 * 1024;
	private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;
	private static final int DISK_CACHE_FILE_COUNT = 50;

	private static Context appContext = null;

	public static Context getContext() {
		// Returns null until initalize has created the instance.
		return (instance == null) ? null : appContext;
	}

	public static String notNullString(String str) {
		if(TextUtils.isEmpty(str)) {
			return "";
		}
		return str;
	}

	public static void initImageLoader(Context context) {
		// Caps decoded and disk-cached images at the screen size in mDeviceWidth/mDeviceHeight. It
		// uses a FIFO queue below normal thread priority, keeps one cached size per image in
		// memory, and stores the disk cache in the app cache dir with hash-code file names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.memoryCacheExtraOptions(mDeviceWidth, mDeviceHeight)
			.diskCacheExtraOptions(mDeviceWidth, mDeviceHeight, null)
			.threadPoolSize(THREAD_POOL_SIZE).threadPriority(Thread.NORM_PRIORITY - 1)
			.tasksProcessingOrder(QueueProcessingType.FIFO)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new LruMemoryCache(MEMORY_CACHE_SIZE)).memoryCacheSize(MEMORY_CACHE_SIZE)
			.memoryCacheSizePercentage(13)
			.diskCache(new UnlimitedDiscCache(new File(context.getCacheDir().getAbsolutePath())))
			.diskCacheSize(DISK_CACHE_SIZE).diskCacheFileCount(DISK_CACHE_FILE_COUNT)
			.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
			.imageDownloader(new BaseImageDownloader(context))
			.imageDecoder(new BaseImageDecoder(true))
			.defaultDisplayImageOptions(FADEIN_DISPLAY_OPTIONS)
			.writeDebugLogs()
			.build();
		ImageLoader.getInstance().init(config);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks only the Wi-Fi network, whether or not it is the active one.
		NetworkInfo wifiNetwork = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * A read-only mount counts only when requireWriteable is false; any other state, such as
	 * removed or shared, gives false.
	 */
	public static boolean isSDCardStorage(boolean requireWriteable) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		if (!requireWriteable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Only video-named files are checked; one whose id part fails to parse is passed over.
	 * getSdcardStorage() also creates the folders as a side effect.
	 */
	public static boolean isExistFile(int data_idx) {
		String path = getSdcardStorage();
		File dir = new File(path);
		String[] files = dir.list();

		if (files != null) {
			for (String file : files) {
				if(isVideoFileExtenionCheck(file)) {
					try {
						String[] fileName = splitFileInfo(file);
						if (fileName[0] != null) {
							// Example: "movie__123_4_5.mp4" splits to id "123", so data_idx 123
							// matches. A name without __ leaves fileName[0] null and is skipped.
							if (data_idx == Integer.parseInt(fileName[0])) {
								return true;
							}
						}
					} catch (Exception e) {
						continue;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sums file lengths in bytes and recurses into subfolders; a missing path or a folder that
	 * cannot be listed adds 0.
	 */
	public static long folderMemoryCheck(String directoryFilePath) {
		long directorySize = 0;

		File directory = new File(directoryFilePath);

		if (directory.exists()) {
			File[] fileList = directory.listFiles();
			if (fileList == null) {
				return 0;
			}

			for (File file : fileList) {
				if (file.isDirectory()) {
					directorySize += folderMemoryCheck(file.getAbsolutePath());

				} else {
					directorySize += file.length();
				}
			}

		} else {
			return 0;
		}
		return directorySize;
	}

	/*
	*  폴더 생성
	*/
	public static void checkFolder(File SAVE_PATH) {
		if(!SAVE_PATH.exists()){
			// mkdirs also creates any missing parents; its result is not checked.
			SAVE_PATH.mkdirs();
		}
	}

	/**
	 * Returns the path only; neither the file nor its SMARTFILE folder is created here.
	 */
	public static String makeDb() {
		File file = makeCacheFile("SMARTFILE"+ File.separator + "smartfile.db");
		return file.toString();
	}

	public static File makeCacheFile(String name) {
		File cacheDir ;
		final String cachePath;
		// Uses the external cache when storage is mounted or not removable, otherwise the app's
		// internal cache dir.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Utils.isExternalStorageRemovable()) {
			cacheDir = Utils.getExternalCacheDir(appContext);
		} else {
			cacheDir = appContext.getCacheDir();
		}

		cachePath = cacheDir.getPath();
		return new File(cachePath + File.separator + name);
	}

	public static String getSdcardStorage() {
		// Starts from the default on each call, so if the card goes away the path falls back to
		// the Downloads folder.
		Common.SMARTFILE_FOLDER_PATH = Common.ROOT_PATH+Common.FOLDER_PATH;

		try {

			SDCARD_EXT_PATH = getExternalSdcardPath();
			// With no removable storage, the SD-card setting is forced off in Prefs, so the path
			// never points at a missing card.
			if(SDCARD_EXT_PATH == null) {
				Prefs.putBoolean(Constants.SETTING_SDCARD, false);
			}
			if(Prefs.getBoolean(Constants.SETTING_SDCARD, false)) {
				SMARTFILE_FOLDER_PATH = SDCARD_EXT_PATH;
			}

			File file = new File(Common.SMARTFILE_FOLDER_PATH);
			if (!file.exists()) {
				// mkdir creates only the last level, so the parent must already exist.
				file.mkdir();
			}

			// The .img subfolder is created alongside. Errors are printed and the path is still
			// returned.
			file = new File(Common.SMARTFILE_FOLDER_PATH + "/.img");
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Common.SMARTFILE_FOLDER_PATH;
	}

	public static boolean isExtSdcard() {
		// Probes storage anew on each call and, as a side effect, overwrites SDCARD_EXT_PATH and
		// externalDirs.
		return getExternalSdcardPath() == null ? false : true;
	}

	public static int getSettingSdcard() {
		return Prefs.getBoolean(Constants.SETTING_SDCARD, false) ? 1 : 0;
	}

	public static boolean isVideoFileExtenionCheck(String fileName) {
		boolean isVideo = false;
		// Matches a substring anywhere in the name and is case-sensitive: "a.MP4" is not counted
		// as a video, while "x.ts.txt" is counted through ".ts".
		if(fileName.contains(".avi") || fileName.contains(".mp4") || fileName.contains(".m4v")
		|| fileName.contains(".mkv") || fileName.contains(".mpeg") || fileName.contains(".wmv")
		|| fileName.contains(".mpg") || fileName.contains(".ps")
		|| fileName.contains(".mts") || fileName.contains(".m2ts")
		|| fileName.contains(".tod") || fileName.contains(".asf")
		|| fileName.contains(".ts") || fileName.contains(".tp")
		|| fileName.contains(".k3g") || fileName.contains(".vob")
		|| fileName.contains(".3gp") || fileName.contains(".lmp4")
		|| fileName.contains(".skm") || fileName.contains(".rm")
		|| fileName.contains(".flv") || fileName.contains(".mka")
		|| fileName.contains(".mov") || fileName.contains(".ogv")
		|| fileName.contains(".webm") || fileName.contains(".swf")) {
			isVideo = true;
		} else {
			isVideo = false;
		}
		return isVideo;
	}

	public static void delSdFile(String file_name) {
		// Resolves the current save folder each time, which may create it; the result of delete is
		// ignored.
		String urlPath = getSdcardStorage();
		File file = new File(urlPath + "/" + file_name);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void cancelNoti() {
		// Also resets the stored notification count to 0.
		nMgr.cancelAll();
		Prefs.put(Constants.NOTI_CNT, 0);
	}

	public static String getDeviceUniqueId(Context context) {
		String deviceId = null;
		// On API 28 and below, the high 64 bits are the ANDROID_ID hash. The low 64 bits are the
		// device id hash shifted left 32, ORed with the SIM serial hash. A null from any source is
		// hashed as the text "null".
		if (Build.VERSION.SDK_INT <= 28) {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, androidId, serial;
			tmDevice = "" + tm.getDeviceId();
			serial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | serial.hashCode());
			deviceId = deviceUuid.toString();
		} else {
			// Later API levels use only the ANDROID_ID hash, with a fixed low half.
			String uniqueId = "" + getDeviceUniqueIdEx(context);
			UUID deviceUuid = new UUID(uniqueId.hashCode(), -6645017420763422227L);
			deviceId = deviceUuid.toString();
		}
		return deviceId;
	}

	public static String getDeviceUniqueIdEx(Context context) {

		String deviceId = "";
		// Returns ANDROID_ID as the platform gives it, without hashing.
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		return deviceId;
	}

	public static String[] splitFileInfo(String file_name) {
		// Five slots: id, second field, third field, base name plus extension, and extension.
		// Example: "movie__123_4_5.mp4" gives [123, 4, 5, movie.mp4, .mp4].
		String[] fileName = new String[5];
		try {
			int index = file_name.lastIndexOf(".");
			String s1 = file_name.substring(0, index);
			String s2 = file_name.substring(index, file_name.length());

			index = s1.lastIndexOf("__");
			// If there is no __, or __ is at the very start, all slots stay null.
			if (index > 0) {
				s1 = s1.substring(index + 2, s1.length());
				String[] filearyy = s1.split("_");
				fileName[0] = filearyy[0];
				fileName[1] = filearyy[1];
				fileName[2] = filearyy[2];
				fileName[3] = file_name.substring(0, index) + s2;
				fileName[4] = s2;
			}
		} catch (Exception e) {
			// Any failure, such as only two fields after __, falls back to splitFileInfo4, so
			// callers may get a four-slot array. A name without a dot throws again from there.
			fileName = splitFileInfo4(file_name);
		}
		return fileName;
	}

	public static String[] splitFileInfo2(String file_name) {
		String[] fileName = new String[5];
		try {
			int index = file_name.lastIndexOf(".");
			String s1 = file_name.substring(0, index);
			String s2 = file_name.substring(index, file_name.length());

			index = s1.lastIndexOf("__");
			if (index > 0) {
				s1 = s1.substring(index + 2, s1.length());
				String[] filearyy = s1.split("_");
				fileName[0] = filearyy[0];
				fileName[1] = filearyy[1];
				fileName[2] = filearyy[2];
				// Differs from splitFileInfo only here: slot 3 is the base name without the
				// extension, for example movie.
				fileName[3] = file_name.substring(0, index);
				fileName[4] = s2;
			}
		} catch (Exception e) {
			fileName = splitFileInfo4(file_name);
		}
		return fileName;
	}

	public static String[] splitFileInfo3(String file_name) {
		// Three slots: id, second field, and base name plus extension. There is no catch, so a
		// missing dot or a single field throws to the caller.
		String[] fileName = new String[3];
		int index = file_name.lastIndexOf(".");
		String s1 = file_name.substring(0, index);
		String s2 = file_name.substring(index, file_name.length());

		index = s1.lastIndexOf("__");
		if (index > 0) {
			s1 = s1.substring(index + 2, s1.length());
			String[] filearyy = s1.split("_");
			fileName[0] = filearyy[0];
			fileName[1] = filearyy[1];
			fileName[2] = file_name.substring(0, index)+s2;
		}
		return fileName;
	}

	public static String[] splitFileInfo4(String file_name) {
		// Four slots: id, second field, base name without extension, and extension;
		// "movie__123_4.mp4" gives [123, 4, movie, .mp4].
		String[] fileName = new String[4];
		int index = file_name.lastIndexOf(".");
		String s1 = file_name.substring(0, index);
		String s2 = file_name.substring(index, file_name.length());

		index = s1.lastIndexOf("__");
		if (index > 0) {
			s1 = s1.substring(index + 2, s1.length());
			String[] filearyy = s1.split("_");
			fileName[0] = filearyy[0];
			fileName[1] = filearyy[1];
			fileName[2] = file_name.substring(0, index);
			fileName[3] = s2;
		}
		return fileName;
	}
}
