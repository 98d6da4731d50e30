/*
 * Wraps the DownManager library to run file and subtitle downloads and to build streaming
 * requests, each described by a StreamContentInfo with server location, file id, size and an
 * MD5-based auth key made from a timestamp. startDownload and startDownloadSubtitle first check
 * that the local path stays inside the storage folder, then fill the shared downloadInfo field,
 * register it under their own slot id and start the transfer. getDownloadStatus, getSpeedStatus
 * and getCurrentFileSize read the primary slot, and getDownloadStatusSubtitle reads the subtitle
 * slot. Both start methods lock the same instance, so a subtitle download that is still polling
 * holds off a new file download until it ends. startStreaming stops the active download and
 * returns a new info object without starting anything.
 */
package kr.selmelor.smartcrew3down.control;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.brarania.libnexgs.manager.DownManager;
import kr.co.brarania.libnexgs.vo.SpeedStatus;
import kr.co.brarania.libnexgs.vo.StreamContentInfo;
import kr.co.brarania.libnexgs.vo.Subtitle;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Constants;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.request.OriginPlayRequest;

/**
 * Grid이용해서 제어하는 클래스
 *
 */
public class GridControl {

    /**
     * Codes returned by DownManager.getStatus, mapped through valueOf(int); the declared numbering
     * matters because startDownloadSubtitle treats any value above SENDING as finished.
     */
    public enum GRID_DOWN_STATUS{
        REDY(0),
        CONNECTING(1),
        SENDING(2),
        COMPLETED(3),
        STOPED(4),
        ERROR(5),
        FILE_EXIST(6),
        UNKOWN(7);
        private final int value;
        GRID_DOWN_STATUS(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        /**
         * Overloads the enum's built-in valueOf(String) with a lookup by code; 7 and any unlisted
         * code such as -1 or 99 fall to the default branch and become UNKOWN.
         */
        public static GRID_DOWN_STATUS valueOf(int value){
            switch (value){
                case 0:
                    return REDY;
                case 1:
                    return CONNECTING;
                case 2:
                    return SENDING;
                case 3:
                    return COMPLETED;
                case 4:
                    return STOPED;
                case 5:
                    return ERROR;
                case 6:
                    return FILE_EXIST;
                default:
                    return UNKOWN;
            }
        }
    }

    /**
     * SUCESS means the transfer was started and DOWNLOADED that the library reported the file as
     * already downloaded. FAILD covers path validation, negative setup codes, other result strings
     * and any exception.
     */
    public enum GRID_DOWN_START_RESULT {
        SUCESS, DOWNLOADED, FAILD
    }

    /**
     * Slot ids under which DownManager keeps each job, so the main file and its subtitle are
     * registered, started and queried separately.
     */
    private static final String PRIMARY_DOWNLOAD_ID = "download1";
    private static final String SUBTITLE_DOWNLOAD_ID = "download2";

    /* Grid Download 이용을위해 멤버변수선언 */
    private DownManager downManager = null;
    /**
     * Holds the info built by the most recent startDownload or startDownloadSubtitle call; each
     * call replaces it.
     */
    private StreamContentInfo downloadInfo;
    private StreamContentInfo streamInfo;

    private String MK = null;

    private static final String TAG = "GridControl";

    /**
     * 생성자
     */
    public GridControl(Context context) {
        // The manager comes from DownManager.getInstance() instead of being created here, and
        // setContext is applied to that instance on every construction.
        downManager = DownManager.getInstance();
        downManager.setContext(context);
    }

    /**
     * 시간값, 만료시간, 비밀키, 서버 파일경로를 이어붙여 Base64 인코딩 후 MD5 로 만든 인증키를 반환한다.
     */
    private String getMkKey(String path, String timestamp){
        // Concatenates timestamp, expiration constant, a fixed key string and server path in that
        // order; Locale.US keeps the number in ASCII digits. For example, timestamp T, expiry E
        // and path P give T, then E, then the key, then P.
        String data = String.format(Locale.US, "%s%d%s%s", timestamp, Constants.KGRID_EXPIRATION_TIME, "MK_SECRET_PLACEHOLDER", path);
        // The Base64 text, not the raw string, is what gets hashed, and callers pass the same
        // timestamp to setRtime, so both must come from one getTimestamp call.
        return checksumString(Base64.encodeToString(data.getBytes(), Base64.DEFAULT));
    }

    /**
     * MD5 암호화 함수 데이터를 MD5 로 암호화하여 반환한다.
     *
     * @param input : 입력 데이터
     * @return : MD5 암호화된 값.
     */
    public static String checksumString(String input) {
        // Starting at null lets the check below return null when MD5 is unavailable instead of
        // throwing.
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }

        if (messageDigest == null)
            return null;

