/*
 * Runs one file download for a list row, either by streaming an HTTP response into a local file or
 * by handing the transfer to the application's GridControl and polling it, chosen by the item's
 * mode. onPreExecute opens the target file for appending and records how many bytes already exist,
 * so the HTTP path resumes from that offset with a Range header. doInBackground then does the
 * transfer and publishes percent, size and speed strings that onProgressUpdate writes into the
 * bound row. The state and downResult fields are shared across these steps, and onPostExecute
 * reads downResult to choose finish, delete or a paused, network-error outcome. releaseStream
 * closes the connection and file when the HTTP transfer ends or the task is cancelled.
 */
package kr.selmelor.smartcrew3down.task;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mobeta.android.dslv.DragSortListView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import kr.co.brarania.libnexgs.vo.SpeedStatus;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.adapter.DownloadAdapter;
import kr.selmelor.smartcrew3down.base.SmartFileBaseApplication;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.common.SDMemoryCheck;
import kr.selmelor.smartcrew3down.control.GridControl;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.listener.Downloader;
import kr.selmelor.smartcrew3down.listener.NetworkErrorListener;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownLoadTask extends AsyncTask<Void, String, Boolean> {

    private static final String TAG = "DownLoadTask";
    /**
     * Connect and read timeouts in milliseconds, 10 s each, applied to the download connection. A
     * read stalled longer than this raises SocketTimeoutException, which ends the attempt as a
     * failure without retry.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;

    public DownItem item;

    public Downloader.OnDownloadFileCompletedListener completeListener;
    public DragSortListView listview;

    public DownloadAdapter adapter;

    public DownloadAdapter.ViewHolder viewHolder;

    /**
     * Row index the holder was bound to, or -1 without a holder. Progress and cancel UI is only
     * touched while this index lies between the list's first and last visible positions, and -1
     * never does.
     */
    public int position;
    /**
     * Counts protocol-error restarts of normalDownload. It is reset only in onPreExecute, so the
     * limit of three holds across the recursive retries of one execution.
     */
    int retryCount = 0;
    /**
     * Client for the speed-limit request; the download connection is opened through its own
     * separate client.
     */
    OkHttpClient httpClient = new OkHttpClient();
    private Context context;
    /**
     * Read buffer size of 10 KiB, so each loop iteration writes at most 10240 bytes.
     */
    public static final int IO_BUFFER_SIZE = 1024 * 10;

    public String fileName;

    /**
     * Base of the download request. Query parameters are appended directly to it, so the string
     * must keep its trailing query separator.
     */
    public static final String FILE_URL = "http://mdown.filestore.example/file_down.php?";

    /**
     * Base of the speed-limit request sent before the download, extended the same way.
     */
    public static final String FILE_GETIP_URL = "http://m.filestore.example/asp_app/download_auth_ip.php?";

    public String requestFileName;

    /**
     * Expected full size, taken from item.fileSize. Zero or less makes normalDownload stop before
     * reading anything.
     */
    public long totalSize = 0;

    // 첫 속도제한 체크 전 대기 시간(ms)
    final int firstSpeedCheckDelayMs = 1000 * 3;

    /**
     * Bytes already in the target file when the attempt starts. It is both the Range start and the
     * start offset sent in both requests.
     */
    public long localFileSize;
    /**
     * Copy of totalSize used as the denominator for progress and as the bound that decides whether
     * the read loop runs.
     */
    public long lenghtOfFile = 0;

    /**
     * Lifecycle code: 0 ready or stopped, 1 downloading, 2 finished, 3 prepared with a row bound.
     * It is set through the helper methods below and by one direct write in the read loop.
     */
    public int state = 0;

    public InputStream inputStream;
    public HttpURLConnection urlConnection = null;
    public BufferedOutputStream bout;

    /**
     * File under the storage root named after item.realname. It is opened in append mode so
     * resumed bytes follow the existing ones.
     */
    private File targetFile = null;

    /**
     * Result code passed to the completion listener: -1 until decided, 0 when the server or
     * GridControl reports success, and 1 or 2 for the two server rejection markers, in which case
     * the partial file is removed.
     */
    private int downResult = -1;

    /**
     * Read from preferences at construction, defaulting to true.
     */
    private boolean telecomCheck;

    private boolean cancelled;
    /**
     * Last progress line shown by onProgressUpdate. onCancelled reuses it so the paused row keeps
     * the final figures.
     */
    private String progressText;

    /**
     * Builds a task without holder or adapter, so no row is updated until setHolder supplies a
     * holder.
     */
    public DownLoadTask(Context context, int viewPosition, Downloader.OnDownloadFileCompletedListener completeListener, DragSortListView listview, DownItem item) {
        super();
        this.item = item;
        this.fileName = item.realname;

        this.position = viewPosition;
        this.completeListener = completeListener;
        this.listview = listview;
        this.context = context;

        telecomCheck = Prefs.getBoolean("telecom_check", true);
    }

    /**
     * Builds a task bound to a row holder and adapter. The row index is taken from the holder, or
     * -1 when it is null.
     */
    public DownLoadTask(Context context, DownloadAdapter.ViewHolder holder, Downloader.OnDownloadFileCompletedListener completeListener, DragSortListView listview, DownloadAdapter adapter, DownItem item) {
        super();

        this.viewHolder = holder;
        this.item = item;
        this.fileName = item.realname;

        if (this.viewHolder != null) {
            this.position = holder.position;
        } else {
            this.position = -1;
        }
        this.completeListener = completeListener;
        this.listview = listview;
        this.context = context;

        this.adapter = adapter;
        telecomCheck = Prefs.getBoolean("telecom_check", true);

        LogUtils.vv("DEBUG34","태스크 생성 : " + item.realname);
    }

    @Override
    protected void onPreExecute() {
        // Returns to ready and clears retries so each execution starts with the full retry budget.
        ready();

        retryCount = 0;

        try {
            targetFile = new File(Common.getSdcardStorage() + "/" + item.realname);
            // Grid mode gets no output stream because the grid transfer never writes through bout.
            // Every other mode appends to the existing file, which is what keeps the written bytes
            // in line with the Range offset.
            if (item.mode != DownItem.DOWNLOAD_MDOE.GRID_DOWN) {
                bout = new BufferedOutputStream(new FileOutputStream(targetFile, true));
            } else {
                bout = null;
            }
            // A 3,000,000-byte partial file resumes at byte 3,000,000. If opening the stream
            // throws, these assignments are skipped and totalSize keeps its earlier value, 0 on a
            // new task, so normalDownload then ends at its size check.
            totalSize = item.fileSize;
            localFileSize = targetFile.length();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        lenghtOfFile = totalSize;

        if (viewHolder != null) {
            prepare();

            // For example, 3,000,000 of 12,000,000 bytes gives 25. The float division avoids
            // integer truncation to 0.
            int percent = (int) ((float) localFileSize / item.fileSize * 100f);

            viewHolder.fileName.setText(item.realname);
            viewHolder.down_item_file_size.setText(item.fileSize2);

            viewHolder.btn_play.setVisibility(View.INVISIBLE);

            // The waiting label is used when nothing is on disk. The paused label is used when a
            // partial file exists, shown with its formatted size instead of "0K".
            String down_status = "대기 ";

            if (localFileSize > 0)
                down_status = "일시정지 ";

            viewHolder.fileSize.setText(down_status + (localFileSize > 0 ? SDMemoryCheck.getFormatFileSize(context, localFileSize) : "0K") + "/" + item.fileSize2 + "(" + percent + "%)");
            viewHolder.btn_play.setVisibility(View.VISIBLE);
            viewHolder.percentProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_progressbar));
            viewHolder.btn_downloadpause.setBackgroundResource(R.drawable.bg_down_stop);
            viewHolder.fileSize.setTextColor(context.getResources().getColor(R.color.titlebar_default));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onProgressUpdate(final String... params) {
        // Marks the state as downloading on every progress callback. params holds the percent, the
        // formatted size and the speed string, in that order.
        downLoading();

        //listview 양쪽 끝에 자식들 뷰가 보이지 않았을때는 getChildAt(좌표의 시작값 부터 좌표의 끝 값의 인덱스 값을 즉 보이는 화면이 끝까지 접근을 할수없기때문에
        // Holder가 null인 참조를 하기때문에 Excepttion 발생, 그리하여 마지막에 접근을 했을때는 마지막의 해당하는 인덱스 값보다 클때는 접근을 막음.

        if (listview != null) {
            int lastVisible = listview.getLastVisiblePosition();
            int firstVisible = listview.getFirstVisiblePosition();

            if (viewHolder != null && (position >= firstVisible && position <= lastVisible)) {
                viewHolder.percentProgress.setProgress(Integer.valueOf(params[0]));

                // Kept as size/total(percent%) speed so onCancelled can show the last figures
                // after a stop.
                progressText = params[1] + "/" + item.fileSize2 + "(" + params[0] + "%) " + params[2];
                viewHolder.fileSize.setText("다운로드 " + progressText);
            }
        }
    }

    /**
     * Holds one speed sample. downspeed is in kilobytes per second, and kilobits and megabits are
     * scaled from it.
     */
    public class SpeedInfo {
        public double kilobits;
        public double megabits;
        public double downspeed;

        public SpeedInfo() {
            this.kilobits = 0;
            this.megabits = 0;
            this.downspeed = 0;
        }
    }

    /**
     * Averages over the whole attempt rather than a window: time is milliseconds since the attempt
     * started and downloadSize is the bytes received in it. For example, 2,048,000 bytes in 2,000
     * ms gives 2,048,000 / 2,000 × 1000 / 1024 = 1000 KB/s. A zero size or zero time returns the
     * all-zero sample instead of dividing by zero.
     */
    private SpeedInfo calculateSpeed(long time, long downloadSize) {
        SpeedInfo info = new SpeedInfo();

        if (downloadSize == 0 || time == 0) {
            return info;
        }

        info.downspeed = (double) downloadSize / time * 1000 / 1024;

        // 0.0078125 is 1/128 and 0.0009765625 is 1/1024, so 1000 becomes 7.8125 and then about
        // 0.00763.
        info.kilobits = info.downspeed * 0.0078125;
        info.megabits = info.kilobits * 0.0009765625;

        return info;
    }

    /**
     * State 3 is set in onPreExecute when a row is bound, before the background step switches it
     * to 1.
     */
    public void prepare() {
        state = 3;
    }

    public void ready() {
        state = 0;
    }

    public void downLoading() {
        state = 1;
    }

    /**
     * State 2, then the listener gets downResult. This is normally 0, but it stays -1 when success
     * came without a success marker, such as a grid STOPED status.
     */
    public void finish() {
        state = 2;
        Log.d(TAG, "finish: downSuccess: " + downResult);
        completeListener.onDownloadFileCompleted(item, (downResult));
    }

    /**
     * Used for the server rejection codes 1 and 2. It returns to ready and reports the code to the
     * same listener.
     */
    public void delete() {
        state = 0;
        completeListener.onDownloadFileCompleted(item, downResult);
    }

    public int getState() {
        return state;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Sets the downloading state before dispatch. A retry re-enters here and sets it again.
        downLoading();

        // Only NOMAL_DOWN uses HTTP; every other mode goes to gridDownload.
        if (item.mode == DownItem.DOWNLOAD_MDOE.NOMAL_DOWN) {
            return normalDownload();
        } else {
            return gridDownload();
        }
    }

    /**
     * Starts the transfer through the application's GridControl and polls it. It returns true when
     * the file is completed, already present or stopped. It returns false on cancel, error, an
     * unsuccessful start or an exception.
     */
    private Boolean gridDownload() {
        GridControl gridControl = null;
        // STOPED / ERROR 상태로 끝날 때는 stopDownload 를 다시 호출하지 않음
        boolean stopOnExit = true;
        try {
            Log.d(TAG, "GridDownload: Save FileName : " + item.realname);

            gridControl = ((SmartFileBaseApplication) context.getApplicationContext()).getGridControl();

            // The subtitle download is started before the main file when the item has one, and its
            // result is not checked.
            if (item.is_subtitle) {
                gridControl.startDownloadSubtitle(context, item);
            }


            // SUCESS enters polling. DOWNLOADED counts as done with code 0, and any other result
            // fails without polling.
            GridControl.GRID_DOWN_START_RESULT ret = gridControl.startDownload(context, item);

            if (ret == GridControl.GRID_DOWN_START_RESULT.SUCESS) {
                while (true) {
                    // Polls every 500 ms, so a cancel request is noticed within one interval and
                    // stops the grid transfer before returning. An interrupted sleep leaves
                    // through the InterruptedException catch and returns false.
                    Thread.sleep(500);
                    if (isCancelled()) {
                        Log.d(TAG, "GridDownload: Cancel Download!!!");
                        gridControl.stopDownload();
                        cancelled = true;
                        return false;
                    }

                    GridControl.GRID_DOWN_STATUS status = gridControl.getDownloadStatus();
                    gridControl.getCurrentFileSize();

                    // Statuses ordered below SENDING are treated as still starting and skipped.
                    if (status.getValue() < GridControl.GRID_DOWN_STATUS.SENDING.getValue())
                        continue;

                    if (status == GridControl.GRID_DOWN_STATUS.SENDING) {
                        SpeedStatus ss = gridControl.getSpeedStatus();

                        long progress = gridControl.getCurrentFileSize();

                        // Progress is published only while the row's bar is on screen and some
                        // bytes have arrived. For example, 6,000,000 of 24,000,000 bytes gives
                        // "25".
                        if (viewHolder != null && (listview != null) && (viewHolder.percentProgress.isShown())) {
                            if (progress != 0
                                    )
                                publishProgress(String.valueOf((int) ((float) (progress) / item.fileSize * 100)), SDMemoryCheck.getFormatFileSize(progress),
                                        getSpeedtoString(ss.getSpeed()));
                        }
                    } else if (status == GridControl.GRID_DOWN_STATUS.COMPLETED || status == GridControl.GRID_DOWN_STATUS.FILE_EXIST) {
                        // COMPLETED and FILE_EXIST both count as success with code 0 and force the
                        // bar to 100%.
                        downResult = 0;

                        publishProgress(String.valueOf(100), SDMemoryCheck.getFormatFileSize(item.fileSize), getSpeedtoString(0));
                        return true;
                    } else if (status == GridControl.GRID_DOWN_STATUS.STOPED) {
                        // A stop or error reported by the grid means it has already ended, so the
                        // finally block skips stopDownload. A STOPED status still returns true.
                        stopOnExit = false;
                        return true;
                    } else if (status == GridControl.GRID_DOWN_STATUS.ERROR || status == GridControl.GRID_DOWN_STATUS.UNKOWN) {
                        stopOnExit = false;
                        return false;
                    }
                }
            } else {
                if (ret == GridControl.GRID_DOWN_START_RESULT.DOWNLOADED) downResult = 0;
                return ret == GridControl.GRID_DOWN_START_RESULT.DOWNLOADED ? true : false;
            }
        } catch (InterruptedException ie) {

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // For completion, cancel and exceptions the transfer is stopped here. After a cancel
            // this is a second stopDownload call.
            if (gridControl != null && stopOnExit) {
                gridControl.stopDownload();
            }
        }

        return false;
    }

    /**
     * Resumable HTTP download. It first fetches speed-limit tiers, then requests the rest of the
     * file from localFileSize and appends it, throttling once a tier applies. It returns true at
     * end of stream or when the file is already complete.
     */
    private Boolean normalDownload() {
        boolean downLoadCancel = false;
        TreeMap<Integer, Integer> rates;
        // Tiers map a speed threshold in KB/s to a percentage. Reverse order makes iteration run
        // from the highest threshold down.
        rates = new TreeMap<Integer, Integer>(Collections.reverseOrder());



        try {

            /**
             * 속도제한 api call
             */
            String url = (FILE_GETIP_URL + "id=" + Prefs.getString("id")
                    + "&pw=" + Prefs.getString("pw") + "&sn=" + item.encode_hash + "_" + item.fileSize + "&start=" + this.localFileSize + "&board_idx=" + item.board_idx + "&pwflag=0" + "&file_idx=" + item.file_idx);

            // Any failure here, from the HTTP status to the JSON shape, is caught below. That
            // leaves rates empty or partial, and the download still proceeds, unthrottled when
            // rates is empty.
            Request request = new Request.Builder().url(url).build();
            Log.d(TAG, "doInBackground: speed check url : " + url.replace("&pw=" + Prefs.getString("pw"), "&pw=****"));
            Response response = httpClient.newCall(request).execute();

            if (!response.isSuccessful()) {
                throw new Exception("HTTP ERROR");
            }

            String jsonString = response.body().string();
            Log.d(TAG, "doInBackground: speed check Result : " + jsonString);

            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.isNull("result_code")
                    || jsonObject.isNull("speed")) {
                throw new Exception("JSON NULL ERROR");
            }

            Log.d("DownLoadTask", "doInBackground: 111111");

            String responseCode = jsonObject.getString("result_code");

            // Only a result_code containing "0000" is read. Each entry maps speed_limit to
            // speed_limit_over_rate, and a later entry with the same limit replaces the earlier
            // one.
            if (responseCode.contains("0000")) {
                if (!jsonObject.isNull("speed")) {
                    JSONArray array = jsonObject.getJSONArray("speed");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject speedJSON = array.getJSONObject(i);
                        // parseInt throws on a non-numeric string, which abandons the remaining
                        // entries but keeps those already put.
                        int speed_limit = Integer.parseInt(speedJSON.getString("speed_limit"));
                        int speed_rate = Integer.parseInt(speedJSON.getString("speed_limit_over_rate"));
                        Log.d(TAG, "#####doInBackground: speed_limit:" + speed_limit + "   speed_rate:" + speed_rate);
                        rates.put(speed_limit, speed_rate);
                    }
                } else {
                    throw new Exception("speed info not found.");
                }
            } else {
                throw new Exception("json Call Sucess error");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Turns off redirects for every HttpURLConnection in the process, not just this one.
            // The connection below also disables them on itself.
            HttpURLConnection.setFollowRedirects(false);

            Log.d(TAG, "doInBackground: current File Size " + this.localFileSize);

            // Same credentials and file key as the speed request, with start set to localFileSize.
            URL downloadUrl = new URL(FILE_URL + "id=" + Prefs.getString("id")
                    + "&pw=" + Prefs.getString("pw") + "&sn=" + item.encode_hash + "_" + item.fileSize + "&start=" + this.localFileSize + "&board_idx=" + item.board_idx + "&pwflag=0");

            Log.d(TAG, "doInBackground: Download Url : " + downloadUrl.toString().replace("&pw=" + Prefs.getString("pw"), "&pw=****"));

            OkHttpClient client = new OkHttpClient();

            urlConnection = new OkUrlFactory(client).open(downloadUrl);
            // Range asks for bytes from the local length onward, for example "bytes=3000000-" for
            // a 3,000,000-byte partial file.
            urlConnection.setRequestProperty("Range", "bytes=" + String.valueOf(this.localFileSize) + "-");
            urlConnection.setRequestProperty("Connection", "close");

            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);

            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setDefaultUseCaches(false);

            // Reading the content type makes the connection contact the server, which signals the
            // outcome through custom type markers. A null type throws at the checks below, and the
            // attempt ends as a plain failure.
            String mimeType = urlConnection.getContentType();
            Log.d(TAG, "doInBackground: mimeType: " + mimeType);

            // The success marker sets code 0. The delete and error1 markers set 2 and 1, remove
            // the partial file and return false, so onPostExecute takes the delete path. Any other
            // type continues with the code unchanged.
            if (mimeType.contains("smartfile/success")) {
                downResult = 0;
            } else if (mimeType.contains("smartfile/delete")) {
                downResult = 2;
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                return false;
            } else if (mimeType.contains("smartfile/error1")) {
                downResult = 1;
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                return false;
            }

            Log.d(TAG, "doInBackground: content-size : " + urlConnection.getContentLength());

            // For example, totalSize 0 returns false. totalSize equal to localFileSize, say both
            // 5,000,000, returns true without reading the body.
            if (totalSize <= 0 || totalSize == localFileSize) {
                return totalSize > 0; // 이미 다 받은 파일은 완료로 끝낸다
            }

            inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[IO_BUFFER_SIZE];

            int cnt = 0;
            // currentSize counts total bytes on disk for percentages, while downLoadSize counts
            // only this attempt's bytes for speed.
            long currentSize = localFileSize;//현재다운로드중인 파일의 사이즈값
            int limitSpeed = 0;
            long startNowTime = System.currentTimeMillis();
            long lastUpdateMs = 0;
            long updateIntervalMs = 1000;

            long downLoadSize = 0;
            boolean firstCheckSpeedCompleted = false;

            // A partial file already at or past lenghtOfFile skips the loop and still returns
            // true.
            if (localFileSize < lenghtOfFile) {
                while (((cnt = inputStream.read(buffer)) != -1)) {

                    // Cancellation is checked after each read, before the chunk is written.
                    if (isCancelled()) {
                        cancelled = true;
                        return false;
                    }
                    long now_time = System.currentTimeMillis();

                    state = 1;
                    bout.write(buffer, 0, cnt);
                    currentSize = currentSize + cnt;
                    downLoadSize  = downLoadSize + cnt;

                    // Speed is recomputed on every chunk. UI updates go out at most once per
                    // updateIntervalMs (1 s), and only while the row's bar is shown.
                    SpeedInfo info = calculateSpeed((System.currentTimeMillis() - startNowTime), downLoadSize);
                    if (now_time >= (lastUpdateMs + updateIntervalMs)) {
                        if (viewHolder != null && (listview != null) && (viewHolder.percentProgress.isShown())) {
                            // For example, 7,500,000 of 30,000,000 bytes gives 25%.
                            publishProgress(String.valueOf((int) ((float) (currentSize) / lenghtOfFile * 100)), SDMemoryCheck.getFormatFileSize(currentSize),
                                    getSpeedtoString((long) info.downspeed));
                        }
                        lastUpdateMs = now_time;
                    }

                    //1번만 체크하기 위하여

                    if(!firstCheckSpeedCompleted) {
                        //3초동안 일단 받고 그 다음에 속제제한 check
                        if (now_time > (startNowTime + firstSpeedCheckDelayMs)) {
                            //speed 가 현재 다운 받는 스피드값이 rates에 있는가 체크

                            Set<Integer> limitsSet = rates.keySet();
                            // Runs once, after the first 3 s. It walks thresholds from highest
                            // down and takes the first one below the average speed, setting
                            // limitSpeed to that percentage of the speed. With tiers {500:50,
                            // 200:80}, 600 KB/s gives 300 and 300 KB/s gives 240. At 150 KB/s no
                            // tier applies and limitSpeed stays 0.
                            for (int key : limitsSet) {

                                if (info.downspeed > key) {
                                    double rate = 0;
                                    Integer speedRate = rates.get(key);
                                    if (speedRate != null) {
                                        rate = speedRate;
                                    }
                                    limitSpeed = (int) (info.downspeed * (rate / 100));

                                    Log.d(TAG, "doInBackground: Average Speed: " + info.downspeed);
                                    Log.d(TAG, "doInBackground: Set limit speed: " + limitSpeed);
                                    break;
                                }
                            }

                            // The check is marked done even when no tier matched, so it never
                            // repeats.
                            firstCheckSpeedCompleted = true;
                        }
                    }

                    // After each chunk this sleeps in 100 ms steps until the running average falls
                    // to limitSpeed. It waits at most about one second per chunk before reading
                    // again.
                    if(limitSpeed > 0) {

                        long periodCheckSpeedStartTime = System.currentTimeMillis();

                        while (info.downspeed > limitSpeed) {
                            Thread.sleep(100);
                            info = calculateSpeed((System.currentTimeMillis() - startNowTime), downLoadSize);

                            if(System.currentTimeMillis() - periodCheckSpeedStartTime >  updateIntervalMs) {
                                break;
                            }
                        }
                    }
                }
            }

            // Reaching end of stream counts as success. The finally block flushes and closes the
            // file before the result is delivered.
            return true;

        } catch (ProtocolException e) {
            e.printStackTrace();
            downLoadCancel = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseStream();
        }
        // Allows up to three retries. Each one reopens the file in append mode, rereads its length
        // as the new start offset and re-enters doInBackground, which dispatches by mode again and
        // repeats the speed-limit request.
        if (downLoadCancel) {
            int dlRetryCount = 3;

            if(retryCount < dlRetryCount) {
                retryCount++;
                releaseStream();
                try {
                    bout = new BufferedOutputStream(new FileOutputStream(targetFile, true));
                    totalSize = item.fileSize;
                    localFileSize = targetFile.length();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                lenghtOfFile = totalSize;
                return doInBackground();
            }
            return false;
        }

        return false;
    }

    /**
     * Turns a speed in KB/s into text. Above 1024 it becomes MB with one decimal, so 1536 gives
     * "1.5MB/s". Otherwise the double is printed as is, so 512 gives "512.0KB/s".
     */
    public String getSpeedtoString(double speed) {
        String reSpeed;
        if (speed > 1024) {
            speed = speed / 1024;
            // Locale.US keeps the decimal separator a period whatever the device locale.
            String str_speed = String.format(Locale.US, "%.1f", speed);
            reSpeed = str_speed + "MB/s";
        } else {
            reSpeed = speed + "KB/s";
        }

        return reSpeed;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.d("log_tag", "onPostExecute result:" + result + ", 파일이름 : " + item.realname);

        // True calls finish with downResult. False with rejection code 1 or 2 calls delete. Any
        // other false, including code 0 followed by a later failure, returns to ready, shows the
        // paused look on a visible row and notifies the network error listener if one was set.
        if (result) {
            finish();
        } else {
            if (downResult == 2 || downResult == 1) {
                delete();
            } else {
                ready(); // 정상완료 아닐 경우
                if (listview != null) {
                    int lastVisible = listview.getLastVisiblePosition();
                    int firstVisible = listview.getFirstVisiblePosition();
                    if (viewHolder != null && (position >= firstVisible && position <= lastVisible)) {
                        viewHolder.btn_downloadpause.setBackgroundResource(R.drawable.btn_down_pause);
                        viewHolder.percentProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_stop_progressbar));
                    }
                }

                if (networkErrorListener != null) {
                    networkErrorListener.networError(item);
                }
            }
        }
    }

    /**
     * Optional, set through setNetworkErrorListner, and only called for failures that are not
     * server rejections.
     */
    private NetworkErrorListener networkErrorListener;

    public void setNetworkErrorListner(NetworkErrorListener networkErrorListener) {
        this.networkErrorListener = networkErrorListener;
    }

    @Override
    protected void onCancelled() {
        // Restores the paused look on a visible row. Unlike onPostExecute, it calls no listener.
        Log.d("log_tag", "cancel  : " + item.realname + ", isCanceld : " + isCancelled());
        cancelled = true;

        if (listview != null) {

            int lastVisible = listview.getLastVisiblePosition();
            int firstVisible = listview.getFirstVisiblePosition();
            if (viewHolder != null && (position >= firstVisible && position <= lastVisible)) {
                viewHolder.percentProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_stop_progressbar));
                viewHolder.btn_downloadpause.setBackgroundResource(R.drawable.bg_down_pause);
                viewHolder.fileSize.setTextColor(Color.parseColor("#b1b1b1"));// 다운로드 용량 색상

                // targetFile is still null when cancellation came before onPreExecute set it, so
                // it is built from the same path.
                if (targetFile == null) {
                    targetFile = new File(Common.getSdcardStorage() + "/" + item.realname);
                }

                String down_status = "대기 ";
                // The label and play button follow the bytes on disk. A non-empty file shows the
                // paused label with play visible; otherwise the waiting label is shown with play
                // hidden.
                if (targetFile.length() > 0) {
                    viewHolder.btn_play.setVisibility(View.VISIBLE);
                    down_status = "일시정지 ";
                } else {
                    viewHolder.btn_play.setVisibility(View.INVISIBLE);
                }

                // Without a recorded progress line, the text is rebuilt from the file length. For
                // example, 4,000,000 of 16,000,000 bytes shows 25%.
                if (TextUtils.isEmpty(progressText)) {
                    int percent = (int) ((float) targetFile.length() / item.fileSize * 100f);
                    viewHolder.fileSize.setText(down_status + SDMemoryCheck.getFormatFileSize(context, targetFile.length()) + "/" + item.fileSize2 + "(" + percent + "%)");
                } else {
                    viewHolder.fileSize.setText(down_status + progressText);
                }
            }
        }

        releaseStream(); // 시작 전에 취소되면 onPreExecute 에서 연 파일을 닫는다
        // Back to state 0, so getState reports the task as idle.
        ready();
    }

    /**
     * Disconnects, then flushes and closes the file, then closes the input stream. Each field is
     * nulled after closing, so later calls such as those in the retry path and onCancelled skip
     * it. If a close throws, that field stays set.
     */
    public void releaseStream() {
        if (urlConnection != null) {
            try {
                urlConnection.disconnect();
                urlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bout != null) {
            try {
                bout.flush();
                bout.close();
                bout = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebinds the task to another row holder, listener, list and context, leaving the adapter
     * unchanged. The position becomes -1 when the holder is null, which keeps all row updates off.
     */
    public void setHolder(Context context, DownloadAdapter.ViewHolder holder, Downloader.OnDownloadFileCompletedListener onCompleteListenner, DragSortListView listview) {
        this.viewHolder = holder;

        if (holder != null) {
            this.position = holder.position;
        } else {
            this.position = -1;
        }

        this.completeListener = onCompleteListenner;
        this.listview = listview;
        this.context = context;
    }
}
