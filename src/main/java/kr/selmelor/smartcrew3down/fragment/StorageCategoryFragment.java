/*
 * Lists the finished video files for one category page. On each resume it reads the category's
 * database rows, scans the storage folder, parses each video file name into index, order, category
 * and name, pairs files with rows, sorts them by the order number and refreshes the adapter. The
 * parent's left button toggles an edit mode with check boxes and a delete bar. Deleting removes
 * the checked rows in one database call by index, then removes their files and preference entries.
 * The adapter shares the items list by reference, and drags go through the ItemTouchHelper built
 * on that adapter, which calls back onStartDrag.
 */
package kr.selmelor.smartcrew3down.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.ItemMoveTouchHelperCallback;
import kr.selmelor.smartcrew3down.adapter.StorageAdapter;
import kr.selmelor.smartcrew3down.base.BaseFragment;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Constants;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;

/**
 * One storage page: the finished files of a category (0 is all), dragged by their handles to
 * reorder them (StorageAdapter renames the files), and an edit mode whose checked rows are deleted
 * with their files.
 */
public class StorageCategoryFragment extends BaseFragment implements StorageAdapter.OnStartDragListener {

    private int category;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<DownItem> items;
    private StorageAdapter adapter;
    private DbControl dbControl;
    private ItemTouchHelper touchHelper;

    private LinearLayout noExistLayout, editLayout;
    private Button allCheckButton;
    /**
     * The two flags are reset together by disableEditMode, so leaving edit mode also drops
     * select-all.
     */
    private boolean editMode, allChecked;

