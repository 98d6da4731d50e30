/*
 * Bound service that keeps the download queue: each DownItem gets a DownLoadTask stored in the
 * shared Common.downLoadTaskMap under its realname, and startDown executes that task. When a task
 * reports through onDownloadFileCompleted, the service updates the local database, drops the task
 * and its adapter row, reloads Common.downitemList from the database and passes the next item to
 * the list-change listener. Connectivity events from EventBus cancel every task when the
 * connection drops and restart the item given to setDownItem when it returns. The list-change and
 * start-down listeners are called without null checks, so they need to be set before downloads
 * finish or the network comes back.
 */
package kr.selmelor.smartcrew3down.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.mobeta.android.dslv.DragSortListView;

import de.greenrobot.event.EventBus;

import java.io.File;

import kr.selmelor.smartcrew3down.adapter.DownloadAdapter;
import kr.selmelor.smartcrew3down.broadcastReceiver.NetworkReceiver;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;
import kr.selmelor.smartcrew3down.listener.Downloader;
import kr.selmelor.smartcrew3down.listener.NetworkErrorListener;
import kr.selmelor.smartcrew3down.listener.NetworkStateChanged;
import kr.selmelor.smartcrew3down.listener.onListChangeListener;
import kr.selmelor.smartcrew3down.listener.onStartDownListener;
import kr.selmelor.smartcrew3down.task.AsyncTask;
import kr.selmelor.smartcrew3down.task.DownLoadTask;

public class DownLoadService extends Service implements Downloader.OnDownloadFileCompletedListener {

    /** 태그 : 클레스명 */
    private static final String TAG = "DownLoadService";

    /**
     * Hands this same instance to clients in the process, which lets DownServiceManager call the
     * public methods directly.
     */
    private final IBinder binder = new DownLoadBinder();

    public onListChangeListener mOnListChangeListener;
    public onStartDownListener onstartDownListener;

    private NetworkErrorListener networkErrorListener;

    private final NetworkReceiver networkReceiver = new NetworkReceiver();

    /** 다운로드 할 아이템 */
    public DownItem item;

    /** sqlite */
    private DbControl dbControl;

    public class DownLoadBinder extends Binder {
        public DownLoadService getService () {
            return DownLoadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbControl = new DbControl(getApplicationContext());
        // Registration routes NetworkStateChanged events to onEventMainThread; onDestroy undoes it
        // together with the receiver registration.
        EventBus.getDefault().register(this);
        // NetworkReceiver posts those events; CONNECTIVITY_ACTION reaches only receivers registered at run time.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Rebuilds the shared list in place from the rows returned by fetchAllContent(1, stored user
     * id); the list is cleared first, so without a database it is left empty rather than stale.
     */
    public void getDonwContentList() {
        Common.downitemList.clear();
        if(dbControl != null) {
            dbControl.open();
            Common.downitemList.addAll(dbControl.fetchAllContent(1, Prefs.getString("id")));
            dbControl.close();
        }
    }

    /** 백그라운드로 파일다운로드 */
    public void makeDownLoadTask(final DownItem item, final DownloadAdapter.ViewHolder viewHolder, final DragSortListView dragSortListView, DownloadAdapter adapter) {
        // The task is only built here, not started; storing it under item.realname replaces any
        // earlier task with the same name, and startDown executes it later. A network error
        // listener is attached only if one was set before this call.
        DownLoadTask downLoadTask = new DownLoadTask(getApplicationContext(), viewHolder, DownLoadService.this, dragSortListView, adapter, item);
        if(networkErrorListener != null) {
            downLoadTask.setNetworkErrorListner(networkErrorListener);
        }

        /** 다운로드 할 동영상 put */
        Common.downLoadTaskMap.put(item.realname, downLoadTask);

        Log.d("log_tag", "다운로드할 동영상 등록_Command.downLoadTaskMap" + Common.downLoadTaskMap);
        Log.d("log_tag", "다운로드할 동영상 등록_Command.downLoadTaskMap" + item.realname);
    }

    public void makeDownLoadTask(final DownItem item, final int position, final DragSortListView dragSortListView, DownloadAdapter adapter) {
        // Same as the overload above but with a null view holder; position is not passed on.
        DownLoadTask downLoadTask = new DownLoadTask(getApplicationContext(), null, DownLoadService.this, dragSortListView, adapter, item);
        if(networkErrorListener != null) {
            downLoadTask.setNetworkErrorListner(networkErrorListener);
        }
        Common.downLoadTaskMap.put(item.realname, downLoadTask);
    }

    public void setOnListChangeListener(onListChangeListener mOnListChangeListener) {
        this.mOnListChangeListener = mOnListChangeListener;
    }