        messageDigest.update(input.getBytes());
        // Signum 1 reads the digest bytes as a non-negative number; toString(16) drops leading
        // zeros, so a digest starting with byte 0x0a gives text starting with "a".
        String hash = (new BigInteger(1, messageDigest.digest())).toString(16);
        StringBuilder hashBuilder = new StringBuilder(hash);

        // Left-pads back to the 32 hex characters of a 128-bit digest, so a 31-character "a..."
        // becomes "0a...".
        while (hashBuilder.length() < 32) {
            hashBuilder.insert(0, "0");
        }
        return hashBuilder.toString();

    }

    /**
     * 현재 시간을 반환함.
     *
     * @return String : yyyyMMDDHHmm 형식의 시간값
     */
    private String getTimestamp() {
        // Minute resolution: two calls in the same minute yield the same string and so the same
        // key for the same path.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMDDHHmm", Locale.US);
        return dateformat.format(new Date());
    }

    /**
     * 경로가 지정한 폴더 안에 있는지 확인한다.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            // Canonical paths resolve ".." and symlinks before comparing; a null or empty folder
            // is treated as the filesystem root.
            String base = new File(folder == null || folder.isEmpty() ? "/" : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator stops a sibling such as "/sd/dl2/x" from matching folder
            // "/sd/dl". The length check rejects a target equal to the prefix, which happens when
            // the folder is the root and the path resolves to "/".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * Grid : 다운로드 시작
     *
     * @param context
     * @param fileInfo
     * @return
     */
    public synchronized  GRID_DOWN_START_RESULT startDownload(Context context, DownItem fileInfo) {

        int downloadResult;

        try {
            Log.d(TAG, "startDownload: gridStart.....");

            // One timestamp feeds both the key and setRtime so the two stay consistent.
            String timestamp = getTimestamp();
            String mkkey = getMkKey(fileInfo.server_filename,timestamp);

            /* 해당파일에 해당하는 데이터값 입력 */
            downloadInfo = new StreamContentInfo();
            downloadInfo.setFilename(fileInfo.fileName);
            downloadInfo.setServerdomain(fileInfo.domain);
            // A non-numeric port throws NumberFormatException, which the catch below turns into
            // FAILD.
            downloadInfo.setServerport(Integer.parseInt(fileInfo.port));
            downloadInfo.setServerfilepath(fileInfo.server_filename);
            downloadInfo.setSiteid("SMART_FILE ");
            downloadInfo.setFileid(fileInfo.file_idx);
            downloadInfo.setFilesize(fileInfo.fileSize);
            downloadInfo.setMk(mkkey);
            downloadInfo.setRtime(timestamp);
            downloadInfo.setEtime(Constants.KGRID_EXPIRATION_TIME);
            String downloadFileName = Common.getSdcardStorage() + "/" + fileInfo.realname;
            // realname could contain "../"; with "../other/a.mp4" the path resolves outside the
            // storage folder and the download is refused before anything is registered.
            if (!isInsideFolder(Common.getSdcardStorage(), downloadFileName)) {
                Log.d(TAG, "startDownload: invalid file name : " + fileInfo.realname);
                return GRID_DOWN_START_RESULT.FAILD;
            }
            downloadInfo.setDownloadFileName(downloadFileName);
            Log.d(TAG, "startDownload: Download Info " + downloadInfo.toString());
            /* 해당정보 데이터 입력 */
            downloadResult = downManager.setDownloadInfoWhole(downloadInfo, PRIMARY_DOWNLOAD_ID);
            // A negative code from setDownloadInfoWhole means the job was not registered, so
            // starting is skipped.
            if (downloadResult < 0) {
                Log.d(TAG, "startDownload: setDownloadInfoWhole Faild : " + downloadResult);
                return GRID_DOWN_START_RESULT.FAILD;
            }

            /* 해당파일 다운로드 설정 */
            String result = downManager.startDownloadWhole(PRIMARY_DOWNLOAD_ID);
            // The library answers with a string; only the substrings "succ_down" and "downloaded"
            // are recognised. Any other text ends as FAILD, and so does a null result, through the
            // exception it causes.
            if (result.contains("succ_down")) return GRID_DOWN_START_RESULT.SUCESS;
            else if (result.contains("downloaded")) return GRID_DOWN_START_RESULT.DOWNLOADED;
            else {
                Log.d(TAG, "startDownloadWhole Error  : " + result);
                return GRID_DOWN_START_RESULT.FAILD;
            }

        } catch (Exception e) {
            // Exceptions are only printed; control falls through to the FAILD return below.
            e.printStackTrace();
        }
        return GRID_DOWN_START_RESULT.FAILD;
    }

