/*
 * Acts as the single process-wide entry point to a native download engine and an embedded local
 * HTTP streaming server. Construction finds a free local port, builds a StreamingServer on it that
 * holds a reference back to this manager, and creates a DownloadLoader, which loads the native
 * library. Most public methods forward straight to JNICall or the loader; the status methods
 * allocate out-parameter wrappers, let the native call fill them, then copy the values into the
 * caller's status object. setContext must come before any method that builds the cache path, and
 * setStreamContentInfo before getStreamingUrl(). release tears everything down and clears the
 * singleton, so the next getInstance builds a fresh manager.
 */
package kr.co.brarania.libnexgs.manager;

import android.content.Context;

import java.io.IOException;
import java.net.ServerSocket;

import kr.co.brarania.libnexgs.streaming.StreamingServer;
import kr.co.brarania.libnexgs.util.DownloadLoader;
import kr.co.brarania.libnexgs.vo.HttpDownStatus;
import kr.co.brarania.libnexgs.vo.PeerStatus;
import kr.co.brarania.libnexgs.vo.SpeedStatus;
import kr.co.brarania.libnexgs.vo.StreamContentInfo;
import kr.co.brarania.libnexgs.vo.Subtitle;
import kr.co.brarania.mnat.dto.IntWrapper;
import kr.co.brarania.mnat.dto.LongWrapper;
import kr.co.brarania.mnat.util.JNICall;

public class DownManager {

	private static final String TAG = "BRARANIA_DOWN_MANAGER";

	private Context context = null;
	private StreamingServer nanoServer;
	private DownloadLoader downLoader;
	/**
	 * Shared instance, created lazily by getInstance and set back to null by release.
	 */
	private static DownManager sInstance;

	/**
	 * Written only by setStreamContentInfo and read by getStreamingUrl(); kept apart from
	 * downloadContentInfo, which setContentChange, setDownloadInfoWhole and setSDInfo write.
	 */
	private StreamContentInfo streamContentInfo;
	private StreamContentInfo downloadContentInfo;

	private DownManager() {
		nanoServer = newNanoServer();
		downLoader = new DownloadLoader();
	}

	private DownManager(int port) {
		nanoServer = newNanoServer(port);
		downLoader = new DownloadLoader();
	}

	/**
	 * Synchronized so that concurrent first calls create exactly one instance.
	 */
	public static synchronized DownManager getInstance() {
		if (sInstance == null) {
			sInstance = new DownManager();
		}

		return sInstance;
	}

	/**
	 * Only the first call builds the manager; once an instance exists, the port argument is
	 * ignored until release clears it.
	 */
	public static synchronized DownManager getInstance(int port) {
		if (sInstance == null) {
			sInstance = new DownManager(port);
		}

		return sInstance;
	}

