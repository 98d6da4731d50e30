/*
 * Shows a paged, pull-to-refreshable list of one category's items for menuId 2 or 3, and starts a
 * download check (menuId 2) or a point payment (menuId 3) when an item's button is tapped. Pages
 * come from DataListRequest and are appended to items, the list handed to the adapter at creation;
 * reaching the end of the list and pulling down both lead to further requests. An edit mode lets
 * checked rows be deleted on the server and then removed locally. After a check or payment passes,
 * requestData registers the item's files in DbControl and switches the main tab. init must run in
 * onActivityCreated before onResume makes the first request, since that request sends category and
 * menuId.
 */
package kr.selmelor.smartcrew3down.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.adapter.CategoryAdapter;
import kr.selmelor.smartcrew3down.base.BaseActivity;
import kr.selmelor.smartcrew3down.base.BaseFragment;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.data.CategoryItem;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;
import kr.selmelor.smartcrew3down.listener.CategoryDelete;
import kr.selmelor.smartcrew3down.listener.OnCategoryDataClickBtnListener;
import kr.selmelor.smartcrew3down.network.AbstractRequest;
import kr.selmelor.smartcrew3down.network.IResource;
import kr.selmelor.smartcrew3down.request.DataDelRequest;
import kr.selmelor.smartcrew3down.request.DataListRequest;
import kr.selmelor.smartcrew3down.request.DownLoadCheckRequest;
import kr.selmelor.smartcrew3down.request.DownLoadListRequest;

/**
 * Registers itself as the pull-to-refresh listener, the list scroll listener and the adapter's
 * item-button listener, so all three paths end in methods of this class.
 */
public class CategoryFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, OnCategoryDataClickBtnListener, AbsListView.OnScrollListener
{

    /**
     * Load modes for requestDataList: INIT_DEFAULT shows the centered progress bar, INIT_SCROLL
     * shows the footer row while the next page loads, and INIT_PULL_TO_REFRESH shows neither
     * because the pull header already shows progress.
     */
    public final static int INIT_DEFAULT = 1;
    public final static int INIT_SCROLL = 2;
    public final static int INIT_PULL_TO_REFRESH = 3;

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private CategoryAdapter adapter;
    /**
     * Rows loaded so far across all pages; each page is appended, and the list is emptied on
     * resume before page 1 is fetched again.
     */
    ArrayList<CategoryItem> items;
    /**
     * Read from the arguments in init and sent with every list request.
     */
    private int category; // 카테고리 타입.
    /**
     * Stays null for any menuId other than 2 or 3 until setLabel assigns one.
     */
    private String categoryLabelKey; // 새로고침 라벨 키

    /**
     * Package-visible so DownloadCheckCallback can hide it when its reply arrives.
     */
    ProgressBar progressBar;

    /**
     * Item count last reported by onScroll, header and footer rows included; onScrollStateChanged
     * compares the last visible position against it.
     */
    public int mTotalItemCount;

    private DbControl dbControl;

    private RelativeLayout footerView;
    private TextView noDataTitle;
    private LinearLayout noExistLayout;

    private int listOffset;// 리스트 offset
    /**
     * One-based number of the next page to request; it advances only after a full page arrives.
     */
    private int pageCount = 1;
    private int menuId;

    /**
     * isScroll gates scroll loading so a new page is requested only after the previous request
     * added rows; has_next_list turns false once a short or empty page arrives.
     */
    public boolean isScroll = false;
    public boolean has_next_list = true;

    // 편집모드 변수
    private boolean editMode = false;

    private LinearLayout editLayout;
    private Button allCheckButton, deleteButton;
    /**
     * Mirrors the all-check button's state and picks its drawable.
     */
    private boolean allChecked;

    /**
     * Read in onResume with a default of true; when set, the payment and download-check callbacks
     * ask before loading over a connection that is not Wi-Fi.
     */
    boolean telecomCheck;

