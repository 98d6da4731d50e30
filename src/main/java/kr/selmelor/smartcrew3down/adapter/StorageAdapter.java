/*
 * Binds a list of downloaded video files to RecyclerView rows and lets the user check, play and
 * reorder them. Each bind fills a row from a DownItem, records its holder by file_idx in
 * holderMap, and wires up a checkbox, a drag handle and a row click. The click either toggles the
 * check, or marks the row as last played in Prefs and opens the file through a FileProvider URI. A
 * drag reported to onItemMove swaps rows step by step and writes each row's new 1-based order into
 * its file name and database row. It then rebuilds the list from the storage directory and the
 * category's database rows, sorted by that order. The item list is the caller's own ArrayList, so
 * changes made here show in it too.
 */
package kr.selmelor.smartcrew3down.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.ItemMoveTouchHelperCallback;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Constants;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;

/**
 * Implements OnItemMoveListener from ItemMoveTouchHelperCallback; onItemMove below reorders rows
 * and renames their files, while drags start from a row's handle through OnStartDragListener.
 */
public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.ViewHolder>
        implements ItemMoveTouchHelperCallback.OnItemMoveListener {

    /**
     * Host activity of the fragment, taken once in the constructor; used for toasts and to start
     * the viewer intent.
     */
    private Activity activity;
    /**
     * The caller's list, held by reference: onItemMove clears and refills this same object, and
     * every position lookup reads it.
     */
    private ArrayList<DownItem> items;
    private int layoutResId;
    /**
     * When true, rows show their checkbox and a row tap toggles the check instead of playing; read
     * at bind time and at click time.
     */
    private boolean checkMode;
    /**
     * Attached to each row's checkbox at bind; null until setCheckListener is called.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener;
    /**
     * Opened and closed around each use in onItemMove.
     */
    public DbControl mDbControl;
    /**
     * Int "category" from the fragment's arguments; picks the database rows to match, and, unless
     * it equals Constants.CATEGORY_ALL, which unmatched files a rebuild keeps.
     */
    private int category;
    private ImageLoader imageLoader;
    private Fragment fragment;
    /**
     * Static, so one value is shared by every instance of this adapter; it decides the drag
     * handle's visibility at each bind.
     */
    private static boolean dragEnabled = true;
    /**
     * Keyed by file_idx as text: the holder last bound for an index (a page's view can be rebuilt
     * with new holders).
     */
    private HashMap<String, ViewHolder> holderMap;
    /**
     * Told on ACTION_DOWN on a row's drag handle, with that row's holder.
     */
    private OnStartDragListener dragListener;


    public StorageAdapter() {}

    /**
     * Needs a fragment that is attached, so getActivity gives the host, and that has arguments; a
     * missing "category" key reads as 0 under Bundle.getInt.
     */
    public StorageAdapter(Fragment fragment, int layoutResId, ArrayList<DownItem> data, OnStartDragListener dragListener) {
        this.items = data;
        this.layoutResId = layoutResId;
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.category = fragment.getArguments().getInt("category");
        holderMap = new HashMap<>();
        this.imageLoader = ImageLoader.getInstance();
        mDbControl = new DbControl(activity);
        this.dragListener = dragListener;
    }

    /**
     * Hides drag handles when btn equals "완료" and shows them for any other text, null included;
     * rows pick up the change only when next bound.
     */
    public void arrayBtn(String btn){
        dragEnabled = !"완료".equals(btn);
    }

    /**
     * Counts items whose isCheck field is set; an empty list gives 0.
     */
    public int getChecked() {
        int count = 0;
        DownItem item;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            item = items.get(i);
            if (item.isCheck) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the position of the first checked item, scanning from 0; with none checked it also
     * returns 0, the same as when only the first row is checked.
     */
    public int getCkeckedIdx() {
        int checkedIdx = 0;
        DownItem item;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            item = items.get(i);
            if (item.isCheck) {
                checkedIdx = i;
                break;
            }
        }
        return checkedIdx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Not attached to the parent here, because RecyclerView adds the row itself; the int view
        // type is ignored since there is one row layout.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);

        // 새로 만들어진 뷰홀더 객체를 리턴해줍니다.
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflated layout so later binds reuse them; an id missing
     * from layoutResId leaves its field null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout list_row;
        public TextView play_time;
        public TextView file_size;
        public TextView title;
        public CheckBox delcheck;
        public ImageView item_img;
        public ImageView icon_play;
        public ImageView dragHandle;
        public ProgressBar progress;


        //ViewHolder 클래스 생성자
        ViewHolder(View itemView) {
            super(itemView);

            list_row = itemView.findViewById(R.id.storage_list_row_id);
            title = itemView.findViewById(R.id.storage_item_title);
            delcheck = itemView.findViewById(R.id.del_check);
            item_img = itemView.findViewById(R.id.storage_item_img);
            play_time = itemView.findViewById(R.id.storage_item_play_time);
            file_size = itemView.findViewById(R.id.storage_item_file_size);
            icon_play = itemView.findViewById(R.id.play_icon);
            dragHandle = itemView.findViewById(R.id.arrayButton);


        }
    }
    /**
     * Runs each time a row is shown or reshown, and a recycled holder still carries the last
     * item's state, so every visibility and listener is set again on each call.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A null entry binds nothing, so the holder keeps what its last bind set.
        if (getItem(position) != null) {
            final DownItem item =  getItem(position);


            // Overwrites any earlier holder for this file_idx, so the map points at the view most
            // recently bound for it; the row click uses it to hide another row's play icon.
            holderMap.put(String.valueOf(item.file_idx), holder);




            // Hidden first because a recycled holder may still show the icon from another item.
            holder.icon_play.setVisibility(View.GONE);

            // Prefs stores the last-played row with key and value both equal to its file_idx, and
            // -1 is read as no entry; the icon shows only when this row's own key maps to its own
            // index, e.g. key "42" holding 42.
            int storedIdx = Prefs.getInt(String.valueOf(item.file_idx));
            if(storedIdx != -1 && storedIdx == item.file_idx) {
                LogUtils.vv("DEBUG17","item.file_idx22222 : " + storedIdx);

                holder.icon_play.setVisibility(View.VISIBLE);
            }

            holder.title.setText(item.fileName);
            holder.play_time.setText(item.play_time);
            // Clears the recycled bitmap before the asynchronous load, so the previous item's
            // image does not show while this one loads.
            holder.item_img.setImageBitmap(null);

            imageLoader.displayImage(
                    item.getTitle_img(),
                    holder.item_img);

            holder.file_size.setText(item.fileSize2);

            // The check box carries its holder, whose place checkListener reads.
            holder.delcheck.setTag(holder);

            // Visibility follows checkMode as it is at this bind; setCheck alone does not change
            // rows already on screen.
            holder.delcheck.setVisibility(checkMode ? View.VISIBLE : View.GONE);
            holder.delcheck.setChecked(item.isCheck());
            // The listener reads the holder from the tag set just above, so the tag must be in
            // place before any checked change fires.
            holder.delcheck.setOnCheckedChangeListener(checkChangeListener);
            holder.delcheck.setChecked(item.isCheck);

            // Reads the static flag, so arrayBtn called on any instance affects this row when it
            // is next bound.
            if(!dragEnabled){
                holder.dragHandle.setVisibility(View.GONE);
            }else{
                holder.dragHandle.setVisibility(View.VISIBLE);
            }
            // A touch on the handle starts the drag.
            holder.dragHandle.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    dragListener.onStartDrag(holder);
                // Returning false leaves the touch unconsumed, so the view's other touch handling
                // still runs.
                return false;
            });


            holder.list_row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row's place now: a drag moves rows without binding them again.
                    int position = holder.getAdapterPosition();

                    // In check mode a tap flips the item's check; otherwise it marks the row as
                    // played and opens the file.
                    if (checkMode) {

                        DownItem item = items.get(position);
                        LogUtils.vv("DEBUG32", "position : " + position + ",isChecked : " + !item.isCheck() + ", " +
                                "idx : "+item.file_idx);

                        // Setting the checkbox below also fires checkChangeListener, if one is
                        // set; with checkListener that writes the same value for this row again.
                        item.setCheck(!item.isCheck());
                        holder.delcheck.setChecked(item.isCheck());
                        items.set(position, item);
                    }else {
                        DownItem item = items.get(position);
                        // The last-played file_idx among the current items, or -1 when no item has
                        // a Prefs entry.
                        int playIdx = getPlayIdx();

                        // Only a different row moves the marker: the old key is removed, the icon
                        // is hidden on the holder last bound for that index if one was recorded,
                        // and this row's key and icon are set.
                        if(playIdx != item.file_idx) {
                            Prefs.remove(String.valueOf(playIdx));

                            if(holderMap.get(String.valueOf(playIdx)) != null) {
                                holderMap.get(String.valueOf(playIdx)).icon_play.setVisibility(View.GONE);
                            }
                            Prefs.put(String.valueOf(item.file_idx), item.file_idx);
                            holder.icon_play.setVisibility(View.VISIBLE);

                        }
                        // Built from the storage directory and realname, not from the item's
                        // filePath.
                        String path = Common.getSdcardStorage() + "/" + item.realname;

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(path);
                        // A missing or unreadable file gets a toast instead of an intent.
                        if (file.canRead()) {
                            // The authority is the package name plus ".provider"; FileProvider
                            // throws IllegalArgumentException when no provider with that authority
                            // covers the file's path.
                            Uri uri = FileProvider.getUriForFile(v.getContext(), v.getContext().getApplicationContext().getPackageName() + ".provider", file);

                            // The MIME type is asked of the provider behind the content URI rather
                            // than derived here.
                            String type = v.getContext().getContentResolver().getType(uri);
                            intent.setDataAndType(uri, type );
                            // Lets the app that handles the view read the content URI without file
                            // permissions of its own.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, "재생안됨", Toast.LENGTH_LONG).show();

                        }
                    }


                }
            });

        }

    }

    /**
     * Same value as getItemCount.
     */
    public  int getCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list; returns null only for a
     * null entry.
     */
    public DownItem getItem(int position) {
        return items.get(position);
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only stores the mode; rows already shown gain or lose their checkbox only once the adapter
     * is notified and they rebind.
     */
    public void setCheck(boolean check) {
        checkMode = check;
    }

    /**
     * Attached to each checkbox at bind time, so a listener set after rows are shown reaches them
     * only on their next bind; checkListener below is one ready to pass in.
     */
    public void setCheckListener(CompoundButton.OnCheckedChangeListener checkListener) {
        checkChangeListener = checkListener;
    }

    /**
     * Sets every item to the same check state and rebinds all rows, which updates each visible
     * checkbox.
     */
    public void setAllChecked(boolean isChecked) {
        int size = items.size();
        for (int i = 0; i < size ;i++){
            DownItem item = items.get(i);
            item.setCheck(isChecked);
            items.set(i, item);
        }
        notifyDataSetChanged();
    }

    /**
     * Depends on onBindViewHolder having set each checkbox's tag to its holder; a checkbox without
     * that tag would fail the cast.
     */
    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The row's place as laid out now, which a drag changes without binding the row again.
            int pos = ((ViewHolder) compoundButton.getTag()).getLayoutPosition();

            // Writes the new state into the item at that place, so the model follows the box when
            // the user taps it directly.
            DownItem item = getItem(pos);
            item.setCheck(isChecked);
            items.set(pos, item);

        }
    };

    /**
     * Works in three stages: renumber each 5-part name to its current place, swap toward
     * toPosition one step at a time while renaming the swapped pair, and after any successful
     * rename rebuild items from disk and the database. It always returns true.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A download names its file with order 0: number each row by its place first, or the rows
        // the moved one passes would sort before it when the list is rebuilt from the names.
        for (int i = 0; i < items.size(); i++) {
            // In a 5-part result of splitFileInfo2 this code uses [0] as idx, [2] as category, [3]
            // as name and [4] as suffix and skips [1]; a 4-part result is read as idx, category,
            // name, suffix.
            DownItem item = items.get(i);
            String[] info = Common.splitFileInfo2(item.getRealname());
            File file = new File(item.getFilePath());
            if (info.length == 5 && info[0] != null && item.getArrayNum() != i + 1) {
                // For the row at i = 2 with idx 17, category 5, name A and suffix S, the new name
                // is A__17_3_5S.
                String name = info[3] + "__" + info[0] + "_" + (i + 1) + "_" + info[2] + info[4];
                // When the rename fails, the file, database row and item keep their old names, and
                // the loop goes on to the next row.
                if (file.renameTo(new File(file.getParent(), name))) {
                    mDbControl.open();
                    mDbControl.arrayNumUpdate(i + 1, item.getFileIdx(), file.getParent() + "/" + name, name);
                    mDbControl.close();
                    item.setRealname(name);
                    item.setFilePath(file.getParent() + "/" + name);
                    item.setArrayNum(i + 1);
                }
            }
        }
        // Moving down swaps each row with the one below it; moving up, with the one above; equal
        // positions swap nothing and only notify.
        if( fromPosition < toPosition){
            for (int i = fromPosition; i < toPosition ;i++){
                Collections.swap(items,i, i+1);
                // Parsed after the swap, so fileInfo belongs to the row now at i, which came from
                // i + 1, and fileInfo2 to the moving row now at i + 1.
                String[] fileInfo = Common.splitFileInfo2(items.get(i).getRealname());
                String[] fileInfo2 = Common.splitFileInfo2(items.get(i+1).getRealname());

                // Order numbers are 1-based: the places the pair holds after this step's swap.
                int fromnum = i+1;
                // Moving from 0 to 2: step i = 0 gives the pair orders 1 and 2, step i = 1 gives 2
                // and 3, so the moved row ends with order 3.
                int tonum = i+2;
                File fromF = new File(items.get(i).getFilePath());
                File toF = new File(items.get(i+1).getFilePath());
                String fromF_idx;
                String fromF_arraynum;
                String fromF_category;
                String fromF_Name;
                String fromF_Suffix;
                String tof_idx;
                String tof_arraynum;
                String tof_category;
                String tof_Name;
                String tof_Suffix;

                // A 4-part name has no order part, so its fields sit one index lower; either way
                // the rebuilt name gets the new order.
                if(fileInfo.length == 5) {
                    fromF_idx = fileInfo[0] != null ? fileInfo[0] : "";
                    fromF_category = fileInfo[2] != null ? fileInfo[2] : "";
                    fromF_Name = fileInfo[3] != null ? fileInfo[3] : "";
                    fromF_Suffix = fileInfo[4] != null ? fileInfo[4] : "";
                }else{

                    fromF_idx = fileInfo[0] != null ? fileInfo[0] : "";
                    fromF_category = fileInfo[1] != null ? fileInfo[1] : "";
                    fromF_Name = fileInfo[2] != null ? fileInfo[2] : "";
                    fromF_Suffix = fileInfo[3] != null ? fileInfo[3] : "";

                }
                if(fileInfo2.length == 5) {
                    tof_idx = fileInfo2[0] != null ? fileInfo2[0] : "";
                    tof_category = fileInfo2[2] != null ? fileInfo2[2] : "";
                    tof_Name = fileInfo2[3] != null ? fileInfo2[3] : "";
                    tof_Suffix = fileInfo2[4] != null ? fileInfo2[4] : "";
                }else{

                    tof_idx = fileInfo2[0] != null ? fileInfo2[0] : "";
                    tof_category = fileInfo2[1] != null ? fileInfo2[1] : "";
                    tof_Name = fileInfo2[2] != null ? fileInfo2[2] : "";
                    tof_Suffix = fileInfo2[3] != null ? fileInfo2[3] : "";

                }

                tof_arraynum = String.valueOf(tonum);
                fromF_arraynum = String.valueOf(fromnum);

                // Name, two underscores, idx, order and category joined by single underscores,
                // then the suffix; e.g. name A, idx 17, order 2, category 5 and suffix S give
                // A__17_2_5S.
                String fromC = fromF_Name+"__"+fromF_idx + "_"+fromF_arraynum + "_"+fromF_category+fromF_Suffix;
                String toC = tof_Name+"__"+tof_idx + "_"+tof_arraynum + "_"+tof_category+tof_Suffix;

                String fromS = fromF.toString();
                // Swaps the file name inside the full path by text replacement of realname; if
                // realname does not occur in the path, fromS stays equal to the old path.
                fromS = fromS.replace(items.get(i).getRealname(), fromC);

                String toS = toF.toString();
                toS = toS.replace(items.get(i+1).getRealname(), toC);

                File fromfile = new File(fromS);
                File tofile = new File(toS);
                boolean fromRenamed = false;
                boolean toRenamed = false;
                // Neither file is renamed unless both exist, so a missing partner leaves both
                // names unchanged and both flags false.
                if(fromF.exists() && toF.exists()) {
                    fromRenamed = fromF.renameTo(fromfile);
                    toRenamed = toF.renameTo(tofile);

                }

                // One successful rename is enough to rebuild the list; a database row takes its
                // new path only when its own file was renamed.
                if (fromRenamed || toRenamed) {
                    if(mDbControl != null){
                        mDbControl.open();
                        if (fromRenamed) mDbControl.arrayNumUpdate(fromnum, items.get(i).getFileIdx(), fromS, fromC);
                        if (toRenamed) mDbControl.arrayNumUpdate(tonum, items.get(i+1).getFileIdx(), toS, toC);
                        int file_idx = 0;
                        int files_category = 100;
                        int arrayNum;
                        File file;
                        String realName = " ";
                        String fileName = "";
                        String[] fileList;

                        // The rebuild lists the storage directory itself, so the result holds the
                        // files actually on disk under their new names.
                        file = new File(Common.getSdcardStorage());

                        // 재생파일 구분중
                        fileList = file.list();
                        // dlist collects the new rows; dbList holds the category's database rows,
                        // which files found on disk are matched against by file_idx.
                        ArrayList<DownItem> dlist = new ArrayList<DownItem>();
                        ArrayList<DownItem> dbList = mDbControl.fetchCategoryContent(category);
                        // list() gives null when the directory cannot be read; the list is then
                        // cleared and left empty.
                        if (fileList != null) {
                            for (String filename : fileList) {
                                String[] fileInfo3 = null;

                                // Only names that pass the video-extension check are considered.
                                if (Common.isVideoFileExtenionCheck(filename)) {

                                    try {
                                        // Parsed with splitFileInfo here, where a 5-part result
                                        // carries the order at index 1.
                                        fileInfo3 = Common.splitFileInfo(filename);
                                        if (fileInfo3.length == 5) {
                                            // A non-numeric part throws NumberFormatException,
                                            // caught below, which drops just that file.
                                            file_idx = fileInfo3[0] != null ? Integer.parseInt(fileInfo3[0]) : 0;
                                            arrayNum = fileInfo3[1] != null ? Integer.parseInt(fileInfo3[1]) : 0;
                                            files_category = fileInfo3[2] != null ? Integer.parseInt(fileInfo3[2]) : 100;
                                            fileName = fileInfo3[3] != null ? fileInfo3[3] : filename;
                                            realName = filename;
                                            boolean hasRow = false;
                                            for (DownItem di : dbList) {

                                                // Every database row with this file_idx takes the
                                                // file's names, path and order, but only rows whose
                                                // down_complete is 2 enter the list; a match of any
                                                // status keeps the file from being added again
                                                // below.
                                                if (file_idx == di.file_idx) {
                                                    di.setRealname(realName);
                                                    di.setfileName(fileName);
                                                    di.setFilePath(Common.getSdcardStorage() + "/" + filename);
                                                    di.setArrayNum(arrayNum);
                                                    hasRow = true;

                                                    if (di.getDown_complete() == 2) {
                                                        dlist.add(di);
                                                    }

                                                }

                                            }

                                            if (hasRow) {
                                                continue;
                                            }
                                            // category 0 accepts files of any category
                                            if (category == Constants.CATEGORY_ALL || category == files_category) {
                                                // Files with no database row are still listed when
                                                // their category fits, built from only the fields
                                                // the name supplies.
                                                dlist.add(new DownItem.Builder()
                                                        .setFile_idx(file_idx)
                                                        .setRealname(realName)
                                                        .setFileName(fileName)
                                                        .setCategory(files_category)
                                                        .setArrayNum(arrayNum)
                                                        .setFilePath(Common.getSdcardStorage() + "/" + filename)
                                                        .build());
                                            }

                                        } else {
                                            // A name without an order gets order 0, so it sorts
                                            // ahead of every numbered row.
                                            file_idx = fileInfo3[0] != null ? Integer.parseInt(fileInfo3[0]) : 0;
                                            files_category = fileInfo3[1] != null ? Integer.parseInt(fileInfo3[1]) : 100;
                                            fileName = fileInfo3[2] != null ? fileInfo3[2] : filename;

                                            realName = filename;
                                            boolean hasRow = false;
                                            for (DownItem di : dbList) {

                                                if (file_idx == di.file_idx) {
                                                    di.setRealname(realName);
                                                    di.setfileName(fileName);
                                                    di.setFilePath(Common.getSdcardStorage() + "/" + filename);
                                                    di.setArrayNum(0);
                                                    hasRow = true;
                                                    if (di.getDown_complete() == 2) {
                                                        dlist.add(di);
                                                    }

                                                }

                                            }

                                            if (hasRow) {
                                                continue;
                                            }
                                            if (category == Constants.CATEGORY_ALL || category == files_category) {
                                                dlist.add(new DownItem.Builder()
                                                        .setFile_idx(file_idx)
                                                        .setRealname(realName)
                                                        .setFileName(fileName)
                                                        .setCategory(files_category)
                                                        .setArrayNum(0)
                                                        .setFilePath(Common.getSdcardStorage() + "/" + filename)
                                                        .build());
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                        // Refills the caller's list in place, so the remaining steps of the loop
                        // index the rebuilt, sorted rows rather than the swapped ones.
                        items.clear();
                        items.addAll(dlist);
                        // Ascending by arrayNum; Collections.sort is stable, so rows with equal
                        // orders keep the directory listing order, which File.list does not
                        // define.
                        Collections.sort(items, new Comparator<DownItem>() {
                            @Override

                            public int compare(DownItem a, DownItem b) {

                                return a.getArrayNum()<b.getArrayNum() ? -1 : a.getArrayNum()>b.getArrayNum() ? 1:0;

                            }

                        });

                        // Closed only after the fetch and rebuild, so the connection stays open
                        // through the whole step.
                        mDbControl.close();
                    }

                }else{
                    // With no rename, the in-memory swap still stands, but files and database keep
                    // their old order.
                    Toast.makeText(activity, fragment.getResources().getString(R.string.arrayError), Toast.LENGTH_LONG).show();
                }
            }
        }else{
            // Moving up, step i swaps rows i and i - 1. For a move from 3 to 1, step 3 gives
            // orders 4 and 3 and step 2 gives 3 and 2, so the moved row ends with order 2.
            for (int i = fromPosition; i > toPosition ;i--){

                Collections.swap(items,i, i-1);
                // Here fileInfo is the row now at i, which came from i - 1, and fileInfo2 is the
                // moving row, now at i - 1.
                String[] fileInfo = Common.splitFileInfo2(items.get(i).getRealname());
                String[] fileInfo2 = Common.splitFileInfo2(items.get(i-1).getRealname());
                File fromF = new File(items.get(i).getFilePath());
                File toF = new File(items.get(i-1).getFilePath());
                // Order numbers are 1-based: the places the pair holds after this step's swap.
                int fromnum = i+1;
                int tonum = i;
                String fromF_idx;
                String fromF_arraynum;
                String fromF_category;
                String fromF_Name;
                String fromF_Suffix;
                String tof_idx;
                String tof_arraynum;
                String tof_category;
                String tof_Name;
                String tof_Suffix;

                if(fileInfo.length == 5) {
                    fromF_idx = fileInfo[0] != null ? fileInfo[0] : "";
                    fromF_category = fileInfo[2] != null ? fileInfo[2] : "";
                    fromF_Name = fileInfo[3] != null ? fileInfo[3] : "";
                    fromF_Suffix = fileInfo[4] != null ? fileInfo[4] : "";
                }else{

                    fromF_idx = fileInfo[0] != null ? fileInfo[0] : "";
                    fromF_category = fileInfo[1] != null ? fileInfo[1] : "";
                    fromF_Name = fileInfo[2] != null ? fileInfo[2] : "";
                    fromF_Suffix = fileInfo[3] != null ? fileInfo[3] : "";

                }
                if(fileInfo2.length == 5) {
                    tof_idx = fileInfo2[0] != null ? fileInfo2[0] : "";
                    tof_category = fileInfo2[2] != null ? fileInfo2[2] : "";
                    tof_Name = fileInfo2[3] != null ? fileInfo2[3] : "";
                    tof_Suffix = fileInfo2[4] != null ? fileInfo2[4] : "";
                }else{

                    tof_idx = fileInfo2[0] != null ? fileInfo2[0] : "";
                    tof_category = fileInfo2[1] != null ? fileInfo2[1] : "";
                    tof_Name = fileInfo2[2] != null ? fileInfo2[2] : "";
                    tof_Suffix = fileInfo2[3] != null ? fileInfo2[3] : "";

                }

                tof_arraynum = String.valueOf(tonum);
                fromF_arraynum = String.valueOf(fromnum);

                String fromC = fromF_Name+"__"+fromF_idx + "_"+fromF_arraynum + "_"+fromF_category+fromF_Suffix;
                String toC = tof_Name+"__"+tof_idx + "_"+tof_arraynum + "_"+tof_category+tof_Suffix;
                String fromS = fromF.toString();
                // Same path replacement as in the downward branch, applied to the pair at i and i
                // - 1.
                fromS = fromS.replace(items.get(i).getRealname(), fromC);

                String toS = toF.toString();
                toS = toS.replace(items.get(i-1).getRealname(), toC);

                File fromfile = new File(fromS);
                File tofile = new File(toS);
                boolean fromRenamed = false;
                boolean toRenamed = false;
                // Both files must exist before either is renamed.
                if(fromF.exists() && toF.exists()) {
                    fromRenamed = fromF.renameTo(fromfile);
                    toRenamed = toF.renameTo(tofile);

                }

                // One successful rename is enough to rebuild the list; a database row takes its
                // new path only when its own file was renamed.
                if (fromRenamed || toRenamed) {
                    if(mDbControl != null){
                        mDbControl.open();
                        if (fromRenamed) mDbControl.arrayNumUpdate(fromnum, items.get(i).getFileIdx(), fromS, fromC);
                        if (toRenamed) mDbControl.arrayNumUpdate(tonum, items.get(i-1).getFileIdx(), toS, toC);
                        int file_idx = 0;
                        int files_category = 100;
                        int arrayNum;
                        File file;
                        String realName = " ";
                        String fileName = "";
                        String[] fileList;

                        file = new File(Common.getSdcardStorage());

                        // 재생파일 구분중
                        fileList = file.list();
                        ArrayList<DownItem> dlist = new ArrayList<DownItem>();
                        // Same rebuild as in the downward branch: names on disk matched to this
                        // category's database rows, then sorted by order.
                        ArrayList<DownItem> dbList = mDbControl.fetchCategoryContent(category);
                        if (fileList != null) {
                            for (String filename : fileList) {
                                String[] fileInfo3 = null;

                                if (Common.isVideoFileExtenionCheck(filename)) {

                                    try {
                                        fileInfo3 = Common.splitFileInfo(filename);
                                        if (fileInfo3.length == 5) {
                                            file_idx = fileInfo3[0] != null ? Integer.parseInt(fileInfo3[0]) : 0;
                                            arrayNum = fileInfo3[1] != null ? Integer.parseInt(fileInfo3[1]) : 0;
                                            files_category = fileInfo3[2] != null ? Integer.parseInt(fileInfo3[2]) : 100;
                                            fileName = fileInfo3[3] != null ? fileInfo3[3] : filename;
                                            realName = filename;
                                            boolean hasRow = false;
                                            for (DownItem di : dbList) {

                                                if (file_idx == di.file_idx) {
                                                    di.setRealname(realName);
                                                    di.setfileName(fileName);
                                                    di.setFilePath(Common.getSdcardStorage() + "/" + filename);
                                                    di.setArrayNum(arrayNum);
                                                    hasRow = true;

                                                    if (di.getDown_complete() == 2) {
                                                        dlist.add(di);
                                                    }

                                                }

                                            }

                                            if (hasRow) {
                                                continue;
                                            }
                                            // category 0 accepts files of any category
                                            if (category == Constants.CATEGORY_ALL || category == files_category) {
                                                dlist.add(new DownItem.Builder()
                                                        .setFile_idx(file_idx)
                                                        .setRealname(realName)
                                                        .setFileName(fileName)
                                                        .setCategory(files_category)
                                                        .setArrayNum(arrayNum)
                                                        .setFilePath(Common.getSdcardStorage() + "/" + filename)
                                                        .build());
                                            }

                                        } else {
                                            file_idx = fileInfo3[0] != null ? Integer.parseInt(fileInfo3[0]) : 0;
                                            files_category = fileInfo3[1] != null ? Integer.parseInt(fileInfo3[1]) : 100;
                                            fileName = fileInfo3[2] != null ? fileInfo3[2] : filename;

                                            realName = filename;
                                            boolean hasRow = false;
                                            for (DownItem di : dbList) {

                                                if (file_idx == di.file_idx) {
                                                    di.setRealname(realName);
                                                    di.setfileName(fileName);
                                                    di.setFilePath(Common.getSdcardStorage() + "/" + filename);
                                                    di.setArrayNum(0);
                                                    hasRow = true;
                                                    if (di.getDown_complete() == 2) {
                                                        dlist.add(di);
                                                    }

                                                }

                                            }

                                            if (hasRow) {
                                                continue;
                                            }
                                            if (category == Constants.CATEGORY_ALL || category == files_category) {
                                                dlist.add(new DownItem.Builder()
                                                        .setFile_idx(file_idx)
                                                        .setRealname(realName)
                                                        .setFileName(fileName)
                                                        .setCategory(files_category)
                                                        .setArrayNum(0)
                                                        .setFilePath(Common.getSdcardStorage() + "/" + filename)
                                                        .build());
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                        items.clear();
                        items.addAll(dlist);
                        Collections.sort(items, new Comparator<DownItem>() {
                            @Override

                            public int compare(DownItem a, DownItem b) {

                                return a.getArrayNum()<b.getArrayNum() ? -1 : a.getArrayNum()>b.getArrayNum() ? 1:0;

                            }

                        });

                        mDbControl.close();
                    }

                }else{
                    // Same toast as in the downward branch when neither file was renamed; the swap
                    // then lives in memory only.
                    Toast.makeText(activity, fragment.getResources().getString(R.string.arrayError), Toast.LENGTH_LONG).show();
                }
            }

        }

        // One move notification covers all steps, whether or not files were renamed or the list
        // was rebuilt.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Returns the stored value of the first item, in list order, that has a Prefs entry, which is
     * that item's own file_idx; -1 when no current item has one, e.g. when the played file is no
     * longer listed.
     */
    public int getPlayIdx(){

        int playIdx = -1;

        for(int i = 0, size = items.size(); i < size; i++){
            DownItem item = items.get(i);
            if(Prefs.getInt(String.valueOf(item.file_idx)) != -1) {
                playIdx = Prefs.getInt(String.valueOf(item.file_idx));
                break;
            }
        }


        return playIdx;
    }

    /**
     * Implemented by the host; each row's drag handle calls it with its holder on ACTION_DOWN.
     */
    public interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(ViewHolder viewHolder);

    }


}