    /**
     * The category travels in the arguments Bundle, so a fragment the framework recreates still
     * knows its page.
     */
    public static StorageCategoryFragment newInstance(int category) {
        StorageCategoryFragment fragment = new StorageCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only for fragments created through newInstance.
        category = getArguments().getInt("category");
        dbControl = new DbControl(getActivity());
        items = new ArrayList<DownItem>();
        adapter = new StorageAdapter(this, R.layout.storage_list_item, items, this);
        adapter.setCheckListener(adapter.checkListener);
        // The helper is built here but attached to the RecyclerView only in onActivityCreated,
        // once the view exists.
        touchHelper = new ItemTouchHelper(new ItemMoveTouchHelperCallback(adapter));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storage, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView only inflates the layout, so the views are looked up here, where getView
        // already returns it.
        View v = getView();
        noExistLayout = v.findViewById(R.id.noexist_layout);
        editLayout = v.findViewById(R.id.edit_layout);
        allCheckButton = v.findViewById(R.id.all_check);
        // The all-check and delete buttons share one listener, which tells them apart by id.
        allCheckButton.setOnClickListener(delClickListener);
        v.findViewById(R.id.delete).setOnClickListener(delClickListener);

        RecyclerView list = v.findViewById(R.id.storage_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        touchHelper.attachToRecyclerView(list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so files added or removed while the page was hidden
        // show up.
        loadItems();
    }

    @Override
    public void onStartDrag(StorageAdapter.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /**
     * The rows of this category matched to the video files in the storage folder, in the order their
     * names carry, as StorageAdapter.onItemMove rebuilds them: a file with a row takes the row (kept
     * when finished, state 2), a file without one is kept when its category fits.
     */
    public void loadItems() {
        dbControl.open();
        ArrayList<DownItem> dbList = dbControl.fetchCategoryContent(category);
        // The database is closed before the folder scan; the scan works only on dbList in memory.
        dbControl.close();
        items.clear();
        // File.list returns null when the folder is missing or unreadable; the loop then runs over
        // an empty array and the empty-state layout shows.
        String[] fileList = new File(Common.getSdcardStorage()).list();
        for (String filename : fileList == null ? new String[0] : fileList) {
            if (!Common.isVideoFileExtenionCheck(filename))
                continue;
            try {
                // five fields: idx, order, category, name, suffix; four: idx, category, name, suffix
                String[] info = Common.splitFileInfo(filename);
                // Example: with 5 fields, at is 1, so the order comes from info[1], the category
                // from info[2] and the name from info[3]. With 4 fields, at is 0, the category is
                // info[1], the name is info[2] and the order stays 0.
                int at = info.length == 5 ? 1 : 0;
                int fileIdx = info[0] != null ? Integer.parseInt(info[0]) : 0;
                int arrayNum = at == 1 && info[1] != null ? Integer.parseInt(info[1]) : 0;
                // A null field falls back to index 0, order 0, category 100 or the whole file
                // name. A non-numeric field throws NumberFormatException, which the catch below
                // turns into skipping only that file.
                int fileCategory = info[at + 1] != null ? Integer.parseInt(info[at + 1]) : 100;
                String fileName = info[at + 2] != null ? info[at + 2] : filename;
                String path = Common.getSdcardStorage() + "/" + filename;
                boolean hasRow = false;
                // The loop does not break, so every row that matches the file is updated, and each
                // finished one is added.
                for (DownItem row : dbList) {
                    // a row at index 0 (a scanned video) belongs to the file whose name it stores
                    if (row.file_idx == fileIdx && (fileIdx != 0 || filename.equals(row.getRealname()))) {
                        row.setRealname(filename);
                        row.setfileName(fileName);
                        row.setFilePath(path);
                        row.setArrayNum(arrayNum);
                        hasRow = true;
                        // A row in any other state is still updated and sets hasRow, so its file
                        // is not listed at all, not even as a rowless file.
                        if (row.getDown_complete() == 2)
                            items.add(row);
                    }
                }
                // A file without a row is shown only on the all page or on the page of the
                // category parsed from its name.
                if (!hasRow && (category == Constants.CATEGORY_ALL || category == fileCategory)) {
                    items.add(new DownItem.Builder().setFile_idx(fileIdx).setRealname(filename).setFileName(fileName)
                            .setCategory(fileCategory).setArrayNum(arrayNum).setFilePath(path).build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sorting is ascending by order number, so files whose names carry no order (0) come
        // first. Collections.sort is stable, so ties keep the folder listing order.
        Collections.sort(items, (a, b) -> Integer.compare(a.getArrayNum(), b.getArrayNum()));
        adapter.notifyDataSetChanged();
        noExistLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The title bar's left button: enters edit mode, or leaves it. */
    public void leftButton() {
        // A second press on the left button leaves edit mode instead of entering it again.
        if (editMode) {
            disableEditMode();
            return;
        }
        editMode = true;
        editLayout.setVisibility(View.VISIBLE);
        mParent.getLeftButton().setText("완료");
        adapter.arrayBtn("완료");
        adapter.setCheck(true);
        // A full refresh makes every visible row redraw with its check box.
        adapter.notifyDataSetChanged();
    }

    /** Leaves edit mode (also on a page that is not in it) and drops the checks. */
    public void disableEditMode() {
        editMode = false;
        allChecked = false;
        editLayout.setVisibility(View.GONE);
        allCheckButton.setBackgroundResource(R.drawable.all_check_select);
        // The parent's button and the adapter's label are both set back to the edit text, matching
        // what leftButton set.
        mParent.getLeftButton().setText("편집");
        adapter.arrayBtn("편집");
        adapter.setCheck(false);
        adapter.setAllChecked(false);
    }

    private final View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.all_check) {
                // Each press flips select-all; the button's background shows the new state.
                allChecked = !allChecked;
                adapter.setAllChecked(allChecked);
                allCheckButton.setBackgroundResource(allChecked ? R.drawable.all_check_select_on : R.drawable.all_check_select);
            } else if (adapter.getChecked() > 0) {
                getAlertDialog(getResources().getString(R.string.del_msg), "삭제", true, (dialog, which) -> deleteChecked()).show();
            }
        }
    };

    /** Deletes the checked rows from the database, their files and their last-played marks. */
    public void deleteChecked() {
        // Builds an SQL-style list from the checked rows. For example, indexes 3, 7 and 12 give
        // "(3,7,12)" once the closing parenthesis is appended below.
        StringBuilder idx = new StringBuilder();
        for (DownItem item : items) {
            if (item.isCheck())
                idx.append(idx.length() == 0 ? "(" : ",").append(item.file_idx);
        }
        dbControl.open();
        dbControl.deleteStorageContent(idx.append(")").toString());
        dbControl.close();
        // The loop walks backwards, so removing index i does not shift the rows still to be
        // visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).isCheck()) {
                Common.delSdFile(items.get(i).realname);
                // The preference key is the file index written as a string.
                Prefs.remove(String.valueOf(items.get(i).file_idx));
                items.remove(i);
            }
        }
        disableEditMode();
        noExistLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