    /**
     * Stores category and menuId in the argument bundle, where init reads them back; arguments
     * survive the system re-creating the fragment.
     */
    public static CategoryFragment newInstance(int category, int menuId)
    {
        CategoryFragment fragment = new CategoryFragment();

        Bundle args = fragment.getArguments();
        // A freshly constructed fragment normally has no arguments, so a new bundle is made.
        if (args == null)
        {
            args = new Bundle();
        }
        args.putInt("category", category);
        args.putInt("menuId", menuId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The database is opened and closed around each use in requestData, not here.
        dbControl = new DbControl(getActivity());
        items = new ArrayList<CategoryItem>();

        adapter = new CategoryAdapter(this, getActivity(), R.layout.buylist_item, items);

        adapter.setMenuId(menuId);
        // Item-button taps from the adapter come back to onCategoryDataClickBtn.
        adapter.setCategoryDataClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflated once and kept, since the footer is added and removed around every scroll load.
        footerView = (RelativeLayout) inflater.inflate(R.layout.footer, null);

        return inflater.inflate(R.layout.fragment_list, null);

    }

    /**
     * Reads category and menuId from the arguments and picks the label key: menuId 3 gives
     * dis_on_category_video, 2 gives buydata_category_video, and any other value leaves the key as
     * it was.
     */
    public void init()
    {
        category = getArguments().getInt("category");
        menuId = getArguments().getInt("menuId");
        switch (menuId)
        {
        case 3:
            categoryLabelKey = "dis_on_category_video";
            break;

        case 2:
            categoryLabelKey = "buydata_category_video";
            break;

        default:
            break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        View v = getView();
        noExistLayout = v.findViewById(R.id.noexist_layout);
        noDataTitle = v.findViewById(R.id.no_data_title);

        progressBar = v.findViewById(R.id.category_progress_center);

        editLayout = v.findViewById(R.id.edit_layout);
        // The edit bar, the all-check button and the delete button share one listener that
        // switches on the view id.
        editLayout.setOnClickListener(delClickListener);
        allCheckButton = v.findViewById(R.id.all_check);
        deleteButton = v.findViewById(R.id.delete);
        allCheckButton.setOnClickListener(delClickListener);
        deleteButton.setOnClickListener(delClickListener);

        pullToRefreshListView = v.findViewById(R.id.refresh_list);
        pullToRefreshListView.setOnRefreshListener(this);

        pullToRefreshListView.setOnScrollListener(this);
        // The inner ListView is the one that takes the adapter, footer and divider settings.
        listView = pullToRefreshListView.getRefreshableView();
        // The footer is added before setAdapter and removed right after; on older Android versions
        // a footer can only be added later if the list wrapped its adapter for footers when
        // setAdapter ran.
        listView.addFooterView(footerView);

        listView.setAdapter(adapter);

        listView.removeFooterView(footerView);

        listView.setDivider(null);

        // Must run before onResume issues the first list request, which sends category and menuId.
        init();
        // The adapter's menuId is set again now that init has read it from the arguments.
        adapter.setMenuId(menuId);
        setNoExist(menuId);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Loads the next page only when scrolling stops with the last row in view: with
        // mTotalItemCount 20, a last visible position of 19 or more qualifies, provided more pages
        // exist and the previous load added rows.
        if (scrollState == SCROLL_STATE_IDLE)
        {
            int offset = view.getLastVisiblePosition();
            if (offset >= mTotalItemCount - 1 && mTotalItemCount > 0 && has_next_list && isScroll)
            {
                // Cleared before the request so further idle events cannot start a second request
                // for the same page; requestDataList sets it again when rows arrive.
                isScroll = false;
                requestDataList(INIT_SCROLL);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Only the total is kept; the other scroll values are not needed.
        mTotalItemCount = totalItemCount;
    }

    public boolean getEditMode()
    {
        return editMode;
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    /**
     * Toggles edit mode from the title bar's left button: entering shows the edit bar, relabels
     * the button and puts the adapter into check mode, while leaving goes through disableEditMode.
     */
    public void leftButton()
    {
        // 편집모드가 아닐 경우 편집모드로 전환.
        if (!editMode)
        {
            editMode = !editMode;
            LogUtils.vv("DEBUG12", "category : " + category);
            editLayout.setVisibility(View.VISIBLE);
            mParent.getLeftButton().setText("완료");
            adapter.setCheck(true);
            adapter.notifyDataSetChanged();
        }
        else
        {
            disableEditMode();
        }
    }

    /**
     * Delete asks for confirmation and then deletes the checked rows on the server; all-check
     * flips every row's selection; taps on the edit bar itself fall to default and do nothing.
     */
    public View.OnClickListener delClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.delete:
                // With nothing checked the delete button does nothing.
                if (adapter.getChecked() > 0)
                {
                    getAlertDialog(getResources().getString(R.string.del_msg), "삭제", true, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            progressBar.setVisibility(View.VISIBLE);
                            // The server gets the user id, the comma-joined board indices from
                            // getDelBoardIdx and the menuId.
                            new DataDelRequest(Prefs.getString("id"), getDelBoardIdx(), menuId).request(new AbstractRequest.Callback()
                            {
                                @Override
                                public void onResult(IResource resource)
                                {
                                    progressBar.setVisibility(View.GONE);
                                    // Rows are removed locally only when the request succeeded and
                                    // returned 0000; on any other reply only the progress bar is
                                    // hidden, and the list and edit mode stay as they were.
                                    if (resource.isSuccessed() && ((DataDelRequest) resource).result_code.equals("0000"))
                                    {
                                        LogUtils.vv("DEBUG13", "삭제 성공1111");
                                        // delBoardIdx reads the rows' isCheck flags, so it runs
                                        // before disableEditMode passes false to allCheck.
                                        delBoardIdx();
                                        disableEditMode();

                                        // Posts CategoryDelete with the menuId on the default
                                        // EventBus so subscribers elsewhere can react to the
                                        // deletion.
                                        EventBus.getDefault().post(new CategoryDelete(menuId));

                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }).show();
                }
                break;

            case R.id.all_check:
                // Flips the selection state, applies it to every row through the adapter and swaps
                // the button drawable to match.
                allChecked = !allChecked;
                allCheck(allChecked);

                adapter.notifyDataSetChanged();
                allCheckButton.setBackgroundResource(allChecked ? R.drawable.all_check_select_on : R.drawable.all_check_select);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Leaves edit mode: hides the edit bar, restores the left button's label, takes the adapter
     * out of check mode and resets the selection and the all-check button; used by the toggle and
     * after a successful delete.
     */
    public void disableEditMode()
    {
        editMode = false;
        editLayout.setVisibility(View.GONE);
        mParent.getLeftButton().setText("편집");
        adapter.setCheck(false);
        allCheck(false);
        allChecked = false;
        allCheckButton.setBackgroundResource(R.drawable.all_check_select);
    }

    // 선택 삭제.

    public void delBoardIdx()
    {
        // Walks from the end so removing index i never shifts the rows still to be visited.
        // Example: with rows 1 and 2 checked out of 0 to 3, index 2 goes first and row 1 is still
        // at index 1 when its turn comes.
        for (int i = items.size() - 1; i >= 0; i--)
        {
            // An exception on one row is logged and the loop goes on with the next.
            try
            {
                if (items.get(i).isCheck)
                {
                    LogUtils.vv("DEBUG13", "삭제 : " + items.get(i).title);
                    items.remove(i);
                }
            }
            catch (Exception e)
            {
                LogUtils.vv("DEBUG13", "삭제 오류 : " + e.getMessage());
            }
        }

        // Shows the empty-list view once no rows remain.
        noExistLayout.setVisibility(items.size() < 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Joins the board indices of checked rows in list order with commas and no trailing separator;
     * checked rows with indices 12 and 40 give 12,40.
     */
    public String getDelBoardIdx()
    {
        StringBuffer sb = new StringBuffer();
        int check_cnt = 0;

        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).isCheck())
            {
                // A comma goes before every index except the first.
                if (check_cnt != 0)
                {
                    sb.append(",");
                }
                sb.append(items.get(i).getBoardIdx());

                check_cnt++;
            }
        }

        return sb.toString();
    }

    // 전체 선택/해제
    public void allCheck(boolean check)
    {
        adapter.setAllChecked(check);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The title bar is set on every resume from menuId.
        initTitleBar(TYPE_TITLE_RIGHT_SETTING | TYPE_TITLE_LEFT_DEFAULT, getTitle(menuId));
        telecomCheck = Prefs.getBoolean("telecom_check", true);

        // Every resume starts over from page 1 with an empty list, so returning to the screen
        // reloads the rows rather than appending to them.
        items.clear();
        adapter.notifyDataSetChanged();

        pageCount = 1;

        // The list is fetched only when both id and pw are stored; otherwise the empty-list view
        // is shown.
        if (!TextUtils.isEmpty(Prefs.getString("id")) && !TextUtils.isEmpty(Prefs.getString("pw")))
            requestDataList(INIT_DEFAULT);
        else
        {
            items.clear();
            noExistLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView)
    {
        refresh();
    }

    /**
     * Restarts from page 1: drops the footer and all rows, stops scroll loading until new rows
     * arrive, then requests in pull-to-refresh mode. ReloadListClickListener also calls this after
     * a failed download check.
     */
    public void refresh()
    {
        listView.removeFooterView(footerView);
        // 카테고리 초기화
        adapter.clear();
        isScroll = false;
        pageCount = 1;
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }

        requestDataList(INIT_PULL_TO_REFRESH);
    }

    public String getTitle(int menuId)
    {
        Resources res = getResources();

        // menuId 2 gives buydata_title; any other value gives dis_on_title.
        return menuId == 2 ? res.getString(R.string.buydata_title) : res.getString(R.string.dis_on_title);
    }

    public void setNoExist(int menuId)
    {
        Resources res = getResources();

        // Uses the same menuId split as getTitle.
        noDataTitle.setText(menuId == 2 ? res.getString(R.string.pay_on_nodata_alert) : res.getString(R.string.dis_on_nodata_alert));
    }

    /**
     * Maps a category code and menuId to the key for the last-updated label: codes 0, 2, 3, 4, 5,
     * 6 and 52 each have one key per menuId 2 or 3, so category 3 under menuId 2 gives
     * buydata_category_drama. Other codes or menus leave the key unchanged.
     */
    public void setLabel(int category)
    {
        switch (category)
        {
        case 0:
            if (menuId == 2) categoryLabelKey = "buydata_category_all";
            else if (menuId == 3) categoryLabelKey = "dis_on_category_all";
            break;

        case 2:
            if (menuId == 2) categoryLabelKey = "buydata_category_movie";
            else if (menuId == 3) categoryLabelKey = "dis_on_category_movie";
            break;

        case 3:
            if (menuId == 2) categoryLabelKey = "buydata_category_drama";
            else if (menuId == 3) categoryLabelKey = "dis_on_category_drama";
            break;

        case 4:
            if (menuId == 2) categoryLabelKey = "buydata_category_video";
            else if (menuId == 3) categoryLabelKey = "dis_on_category_video";
            break;

        case 5:
            if (menuId == 2) categoryLabelKey = "buydata_category_ani";
            else if (menuId == 3) categoryLabelKey = "dis_on_category_ani";
            break;

        case 6:
            if (menuId == 2) categoryLabelKey = "buydata_category_adult";
            else if (menuId == 3) categoryLabelKey = "dis_on_category_adult";
            break;
            
        case 52:
            if (menuId == 2) categoryLabelKey = "buydata_category_edu";
            else if (menuId == 3) categoryLabelKey = "dis_on_category_edu";
            break;

        default:
            break;
        }
    }

    /**
     * Fetches page pageCount of Common.LIST_CNT rows for the current category and menuId and
     * appends them to items. loadMode picks the progress indicator shown before the call, and the
     * callback hides it again.
     */
    public void requestDataList(final int loadMode)
    {
        LogUtils.vv("DEBUG14", "requestDataList category : " + category + "pageCnt : " + pageCount + ", 리스트 사이즈 :  " + items.size());

        if (loadMode == INIT_DEFAULT)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        else if (loadMode == INIT_SCROLL)
        {
            // The footer row shows progress during a scroll load, and the list jumps to the last
            // data row so the footer is in view.
            listView.addFooterView(footerView);
            listView.setSelection(adapter.getCount() - 1);
        }

        new DataListRequest(Prefs.getString("id"), Common.LIST_CNT, category, menuId, pageCount).request(new AbstractRequest.Callback()
                        {
            @Override
            public void onResult(IResource resource)
            {
                if (loadMode == INIT_DEFAULT)
                {
                    progressBar.setVisibility(View.GONE);
                }
                else if (loadMode == INIT_SCROLL)
                {
                    listView.removeFooterView(footerView);
                }

                // A pull in progress is completed and its label comes from setLastUpdatedLabel;
                // other loads only refresh the label through setUpdatedLabel. Both use
                // categoryLabelKey.
                if (pullToRefreshListView.isRefreshing())
                {
                    pullToRefreshListView.onRefreshComplete();
                    pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(setLastUpdatedLabel(categoryLabelKey));
                }
                else
                {
                    pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(setUpdatedLabel(categoryLabelKey));
                }

                if (resource.isSuccessed())
                {
                    if (loadMode == INIT_DEFAULT)
                    {
                        progressBar.setVisibility(View.GONE);
                    }

                    DataListRequest response = (DataListRequest) resource;

                    // A page shorter than Common.LIST_CNT is the last one and pageCount stays; a
                    // full page advances pageCount and keeps paging on. Example: a full page 1
                    // moves pageCount to 2, and a later page with fewer rows ends scroll loading.
                    if (resource.getList().size() > 0)
                    {
                        if (resource.getList().size() < Common.LIST_CNT)
                        {
                            has_next_list = false;
                        }
                        else
                        {
                            pageCount++;
                            has_next_list = true;
                        }

                        items.addAll(resource.getList());

                        adapter.notifyDataSetChanged();
                        // Set again only when rows were added.
                        isScroll = true;
                    }
                    else
                    {
                        // An empty page stops both scroll loading and paging.
                        isScroll = false;
                        has_next_list = false;
                    }
                }

                // Runs for failed replies too, so the empty-list view always matches the rows
                // present.
                noExistLayout.setVisibility(items.size() < 1 ? View.VISIBLE : View.GONE);
            }
        },this);
    }

    /**
     * Fetches the file list for one board index, registers each new file in the local database,
     * then switches the main tab. It is called once a download check or payment passes, directly
     * or from a mobile-data confirmation. Nothing happens unless the fragment is still visible
     * when the reply arrives.
     */
    public void requestData(final int _dataIdx)
    {
        progressBar.setVisibility(View.VISIBLE);
        new DownLoadListRequest(_dataIdx).request(new AbstractRequest.Callback()
        {
            @Override
            public void onResult(IResource resource)
            {
                if (isVisible())
                {
                    // Reset for each reply; set below when a newly registered file already exists
                    // on storage.
                    downloadedAny = false;
                    progressBar.setVisibility(View.GONE);
                    if (resource.isSuccessed())
                    {
                        DownLoadListRequest response = ((DownLoadListRequest) resource);

                        if (response.result_code.equals("0000"))
                        {
                            int downLoadCnt = resource.getList().size();

                            if (dbControl != null)
                            {
                                // Opened once for the whole list and closed after the loop.
                                dbControl.open();

                                for (int i = 0; i < downLoadCnt; i++)
                                {
                                    DownItem item = (DownItem) resource.getList().get(i);

                                    // Only items with an encode hash longer than 10 characters and
                                    // a positive file size are registered; the rest are skipped.
                                    if (item.getEncode_hash().length() > 10 && item.getFileSize() > 0)
                                    {
                                        if (!dbControl.isExist(item.file_idx))
                                        {
                                            String baseName = new File(item.getRealname()).getName();
                                            // fileFormat keeps the dot; a name without one has
                                            // no format.
                                            int nameLen = baseName.lastIndexOf(".");
                                            if (nameLen < 0) nameLen = baseName.length();
                                            String fileName = baseName.substring(0, nameLen);
                                            String fileFormat = baseName.substring(nameLen, baseName.length());

                                            // Example: realname dir/clip.mp4 with file_idx 77 and
                                            // category 4 becomes clip__77_0_4.mp4, and a base name
                                            // clip with no dot gives clip__77_0_4.
                                            item.realname = fileName + "__" + item.file_idx + "_0_" + item.category + fileFormat;
                                            // The path is under Common.getSdcardStorage(); with
                                            // SETTING_SDCARD on, the item's storage field is also
                                            // set to 1.
                                            item.filepath = new File(Common.getSdcardStorage() + "/" + item.realname).getAbsolutePath();
                                            if (Prefs.getBoolean("SETTING_SDCARD"))
                                            {
                                                item.setFileStorage(1);
                                            }

                                            dbControl.insertContent(item);

                                            // 이미 받은 파일이면 다운로드 완료 상태로 변경.
                                            if (Common.isExistFile(item.file_idx))
                                            {
                                                dbControl.updateDownLoadState(item.file_idx, 2);

                                                downloadedAny = true;
                                            }

                                        }
                                        else
                                        // DB에 이미 존재하는 경우.
                                        {
                                            // An existing row is not inserted again; it is
                                            // reassigned to the signed-in id when its stored user
                                            // id differs, ignoring case.
                                            if (!dbControl.getUserId(item.file_idx).equalsIgnoreCase(Prefs.getString("id")))
                                            {
                                                // 본인 파일 갱신.
                                                dbControl.updateUserId(item.file_idx, Prefs.getString("id"));
                                            }
                                        }
                                    }
                                }
                                dbControl.close();

                                // Common.isFirstLoading is cleared once a file list has been
                                // stored. The tab then switches to DOWNLOAD when no new file was
                                // already on storage, and to STORAGE when at least one was.
                                Common.isFirstLoading = false;
                                // 다운로드 탭으로 이동.
                                if (!downloadedAny)
                                {
                                    ((BaseActivity) getActivity()).mainTab.setCurrentTab(MainTabFragment.TabItem.DOWNLOAD);
                                }
                                // 보관함으로 바로 이동.
                                else
                                {
                                    ((BaseActivity) getActivity()).mainTab.setCurrentTab(MainTabFragment.TabItem.STORAGE);
                                }
                            }
                        }
                    }
                }
            }
        },this);
    }

    /**
     * Shared between the registration loop and the tab choice in requestData's callback.
     */
    private boolean downloadedAny = false;

    /**
     * menuId 3 asks to confirm spending the item's points before PaymentClickListener pays; menuId
     * 2 checks with the server and hands the reply to DownloadCheckCallback; other menuIds do
     * nothing. isDownloading is only logged.
     */
    @Override
    public void onCategoryDataClickBtn(CategoryItem item, int position, boolean isDownloading)
    {
        LogUtils.vv("DEBUG14", "onCategoryDataClickBtn dataIdx :" + item.getBoardIdx() + ", isDownloading :" + isDownloading);
        final int _dataIdx = item.getBoardIdx();

        if (menuId == 3)
        {
            // The message is the item's point value followed by the point_alert_content text, read
            // from items at the adapter's position.
            getAlertDialog(items.get(position).point + getResources().getString(R.string.point_alert_content), getResources().getString(R.string.dis_on_title), true, new PaymentClickListener(this,_dataIdx)).show();
        }
        else if (menuId == 2)
        {
            // DownloadCheckCallback hides this progress bar when the reply arrives.
            progressBar.setVisibility(View.VISIBLE);
            new DownLoadCheckRequest(Prefs.getString("id"), _dataIdx).request(new DownloadCheckCallback(this, _dataIdx),this);
        }
    }

}