	/**
	 * Binding a ServerSocket to port 0 lets the OS assign a free ephemeral port, which is read and
	 * then released so StreamingServer can bind it. On IOException the trace is printed and null
	 * is returned, leaving nanoServer null.
	 */
	private StreamingServer newNanoServer() {
		try {
			// Grab a free local port for the embedded HTTP server
			final ServerSocket socket = new ServerSocket(0);
			final int nanoPort = socket.getLocalPort();
			socket.close();
			return new StreamingServer(nanoPort, this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the same free-port lookup; the caller's port goes to StreamingServer as a third
	 * constructor argument and is not the port this server listens on.
	 */
	private StreamingServer newNanoServer(int port) {
		try {
			final ServerSocket socket = new ServerSocket(0);
			final int nanoPort = socket.getLocalPort();
			socket.close();
			return new StreamingServer(nanoPort, this, port);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public long GetFileSizeSD(String filename) {
		return JNICall.GetFileSizeSD(filename);
	}

	public byte[] RequestMediaData(long index, boolean blocking) {
		return downLoader.requestMediaData(index, blocking);
	}

	public String SetPosDownStream(String filepath, long Position) {
		return JNICall.SetPosDownStream(filepath, Position);
	}

	public String StartDownStream(String filepath) {
		return JNICall.StartDownStream(filepath);
	}

	/**
	 * Calls the same native StopDownloadWhole as stopDownloadWhole, with the path as its argument.
	 */
	public void StopDownStream(String filepath) {
		JNICall.StopDownloadWhole(filepath);
	}

	public int downloadSubtitle(Subtitle sinfo) {
		return JNICall.DownloadSubtitle(sinfo.getServerdomain(), sinfo.getServerport(), sinfo.getServerfilepath(),
				sinfo.getSiteid(), sinfo.getSiteFileId(), sinfo.getFilesize(), sinfo.getFileName());
	}

	public long getCurrentFileSize(String filename) {
		return JNICall.GetCurrentFileSize(filename);
	}

	/**
	 * The five wrappers are out-parameters that the native call fills; status must be non-null
	 * because each value is copied into it afterwards.
	 */
	public void getCurrentPeerInfo(PeerStatus status) {
		IntWrapper ServerCount = new IntWrapper();
		IntWrapper ServerSpeed = new IntWrapper();
		IntWrapper PeerCount = new IntWrapper();
		IntWrapper PeerSpeed = new IntWrapper();
		LongWrapper SDFileSize = new LongWrapper();

		JNICall.GetCurrentPeerInfo(ServerCount, ServerSpeed, PeerCount, PeerSpeed, SDFileSize);

		status.setServerCount(ServerCount.getInt());
		status.setServerSpeed(ServerSpeed.getInt());
		status.setPeerCount(PeerCount.getInt());
		status.setPeerSpeed(PeerSpeed.getInt());
		status.setSDFileSize(SDFileSize.getLong());
	}

	/**
	 * Works like getCurrentPeerInfo, but the native query is scoped to the given file name.
	 */
	public void getCurrentPeerInfoWhole(PeerStatus status, String filename) {
		IntWrapper ServerCount = new IntWrapper();
		IntWrapper ServerSpeed = new IntWrapper();
		IntWrapper PeerCount = new IntWrapper();
		IntWrapper PeerSpeed = new IntWrapper();
		LongWrapper SDFileSize = new LongWrapper();

		JNICall.GetCurrentPeerInfoWhole(ServerCount, ServerSpeed, PeerCount, PeerSpeed, SDFileSize, filename);

		status.setServerCount(ServerCount.getInt());
		status.setServerSpeed(ServerSpeed.getInt());
		status.setPeerCount(PeerCount.getInt());
		status.setPeerSpeed(PeerSpeed.getInt());
		status.setSDFileSize(SDFileSize.getLong());
	}

	public DownloadLoader getDownLoader() {
		return downLoader;
	}

	/**
	 * Besides returning the native hash string, this caches it on the loader and sets hashReady.
	 * That flag makes later non-seek startDownloadDec calls take the loader's switchDownload path,
	 * which prunes cached segment files.
	 */
	public String getHashInfo(int mode) {
		downLoader.hashInfo = JNICall.GetHashInfo(mode);
		downLoader.hashReady = true;
		return downLoader.hashInfo;
	}

	/**
	 * The native call returns the error message directly and fills the five numeric values through
	 * the wrappers.
	 */
	public void getHttpDownstate(HttpDownStatus status) {
		IntWrapper speed = new IntWrapper();
		IntWrapper downSize = new IntWrapper();
		IntWrapper speed3s = new IntWrapper();
		IntWrapper limSpeed = new IntWrapper();
		IntWrapper state = new IntWrapper();
		String errMsg = JNICall.GetHttpDownState(speed, downSize, speed3s, limSpeed, state);
		status.setSpeed(speed.getInt());
		status.setDownSize(downSize.getInt());
		status.setState(state.getInt());
		status.setSpeed3s(speed3s.getInt());
		status.setLimSpeed(limSpeed.getInt());
		status.setErrMsg(errMsg);
	}

	public int getPort() {
		return nanoServer.port;
	}

	public StreamingServer getServer() {
		return nanoServer;
	}

	public void getSpeed(SpeedStatus status, String filename) {
		IntWrapper remaintime = new IntWrapper();
		int speed = JNICall.GetSpeed(remaintime, filename);
		status.setSpeed(speed);
		status.setRemainTime(remaintime.getInt());
	}

	public void getSpeedSD(SpeedStatus status, String filename) {
		IntWrapper remaintime = new IntWrapper();
		int speed = JNICall.GetSpeedSD(remaintime, filename);
		status.setSpeed(speed);
		status.setRemainTime(remaintime.getInt());
	}

	public int getStatus(String filename) {
		return JNICall.GetStatus(filename);
	}

	public StreamContentInfo getStreamContentInfo() {
		return this.streamContentInfo;
	}

	/**
	 * Returns the download-side info last stored by setContentChange, setDownloadInfoWhole or
	 * setSDInfo; selectIndex is not read.
	 */
	public StreamContentInfo getStreamContentInfo(int selectIndex) {
		return this.downloadContentInfo;
	}
	
	/**
	 * Needs setContext first; the "caches" directory sits under the app-specific external files
	 * area.
	 */
	public String getStreamingDataPath() {
		return this.context.getExternalFilesDir("caches").getAbsolutePath();
	}

	public String getStreamingUrl() {

		String mStreamPath = this.streamContentInfo.getStreamFileName();

		String mStreamFileName = this.streamContentInfo.getFilename();
		String mExt = mStreamFileName.substring(mStreamFileName.lastIndexOf(".") + 1);

		// 로컬 서버 URL로 변경
		return "http://localhost:" + getPort() + "/streaming/" + mStreamPath.substring(mStreamPath.lastIndexOf("/") + 1)
				+ "." + String.valueOf(mExt);
	}

	/**
	 * Builds the same URL from caller values: domain "host/path/abc" with filename "x.mkv" gives
	 * ".../streaming/abc.mkv".
	 */
	public String getStreamingUrl(String domain, String filename) {

		String mExt = filename.substring(filename.lastIndexOf(".") + 1);

		// 로컬 서버 URL로 변경
		return "http://localhost:" + getPort() + "/streaming/" + domain.substring(domain.lastIndexOf("/") + 1)
				+ "." + String.valueOf(mExt);
	}

	/**
	 * Reads by file name; the loader returns null if the native read throws.
	 */
	public byte[] read(long startIndex, String filename, boolean isWrite) {
		return downLoader.requestReadData(startIndex, filename, isWrite);
	}

	/**
	 * Uses the loader's catching variant, which returns null on an exception instead of throwing.
	 */
	public byte[] read(long startIndex, boolean isWrite) {
		return downLoader.requestMediaDataSafe(startIndex, isWrite);
	}

	/**
	 * Connections are closed before the server stops, and downloads stop before the loader
	 * reference is dropped. After this runs, the instance's server and loader are null, so callers
	 * must fetch a new manager through getInstance.
	 */
	public void release() {
		nanoServer.closeAllConnections();
		nanoServer.stop();
		nanoServer = null;

		stopDownload();
		downLoader = null;

		sInstance = null;
	}

	/**
	 * Keeps only the text after the last "/" and then after the last "\", so both separator styles
	 * are handled: "/dir\sub\clip.mp4" becomes "<cache>/clip.mp4". Nothing is sent to the native
	 * side, and the result is always 0.
	 */
	public int setContentChange(StreamContentInfo contentInfo) {
		String streamingDir = this.context.getExternalFilesDir("caches").getAbsolutePath();

		String filename = contentInfo.getServerfilepath().substring(contentInfo.getServerfilepath().lastIndexOf("/") + 1);
		contentInfo.setStreamFileName(streamingDir + "/" + filename.substring(filename.lastIndexOf("\\") + 1));
		this.downloadContentInfo = contentInfo;

		return 0;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Unlike setSDInfo, no local cache path is computed; the caller's filename is passed through
	 * unchanged.
	 */
	public int setDownloadInfoWhole(StreamContentInfo downloadInfo, String filename) {

		this.downloadContentInfo = downloadInfo;

		return DownloadLoader.setDownloadInfo(downloadInfo.getServerdomain(), downloadInfo.getServerport(),
				downloadInfo.getServerfilepath(), downloadInfo.getSiteid(), downloadInfo.getDownloadFileName(),
				downloadInfo.getFileid(), downloadInfo.getFilesize(), downloadInfo.getMk(), downloadInfo.getRtime(),
				downloadInfo.getEtime(), filename);
	}

	/**
	 * Derives the same cache path as setContentChange, then registers through the static
	 * whole-file native call.
	 */
	public int setSDInfo(StreamContentInfo downloadInfo, String filename) {
        String streamingDir = this.context.getExternalFilesDir("caches").getAbsolutePath();
        String mFilename = downloadInfo.getServerfilepath().substring(downloadInfo.getServerfilepath().lastIndexOf("/") + 1);
        downloadInfo.setStreamFileName(streamingDir + "/" + mFilename.substring(mFilename.lastIndexOf("\\")+1));
		this.downloadContentInfo = downloadInfo;
		
		return DownloadLoader.setDownloadInfo(downloadInfo.getServerdomain(), downloadInfo.getServerport(),
				downloadInfo.getServerfilepath(), downloadInfo.getSiteid(), downloadInfo.getDownloadFileName(),
				downloadInfo.getFileid(), downloadInfo.getFilesize(), downloadInfo.getMk(), downloadInfo.getRtime(),
				downloadInfo.getEtime(), filename);
	}

	/**
	 * Also sets the loader's filePath, whose parent directory switchDownload prunes; the native
	 * registration receives the local stream file path rather than the server's file name.
	 */
	public int setStreamContentInfo(StreamContentInfo contentInfo) {
		String streamingDir = this.context.getExternalFilesDir("caches").getAbsolutePath();
		String filename = contentInfo.getServerfilepath()
				.substring(contentInfo.getServerfilepath().lastIndexOf("/") + 1);
		contentInfo.setStreamFileName(streamingDir + "/" + filename.substring(filename.lastIndexOf("\\") + 1));
		this.streamContentInfo = contentInfo;

		downLoader.filePath = contentInfo.getStreamFileName();
		return JNICall.SetDownloadInfo(contentInfo.getServerdomain(),
				contentInfo.getServerport(), contentInfo.getServerfilepath(), contentInfo.getSiteid(),
				contentInfo.getStreamFileName(),
				contentInfo.getFileid(), contentInfo.getFilesize(), contentInfo.getMk(), contentInfo.getRtime(),
				contentInfo.getEtime());
	}

	/**
	 * Delegates to the loader's synchronized startDownload, which skips repeated requests for the
	 * same position.
	 */
	public int startDownloadDec(int seekmintue, int istriming, boolean seek) {
		return downLoader.startDownload(seekmintue, istriming, seek);
	}

	public String startDownloadHttp(String url, String filename, int rangesec, int size) {
		return JNICall.StartDownloadHttp(url, filename, rangesec, size);
	}

	public String startDownloadWhole(String filename) {
		return JNICall.StartDownloadWhole(filename);
	}

	public void stopDownload() {
		JNICall.StopDownload();
	}

	public String stopDownloadHttp() {
		return JNICall.StopDownloadHttp();
	}

	public void stopDownloadWhole(String filename) {
		JNICall.StopDownloadWhole(filename);
	}
}
