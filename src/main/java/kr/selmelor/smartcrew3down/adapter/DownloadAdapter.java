/*
 * Binds rows of a drag-sort list to the shared Common.downitemList rather than to the adapter's
 * own array, so the count and the items come from that list. Each bind reads the file's size on
 * disk to show progress. Outside check mode it then reattaches the row to its DownLoadTask in
 * Common.downLoadTaskMap, or asks DownLoadService to build one, and starts the first item once,
 * guarded by Common.isFirstLoading. setDownLoadService must be called before rows bind outside
 * check mode. getDonwContentList reloads the shared list from the database, and both row buttons
 * go through onClickEvent.
 */
package kr.selmelor.smartcrew3down.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.common.SDMemoryCheck;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;
import kr.selmelor.smartcrew3down.service.DownLoadService;
import kr.selmelor.smartcrew3down.task.AsyncTask;
import kr.selmelor.smartcrew3down.task.DownLoadTask;

public class DownloadAdapter extends ArrayAdapter<DownItem> {

    private Context context;

    private DownLoadService downLoadService;
    private DbControl dbControl;

    private String statusText;

    private boolean checkMode;

    private ImageLoader imageLoader;

    /**
     * Writes a checkbox change into the shared list item at the position stored in the checkbox
     * tag.
     */
    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            final int position = (Integer) buttonView.getTag();
            DownItem item = Common.downitemList.get(position);
            LogUtils.vv("DEBUG32","position : " +position +",isChecked : " +isChecked + ", idx : "+item.file_idx);
            item.setCheck(isChecked);
            Common.downitemList.set(position, item);

        }
    };


    private int resourceId;
    /**
     * Captured from the parent when a row is inflated, so the parent must be a DragSortListView;
     * it is passed on to the tasks and the service.
     */
    private DragSortListView listView;

    /**
     * super gets no list, so the adapter's own array stays empty and the overrides below read
     * Common.downitemList instead.
     */
    public DownloadAdapter(Context context, int resourceId){

        super(context,resourceId);

        this.context = context;
        this.resourceId = resourceId;

        dbControl = new DbControl(context);

        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getCount() {

        return Common.downitemList.size();

    }

    @Override
    public DownItem getItem(int position) {

        return Common.downitemList.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getChecked() {
        int checked = 0;
        int cnt = Common.downitemList.size();
        for(int i =0;i<cnt; i++){
            DownItem item = Common.downitemList.get(i);
            if(item.isCheck){
                checked ++;
            }
        }
        return checked;
    }

    /**
     * Sets every item's flag, then refreshes the list so the visible checkboxes follow.
     */
    public void setAllChecked(boolean check) {
        int cnt = Common.downitemList.size();
        for(int i =0;i<cnt; i++){
            DownItem item = Common.downitemList.get(i);

            item.setCheck(check);
            Common.downitemList.set(i, item);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        View v;

        if (convertView == null) {
            listView = (DragSortListView)parent;
            viewHolder = new ViewHolder();

            v = View.inflate(context, resourceId, null);

            viewHolder.list_row = v.findViewById(R.id.down_list_row_id);
            viewHolder.fileName = v.findViewById(R.id.down_item_title);
            viewHolder.fileSize = v.findViewById(R.id.down_item_total_size);
            viewHolder.fileSize.setSelected(true);

            viewHolder.percentProgress = v.findViewById(R.id.down_item_state_progress);
            viewHolder.btn_downloadpause = v.findViewById(R.id.down_item_down);
            viewHolder.btn_play = v.findViewById(R.id.down_item_play);
            viewHolder.del_check = v.findViewById(R.id.del_check);
            viewHolder.down_item_img = v.findViewById(R.id.down_item_img);
            viewHolder.down_item_file_size = v.findViewById(R.id.down_item_file_size);

            v.setTag(viewHolder);

        }else{
            v = convertView;
            viewHolder = (ViewHolder)v.getTag();
        }

        if(Common.downitemList.get(position) != null){

            DownItem item = Common.downitemList.get(position);

            // Progress comes from the bytes already on disk in the storage folder. Example: 25 MB
            // written of a 100 MB fileSize gives 25 percent, truncated by the int cast.
            final File file = new File(Common.getSdcardStorage()+"/"+item.realname);
            final int percent = (int)((float)file.length() / item.fileSize * 100.0F);

            viewHolder.position = position;

            // The shown name is the fourth part of the split file name, so realname must split
            // into at least four parts.
            String[] splitInfo = Common.splitFileInfo(item.realname);

            viewHolder.fileName.setText(splitInfo[3]);
            viewHolder.down_item_file_size.setText(item.fileSize2);
            statusText = "대기 ";
            viewHolder.btn_play.setVisibility(View.INVISIBLE);
            // A partly written file can already be opened, so play is shown and the text reads
            // paused; an empty file stays waiting.
            if(file.length() > 0){
                viewHolder.btn_play.setVisibility(View.VISIBLE);
                statusText = "일시정지 ";
                viewHolder.btn_downloadpause.setBackgroundResource(R.drawable.btn_down_pause);
            }else if(file.length() == 0){
                statusText = "대기 ";
                viewHolder.btn_play.setVisibility(View.INVISIBLE);
                viewHolder.btn_downloadpause.setBackgroundResource(R.drawable.btn_down_pause);
            }

            viewHolder.fileSize.setText(statusText + (file.length() > 0 ? SDMemoryCheck.getFormatFileSize(context, file.length()) : "0K")+ "/"+ item.fileSize2+"("+percent+"%)");
            viewHolder.fileSize.setTextColor(Color.parseColor("#b1b1b1"));

            // The idle look is the default; an active task below switches the drawable, text
            // colour and button.
            viewHolder.percentProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_stop_progressbar));

            viewHolder.btn_downloadpause.setBackgroundResource(R.drawable.bg_down_pause);
            viewHolder.percentProgress.setProgress(percent);
            viewHolder.request_file_name = item.requestFileName;

            viewHolder.btn_downloadpause.setTag(item);
            viewHolder.btn_play.setTag(item);
            viewHolder.list_row.setTag(position);

            viewHolder.down_item_img.setImageBitmap(null);
            imageLoader.displayImage(item.getTitle_img(), viewHolder.down_item_img);

            viewHolder.btn_downloadpause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onClickEvent(v, viewHolder, listView, position);

                }
            });

            viewHolder.btn_play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onClickEvent(v, viewHolder, listView, position);

                }
            });

            // In check mode the row consumes every touch and toggles only on ACTION_UP. Outside
            // check mode it returns false, so normal list handling goes on.
            viewHolder.list_row.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(checkMode){
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            LogUtils.vv("DEBUG32", "리스트 온클릭입니다 , check :"+checkMode);
                            int position = (Integer) v.getTag();
                            DownItem item = Common.downitemList.get(position);
                            item.setCheck(!item.isCheck());
                            viewHolder.del_check.setChecked(item.isCheck());
                            Common.downitemList.set(position, item);

                        }

                        return true;
                    }

                    return false;
                }
            });

            // The tag is set before setChecked so that a listener left from a recycled row updates
            // this position.
            viewHolder.del_check.setTag(position);
            viewHolder.del_check.setVisibility(checkMode ? View.VISIBLE : View.GONE);
            viewHolder.del_check.setChecked(item.isCheck());
            viewHolder.del_check.setOnCheckedChangeListener(checkListener);


            if(!checkMode){

                if(Common.downLoadTaskMap.containsKey(item.realname)){

                    // States 1 and 3 show the row as active. The task is then pointed at this
                    // holder, since the row may have been recycled from another item.
                    if(Common.downLoadTaskMap.get(item.realname).getState() == 1 || Common.downLoadTaskMap.get(item.realname).getState() == 3){

                        viewHolder.btn_play.setVisibility(View.VISIBLE);
                        viewHolder.fileSize.setTextColor(context.getResources().getColor(R.color.titlebar_default));
                        viewHolder.btn_downloadpause.setBackgroundResource(R.drawable.bg_down_stop);
                        viewHolder.percentProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_progressbar));

                    }

                    Common.downLoadTaskMap.get(item.realname).setHolder(context, viewHolder, downLoadService, listView);
                }else{

                    // With no task yet for this file name, the service creates one bound to this
                    // row.
                    downLoadService.makeDownLoadTask(item, viewHolder, listView, this);

                }

                // Runs once. If the first item's task is new (state 0 and PENDING) and nothing is
                // downloading, the flag is set before starting the task so later binds skip this.
                if(!Common.isFirstLoading){

                    DownItem downItem = Common.downitemList.get(0);

                    DownLoadTask downLodingTask = Common.getDownLodingTask();

                    if(Common.downLoadTaskMap.get(downItem.realname) != null && Common.downLoadTaskMap.get(downItem.realname).getState() == 0 && downLodingTask == null && Common.downLoadTaskMap.get(downItem.realname).getStatus() == AsyncTask.Status.PENDING){
                        Common.isFirstLoading = true;
                        downLoadService.onstartDownListener.onStartDown(downItem);
                    }
                }
            }
        }

        return v;
    }


    /**
     * Handles both row buttons; the clicked view's tag holds the DownItem set during binding.
     */
    public void onClickEvent(View v, ViewHolder viewHolder, DragSortListView listView, int position){

        LogUtils.vv("DEBUG13", "클릭111111");

        DownItem item = (DownItem)v.getTag();

        int id = v.getId();
        if (id == R.id.down_item_down) {
            DownLoadTask mDownLoadTask = Common.downLoadTaskMap.get(item.realname);
            if(mDownLoadTask != null){

                // A running task in state 1 is cancelled and replaced with a fresh, unstarted task
                // for the same row, which acts as a pause.
                if(mDownLoadTask.getState() == 1 && mDownLoadTask.getStatus() == AsyncTask.Status.RUNNING){

                    LogUtils.vv("DEBUG16", "down_item_down 클릭일때1111 :"+mDownLoadTask.item.realname);
                    mDownLoadTask.cancel(true);
                    viewHolder = mDownLoadTask.viewHolder;
                    Common.downLoadTaskMap.remove(mDownLoadTask.item.realname);

                    downLoadService.makeDownLoadTask(item, viewHolder, listView, this);

                }else if(mDownLoadTask.getState() == 0 && mDownLoadTask.getStatus() == AsyncTask.Status.PENDING){

                    // For a waiting task, any other file that is downloading is cancelled and
                    // replaced with a fresh task so it can resume later. This item is then started
                    // through the service's listener.
                    DownLoadTask downLodingTask = Common.getDownLodingTask();

                    //진행중인 down 중지 후 현재 down 시작
                    if(downLodingTask != null){

                        downLodingTask.cancel(true);

                        Common.downLoadTaskMap.remove(downLodingTask.item.realname);
                        downLoadService.makeDownLoadTask(downLodingTask.item, downLodingTask.viewHolder, listView, this);

                    }

                    downLoadService.onstartDownListener.onStartDown(item);

                }

            }else{

                // With no task, any old map entry is dropped and a new task is built for this row.
                Common.downLoadTaskMap.remove(item.realname);
                downLoadService.makeDownLoadTask(item, viewHolder, listView, this);

            }
        } else if (id == R.id.down_item_play) {

            final String filePath = Common.getSdcardStorage()+"/"+item.realname;
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            File file = new File(filePath);
            // The file is shared through FileProvider under the package name plus ".provider", and
            // the read grant lets the viewing app open the content URI.
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
            String type = getContext().getContentResolver().getType(uri);

            intent.setDataAndType(uri, type);
            // If no app can open the type, a toast is shown instead.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) { // 이 형식을 여는 앱이 없다
                Toast.makeText(context, "재생안됨", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setCheck(boolean check) {
        this.checkMode = check;
    }

    /**
     * Clears the shared list first, then refills it from fetchAllContent(1, stored user id); the
     * list stays empty if dbControl is null.
     */
    public void getDonwContentList() {
        Common.downitemList.clear();
        if(dbControl != null){
            dbControl.open();
            Common.downitemList.addAll(dbControl.fetchAllContent(1, Prefs.getString("id")));
            dbControl.close();
        }
    }

    public void setDownLoadService(DownLoadService downLoadService){

        this.downLoadService = downLoadService;

    }

    /**
     * Holds one inflated row's views; position and request_file_name record the item last bound to
     * that row.
     */
    public class ViewHolder {

        public TextView fileName;
        public TextView fileSize;
        public ProgressBar percentProgress;
        public ProgressBar dialogProgress;

        public RelativeLayout list_row;
        /**
         * Download pause / stop button.
         */

        public Button btn_downloadpause;
        public Button btn_play;
        public CheckBox del_check;
        public ImageView down_item_img;
        public TextView down_item_file_size;

        public int position;
        public String request_file_name;

    }

}