    /**
     * Grid : 자막파일 다운로드
     * 다운로드가 시작되면 완료 또는 중지될 때까지 상태를 확인하며 기다린다.
     *
     * @param context 액티비티
     * @param fileInfo 서버 파일정보
     * @return 자막 다운로드 성공 여부
     */
    public synchronized boolean  startDownloadSubtitle(Context context, DownItem fileInfo) {
        try {
            int downloadResult;
            String downloadFileName = Common.getSdcardStorage() + "/" + fileInfo.subtitle_filename;
            // Same containment check as startDownload, applied to the subtitle name under the
            // storage folder.
            if (!isInsideFolder(Common.getSdcardStorage(), downloadFileName)) {
                Log.d(TAG, "startDownloadSubtitle: invalid file name : " + fileInfo.subtitle_filename);
                return false;
            }
            long filesize = Long.parseLong(fileInfo.subtitle_file_size);

            /* 해당 경로에 해당파일이 이미 다 받아져 있는지 확인한다. */
            File localFile = new File(downloadFileName);
            // File.length() is 0 for a missing file, so a missing file with size "0" counts as
            // complete. A 500-byte partial file against size 1000 goes on to download.
            if (localFile.length() >= filesize) {
                return true;
            }

            String timestamp = getTimestamp();
            String mkkey = getMkKey(fileInfo.subtitle_server_filename,timestamp);

            /* 해당파일에 해당하는 데이터값 입력 */
            downloadInfo = new StreamContentInfo();
            downloadInfo.setFilename(fileInfo.subtitle_filename);
            downloadInfo.setServerdomain(fileInfo.subtitle_domain);
            downloadInfo.setServerport(Integer.parseInt(fileInfo.subtitle_port));
            downloadInfo.setServerfilepath(fileInfo.subtitle_server_filename);
            downloadInfo.setSiteid("SMART_FILE ");
            // Index and size arrive as strings and are parsed here; a malformed value throws and
            // the method returns false.
            downloadInfo.setFileid(Long.parseLong(fileInfo.subtitle_file_idx));
            downloadInfo.setFilesize(Long.parseLong(fileInfo.subtitle_file_size));
            downloadInfo.setMk(mkkey);
            downloadInfo.setRtime(timestamp);
            downloadInfo.setEtime(Constants.KGRID_EXPIRATION_TIME);
            downloadInfo.setDownloadFileName(downloadFileName);

            Log.d(TAG, "startDownload: Download Info " + downloadInfo.toString());
            /* 해당정보 데이터 입력 */
            downloadResult = downManager.setDownloadInfoWhole(downloadInfo, SUBTITLE_DOWNLOAD_ID);
            if (downloadResult < 0) {
                Log.d(TAG, "startDownload: setDownloadInfoWhole Faild : " + downloadResult);
                return false;
            }

            /* 해당파일 다운로드 설정 */
            String result = downManager.startDownloadWhole(SUBTITLE_DOWNLOAD_ID);

            // Checked before "succ_down": a report that the file is already downloaded is success
            // with no waiting.
            if (result.contains("downloaded")) {
                return true;
            }

            if(!result.contains("succ_down"))
                return false;

            // Polls the subtitle slot every 500 ms while the status is REDY, CONNECTING or
            // SENDING. Any higher code, including ERROR, FILE_EXIST and UNKOWN, ends the loop. The
            // method's lock is held for the whole wait.
            GRID_DOWN_STATUS statusSubtitle =GRID_DOWN_STATUS.REDY;
            do{
                statusSubtitle = getDownloadStatusSubtitle();
                Log.d(TAG, "startDownloadSubtitle: " +  statusSubtitle);
                if( statusSubtitle.getValue() > GRID_DOWN_STATUS.SENDING.getValue()) break;
                Thread.sleep(500);
            }while (true);
            // Only COMPLETED (3) and STOPED (4) count as success; a loop ending on ERROR (5) or
            // FILE_EXIST (6) returns false.
            return (statusSubtitle == GRID_DOWN_STATUS.COMPLETED || statusSubtitle == GRID_DOWN_STATUS.STOPED) ;
        } catch (Exception e) {
            // Also reached when the sleep is interrupted, which returns false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Grid : 스트리밍
     * 기존 다운로드를 중지한 후 스트리밍 정보를 구성한다.
     * @param playInfo play 정보
     * @return 스트리밍 설정결과
     */
    public StreamContentInfo startStreaming(Activity activity, OriginPlayRequest.PlayInfo playInfo) {

        //현재 다운로드 중이면 중지시킴
        stopActiveDownload();

        //download parameter
        String filename = playInfo.filename;
        String domain = playInfo.domain;
        int port = playInfo.port;
        String serverFilePath = playInfo.server_filename;
        int fileIdx = playInfo.file_index;
        long fileSize = playInfo.file_size;

        //subtitle parameter
        boolean isSubtitle = playInfo.isSubtile;


        //construct stream info
        StreamContentInfo sci = new StreamContentInfo();

        // Built as a new local object: neither downloadInfo nor streamInfo is touched, and the
        // caller receives the info to use.
        sci.setFilename(filename);
        sci.setServerdomain(domain);
        sci.setServerport(port);
        sci.setServerfilepath(serverFilePath);
        sci.setSiteid("SMART_FILE ");
        sci.setFileid(fileIdx);
        sci.setFilesize(fileSize);

        String timestamp = getTimestamp();
        // Key and timestamp are derived exactly as for downloads.
        String mkkey = getMkKey(serverFilePath,timestamp);

        sci.setMk(mkkey);
        sci.setRtime(timestamp);
        sci.setEtime(Constants.KGRID_EXPIRATION_TIME);

        //if has separated subtitle, set it.
        //setting subtitle parameters
        Subtitle sub = null;
        if(isSubtitle){
            String subtitleFileName = playInfo.subtitle_filename;
            String subtitleDomain = playInfo.subtitle_domain;
            int subtitlePort = playInfo.subtitle_port;
            String subtitleServerFilePath = playInfo.subtitle_server_filename;
            int subtitleIdx = playInfo.subtitle_file_index;
            long subtitleFileSize = playInfo.subtitle_file_size;
            String cacheDir = activity.getExternalFilesDir("caches").getAbsolutePath();
            // The name is cacheDir, "/", index, filename, "." and the extension; index 12 with
            // "movie.smi" gives ".../caches/12movie.smi.smi". A name without a dot such as "sub"
            // gives "12sub.sub", because lastIndexOf returns -1 and substring(0) is the whole
            // name.
            String subtitleLocalFileName = cacheDir +"/"+subtitleIdx + subtitleFileName +"." +subtitleFileName.substring(subtitleFileName.lastIndexOf(".") + 1);
            // If the name escapes the cache folder no Subtitle is built, and sub stays null, so
            // the stream info carries no subtitle.
            if (isInsideFolder(cacheDir, subtitleLocalFileName)) {
                sub = new Subtitle(subtitleDomain, subtitlePort, subtitleServerFilePath, "SMART_FILE ", subtitleIdx, subtitleFileSize, subtitleLocalFileName);
                Log.d(TAG, "startStreaming: subtitle + " + sub.toString());
            } else {
                Log.d(TAG, "startStreaming: invalid subtitle file name : " + subtitleFileName);
            }
        }
        sci.setSubtitle(sub);

        Log.d(TAG, "startStreaming: sci \n"+ sci.toString());
        return sci;
    }

    /**
     * Grid를 이용해서 진행 중인 다운로드 중지
     */
    private void stopActiveDownload() {
        try {
            // Calls the library's stopDownload without a slot id, unlike the public stopDownload
            // below. Failures are printed and ignored so streaming setup continues.
            downManager.stopDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid : 다운로드 중지
     */
    public void stopDownload() {
        try {
            // Stops only the PRIMARY_DOWNLOAD_ID job; a subtitle job is left running.
            downManager.stopDownloadWhole(PRIMARY_DOWNLOAD_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Grid : 다운로드 상태 세부내용 반환
     *
     * @return 전체 다운로드 작업 상태 반환
     */
    public GRID_DOWN_STATUS getDownloadStatus() {
        int status = downManager.getStatus(PRIMARY_DOWNLOAD_ID);
        return GRID_DOWN_STATUS.valueOf(status);
    }

    /**
     * Grid : 다운로드 상태 세부내용 반환
     *
     * @return 자막 다운로드 작업 상태 반환
     */
    public GRID_DOWN_STATUS getDownloadStatusSubtitle() {
        int status = downManager.getStatus(SUBTITLE_DOWNLOAD_ID);
        return GRID_DOWN_STATUS.valueOf(status);
    }

    /**
     * Grid : 스피드 정보 가져오기
     *
     * @return
     */
    public SpeedStatus getSpeedStatus() {
        // A fresh SpeedStatus is filled in place by getSpeed for the primary slot and then
        // returned.
        SpeedStatus ss = new SpeedStatus();

        downManager.getSpeed(ss, PRIMARY_DOWNLOAD_ID);
        return ss;
    }

    /**
     * Grid : 다운로드 파일사이즈
     *
     * @return
     */
    public long getCurrentFileSize() {
        // Any exception leaves this at 0, so a failed query looks the same as an empty file.
        long fileSize = 0;
        try {
            fileSize = downManager.getCurrentFileSize(PRIMARY_DOWNLOAD_ID);
        } catch (Exception e) {
        }
        return fileSize;
    }


    /**
     * Grid 스트리밍 콜백 인터페이스
     */
    public interface GridStreamingCallbackListener {

        public void onCallback(String xml);
    }

}
