/*
 * Wraps the native download and read calls and records the currently active position, so that a
 * repeated start for the same position returns 0 without calling native code. The constructor
 * loads the "mnat" library and catches any failure. startDownload uses switchDownload when
 * hashReady is set and the request is not a seek; that path prunes cached files near filePath,
 * then calls StartDownload. Otherwise it calls StartDownloadFS. The start and read methods are
 * synchronized on the instance, so they never overlap.
 */
package kr.co.brarania.libnexgs.util;

import java.io.File;

import kr.co.brarania.mnat.util.JNICall;

public final class DownloadLoader {

	private final long chunkSize = 4 * 1024 * 1024; // 4mbyte
	private boolean libraryLoaded = false;
	/**
	 * A value of -1 means nothing has started yet, so the first start proceeds for any position,
	 * including 0.
	 */
	private int currentId;

	/**
	 * These public fields are written from outside: DownManager.getHashInfo sets hashReady and
	 * hashInfo, and setStreamContentInfo sets filePath.
	 */
	public boolean hashReady = false;
	public String hashInfo;
	public String filePath;

	public DownloadLoader() {
		currentId = -1;
		try {
			System.loadLibrary("mnat"); // native library loading

			libraryLoaded = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When the position is not 0, this deletes every file in filePath's directory whose suffix
	 * after the last "_" falls outside isRecentFile's window. With position 10, "x_7" is kept and
	 * "x_12" is deleted; a name without "_" is tested whole.
	 */
	private int switchDownload(int seekmintue, int istriming) {

		if (seekmintue == this.currentId) {
			return 0;
		}
		
		this.currentId = seekmintue;
		if (seekmintue != 0) {
			// Remove cached segment files outside the window around the new position
			File file = new File(filePath);
			File dir = file.getParentFile();
			if (dir.exists()) {
				try {
					File[] files = dir.listFiles();
					if (files != null) {
						for (File f : files) {
							if (!isRecentFile(seekmintue, f.getName().substring(f.getName().lastIndexOf("_") + 1))) {
								f.delete();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return JNICall.StartDownload(seekmintue, istriming);
	}
	
	public static int setDownloadInfo(String serverdomain, int serverport, String serverfilepath, String siteid,
			String btfilename, long fileid, long sdfilesize, String mk, String rtime, int etime, String filename) {
		return JNICall.SetDownloadInfoWhole(serverdomain, serverport, serverfilepath, siteid, btfilename, fileid,
				sdfilesize, mk, rtime, etime, filename);
	}
	
	/**
	 * The suffix "0" is always kept. Otherwise the loop accepts seekmintue-4 through seekmintue+1,
	 * so position 10 keeps 6, 7, 8, 9, 10 and 11.
	 */
	private static boolean isRecentFile(int seekmintue, String range) {

        if (range.equals("0")) {
            return true;
        }
		
        int minute = seekmintue - 4;
        while (minute < seekmintue + 2) {
            if (String.valueOf(minute).equals(range)) {
                return true;
            }
            minute++;
        }
        return false;
    }

	/**
	 * A seek, or a start before the hash is ready, bypasses pruning and goes to StartDownloadFS.
	 */
	public synchronized int startDownload(int seekmintue, int istriming, boolean seek) {

		if (hashReady && !seek) {
			return switchDownload(seekmintue, istriming);
		}
		
		if (seekmintue == this.currentId) {
			return 0;
		}
		
		this.currentId = seekmintue;
		return JNICall.StartDownloadFS(seekmintue, istriming);
	}

	public synchronized byte[] requestReadData(long startIndex, String filename, boolean isWrite) {
		try {
			return JNICall.RequestReadData(startIndex, filename, isWrite);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike requestMediaDataSafe, exceptions from the native call propagate to the caller.
	 */
	public synchronized byte[] requestMediaData(long startIndex, boolean isWrite) {
		return JNICall.RequestMediaData(startIndex, isWrite);
	}

	public synchronized byte[] requestMediaDataSafe(long startIndex, boolean isWrite) {
		byte[] b = null;
		try {
			b = JNICall.RequestMediaData(startIndex, isWrite);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
}
