package kr.selmelor.smartcrew3down.listener;

public interface Downloader {

    /**
     * Called on the main thread when a download task ends, with the DownItem it downloaded.
     * downSuccess: 0 done, 1 download period expired, 2 content removed, -1 failed.
     */
    interface OnDownloadFileCompletedListener {
        void onDownloadFileCompleted(Object item, int downSuccess);
    }
}