    public void setStartDownListener(onStartDownListener onstartDownListener) {
        this.onstartDownListener = onstartDownListener;
    }

    /**
     * The item stored here is the one restarted when connectivity returns.
     */
    public void setDownItem(DownItem item) {
        this.item = item;
    }

    public void setNetworkErrorListner(NetworkErrorListener listener) {
        this.networkErrorListener = listener;
    }

    /*
     * when network's state is changed.
     */
    public void onEventMainThread(NetworkStateChanged event) {
        // 다운로드 중이 아니 라면 다운로드를 복구시켜준다.
        if (!event.isInternetConnected()) {
            // 네트워크 접속이 끊기면 다운로드를 중단한다.
            Common.cancelDownloadingTasks();
            LogUtils.vv("DEBUG32", "네트워크 연결 해제 ");

        } else {
            // On reconnection only the stored item is considered, and it is restarted through
            // onstartDownListener only when Common reports it is not already downloading.
            LogUtils.vv("DEBUG32", "네트워크 연결 item : " + item);

            if (item != null) {
                if (!Common.isDownLoading(item)) {
                    // 다운로드 중이 아니라면 다운로드를 시켜준다.
                    onstartDownListener.onStartDown(item);
                }
            }
        }

    }

    /**
     * Codes are 0 for finished, 1 for content deleted and 2 for stored content deleted; an item
     * whose realname is no longer in the task map is ignored, so a repeated report for the same
     * item does nothing.
     */
    @Override
    public void onDownloadFileCompleted(Object item, int downSuccess) {
        // 0: 다운로드 완료, 1: 컨텐츠 삭제, 2: 저장소 컨텐츠 삭제

        DownItem downitem = (DownItem) item;

        // 다운로드 목록에 등록된 아이템인지 확인
        if (Common.downLoadTaskMap.get(downitem.realname) != null) {

            LogUtils.vv("DEBUG19", "onDownloadFileCompleted 완료 파일  : " + downitem.realname + ",downSuccess : " + downSuccess);

            // The downloaded file is found by realname under the storage root, and its length
            // decides whether the download counts as complete.
            File storageFile = new File(Common.getSdcardStorage() + "/" + downitem.realname);
            DownItem nextItem = null;
            // Stays 0 when the list held one item or fewer, so the next item then comes from index
            // 0.
            int position = 0;

            if (downSuccess == 0) {
                Log.d("DownLoadService", "onDownloadFileCompleted:  filesize " + storageFile.length());
                // A shorter file leaves the database state as it was, e.g. fileSize 1000 with 800
                // bytes on disk; the item is still removed from the map and adapter below.
                if (storageFile.length() >= downitem.fileSize) {

                    if (dbControl != null) {
                        dbControl.open();
                        dbControl.updateDownLoadState(downitem.file_idx, 2); //완료상태로 다운로드완료
                        dbControl.close();
                    }
                }
                //다음아이템의 위치를 기억
                if (Common.downitemList.size() > 1) {
                    // Computed before the list is reloaded below, since getNextPosition works on
                    // the list's current contents.
                    position = Common.getNextPosition(downitem.file_idx); // 다음 파일의 위치를 구한다.
                }
                // Read before the map entry is removed, because the adapter is reached only
                // through the task.
                DownloadAdapter adapter = Common.downLoadTaskMap.get(downitem.realname).adapter;

                Log.d("log_tag", " position : " + Common.getDownLoadTaskPosition(downitem.file_idx) + ", adapter count: " + adapter.getCount());
                Common.downLoadTaskMap.remove(downitem.realname);
                // -1 means no row matches this file index, and the adapter is then left unchanged.
                if (Common.getDownLoadTaskPosition(downitem.file_idx) != -1)
                    adapter.remove(adapter.getItem(Common.getDownLoadTaskPosition(downitem.file_idx)));
                Log.d("log_tag", " 삭제후 adapter count: " + adapter.getCount());

                getDonwContentList();
                // An empty list ends the queue: the finished item itself is reported and the
                // method returns with no next item.
                if (Common.downitemList.size() == 0) { // 다음아이템이 없다면
                    Common.isFirstLoading = false;
                    mOnListChangeListener.onListChanged(downitem, downSuccess);
                    return;
                }

                if (Common.downitemList.size() == 1) {// 다음아이템이 한개일때
                    nextItem = Common.downitemList.get(0);
                } else if (Common.downitemList.size() > 1) {
                    // 다음 아이템이 여러개 있을때
                    if (position == Common.downitemList.size()) {
                        LogUtils.vv("DEBUG19", "position44444 == Common.downitemList.size() 같다면");
                        // Pulls back a position one past the end, e.g. size 3 and position 3 gives
                        // 2.
                        position--;
                    }
                    LogUtils.vv("DEBUG23", "Common.downitemList size :" + Common.downitemList.size() + " , position :" + position);

                    // A position still out of range is recomputed against the reloaded list.
                    if (Common.downitemList.size() == position || Common.downitemList.size() < position) {
                        position = Common.getNextPosition(downitem.file_idx);
                    }

                    try {
                        nextItem = Common.downitemList.get(position);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        nextItem = Common.downitemList.get(position - 1);
                    }

                }
            } else {
                // Code 1 deletes by board index and leaves the task in the map; code 2 deletes the
                // stored content by file index and also drops the task.
                if (dbControl != null) {
                    dbControl.open();
                    if (downSuccess == 1) {
                        Log.d("DownLoadService", "down1");
                        dbControl.deleteContent(downitem.board_idx);
                    } else if (downSuccess == 2) {
                        Log.d("DownLoadService", "down2");
                        dbControl.deleteStorageContent(downitem.file_idx);
                        // 다운로드 목록에서 지우기
                        Common.downLoadTaskMap.remove(downitem.realname);
                    }
                    dbControl.close();
                }
                getDonwContentList();
            }

            // For codes 1 and 2 nextItem is still null, so the listener receives null there.
            mOnListChangeListener.onListChanged(nextItem, downSuccess);
        }
    }


    /**다운로드 시작 */
    public void startDown(String downTaskMapName, DragSortListView dragsortListView, DownloadAdapter adapter) {

        // Unknown names do nothing. A task whose getState() is 0 and whose status is PENDING runs
        // on SERIAL_EXECUTOR, so queued downloads go one after another; any other task is
        // cancelled, removed and rebuilt from its item and view holder, and the new task runs if
        // it is pending.
        LogUtils.vv("DEBUG19", "startDown fileName : " + downTaskMapName);
        Log.d("log_tag", "startDown fileName : " + downTaskMapName);

        try {

            if (Common.downLoadTaskMap.get(downTaskMapName) != null) {
                // 현재다운로드 집합에 있다.

                if (Common.downLoadTaskMap.get(downTaskMapName).getState() == 0
                    && Common.downLoadTaskMap.get(downTaskMapName).getStatus() == AsyncTask.Status.PENDING) {
                    // 대기중이면 실행한다. 처음은 대기중이다.
                    // 현재 넘어온파일이 다운로드중이 아니면 다운로드를 시작한다.

                    Common.downLoadTaskMap.get(downTaskMapName).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);

                } else {
                    // 다운로드중이면 취소하고 새 작업으로 다시 등록한다.

                    final DownItem item = Common.downLoadTaskMap.get(downTaskMapName).item;
                    final DownloadAdapter.ViewHolder viewHolder = Common.downLoadTaskMap.get(downTaskMapName).viewHolder;

                    Common.downLoadTaskMap.get(downTaskMapName).cancel(true);

                    Common.downLoadTaskMap.remove(downTaskMapName);

                    // Rebuilding puts a fresh task under the same key, since the cancelled one has
                    // just been taken out of the map.
                    makeDownLoadTask(item, viewHolder, dragsortListView, adapter);
                    if (Common.downLoadTaskMap.get(downTaskMapName).getState() == 0
                        && Common.downLoadTaskMap.get(downTaskMapName).getStatus() == AsyncTask.Status.PENDING) {
                        // 대기중이면 실행한다. 처음은 대기중이다.
                        // 현재 넘어온파일이 다운로드중이 아니면 다운로드를 시작한다.

                        Common.downLoadTaskMap.get(downTaskMapName).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);

                    }

                }

            }

        } catch (Exception e) {
            // Any exception while starting leads to the same cancel-and-rebuild path, reusing the
            // item and view holder from the map entry.
            LogUtils.vv("DEBUG17", "에러 :" + e.getMessage());

            final DownItem delitem = Common.downLoadTaskMap.get(downTaskMapName).item;
            final DownloadAdapter.ViewHolder delviewHolder = Common.downLoadTaskMap.get(downTaskMapName).viewHolder;

            Common.downLoadTaskMap.get(downTaskMapName).cancel(true);

            Common.downLoadTaskMap.remove(downTaskMapName);
            makeDownLoadTask(delitem, delviewHolder, dragsortListView, adapter);

            if (Common.downLoadTaskMap.get(downTaskMapName).getState() == 0
                    && Common.downLoadTaskMap.get(downTaskMapName).getStatus() == AsyncTask.Status.PENDING) {
                // 대기중이면 실행한다. 처음은 대기중이다.
                // 현재 넘어온파일이 다운로드중이 아니면 다운로드를 시작한다.

                Common.downLoadTaskMap.get(downTaskMapName).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);

            }

        }


    }


}
