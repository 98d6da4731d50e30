/*
 * Shows the download queue kept in Common.downitemList, starts and restarts downloads through
 * DownLoadService, and lets the user reorder or delete queued items. init binds to the service
 * right away if the parent activity already has it, or else once DownServiceManager reports a
 * connection. The service then calls back into onListChanged, onStartDown and networError. Running
 * tasks are shared through Common.downLoadTaskMap, keyed by realname. Before a download starts,
 * the code checks free SD space and, when Common.telecomDownClick is set, Wi-Fi. List order is
 * stored through DbControl after each drop and on pause.
 */
package kr.selmelor.smartcrew3down.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.activity.MainTabActivity;
import kr.selmelor.smartcrew3down.adapter.DownloadAdapter;
import kr.selmelor.smartcrew3down.base.BaseFragment;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.common.SDMemoryCheck;
import kr.selmelor.smartcrew3down.common.TrackingManager;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;
import kr.selmelor.smartcrew3down.listener.NetworkErrorListener;
import kr.selmelor.smartcrew3down.listener.onListChangeListener;
import kr.selmelor.smartcrew3down.listener.onStartDownListener;
import kr.selmelor.smartcrew3down.listener.onTitleBarButtonClickListener;
import kr.selmelor.smartcrew3down.service.DownLoadService;
import kr.selmelor.smartcrew3down.service.DownServiceManager;
import kr.selmelor.smartcrew3down.task.DownLoadTask;

/**
 * 다운로드 목록
 * 
 *         1. 목록 순서 변경
 *         2. sd카드 용량 부족시 용량 부족하다는 메시지 뛰우기
 */
public class DonwListFragement extends BaseFragment implements onListChangeListener , onTitleBarButtonClickListener , DragSortListView.DropListener , DragSortListView.DragListener,NetworkErrorListener,onStartDownListener{
	private static final String logTag = "DonwListFragement";
	
	
	private DragSortController dragSortController;
	private DownLoadService downLoadService;
	public Handler han = new Handler();
	private ArrayList<DownItem> downItems;
	
	private DragSortListView downListView;
	private TextView noDataTitle;
	private LinearLayout noExistLayout;
	private LinearLayout editLayout;
	private ProgressBar downProgressBar;
	
	private DownloadAdapter downloadAdapter;
	private Button allCheckButton; 
	private Button deleteButton;
	/**
	 * True while the title-bar left button has switched the list into check mode; sorting is
	 * disabled for that whole time.
	 */
	private boolean editMode;
	/**
	 * Flipped on each press of the all-check button, and the new value is passed to the adapter.
	 */
	private boolean allChecked;
	/**
	 * Created in onCreate; every use below opens it and closes it around its own calls.
	 */
	private DbControl dbControl;
	
	
	/**
	 * downloadAdapter is created only here, so it exists only after the service has been bound.
	 * When the service connects after onActivityCreated, the list takes the adapter here and a
	 * resumed tab reads its rows.
	 */
	public void bindServiceListener(){
		// Registering for the three service callbacks is what routes later list changes, download
		// starts and network errors to this fragment.
		downLoadService = mParent.getDownLoadService();
		
		downLoadService.setNetworkErrorListner(this);	
		downLoadService.setOnListChangeListener(this);
		downLoadService.setStartDownListener(this);
		
		downloadAdapter = new DownloadAdapter(getActivity() , R.layout.fragment_download_item);
		downloadAdapter.setDownLoadService(downLoadService);
		// When init runs from onCreate, the view does not exist yet; onActivityCreated then sets
		// the adapter itself.
		if(downListView != null){
			downListView.setAdapter(downloadAdapter);
			if(isResumed()) getDonwContentList();
		}
	}
	
	
	
	/**
	 * Called from onCreate. If the parent has neither a service nor a manager, nothing is bound
	 * and downloadAdapter stays null.
	 */
	public void init(){
		if(mParent.getDownLoadService() != null){
			
			LogUtils.vv("DEBUG44" , "서비스 널이 아니다");
		
			bindServiceListener();
			
		}else{
			if(mParent.getDownLoadManager() != null){
				mParent.getDownLoadManager().setOnServiceConnectionListener(new DownServiceManager.OnServiceConnectionListener() {
					@Override
					public void onServiceConnected() {
						LogUtils.vv("DEBUG44" , "서비스 널이라서 다시 연결 바인드됐다");
						bindServiceListener();
					}
				});
			}
		}
	}
	
	/**
	 * Only touches on the view with id down_item_img start a drag. The one controller acts as both
	 * the float view manager and the touch listener of the list it was built for.
	 */
	public void buildController(DragSortListView dslv) {
		dragSortController = new DragSortController(dslv);

		
		dragSortController.setDragHandleId(R.id.down_item_img);
		

		downListView.setFloatViewManager(dragSortController);
		downListView.setOnTouchListener(dragSortController);
		downListView.setEnabled(true);
		dragSortController.setSortEnabled(true);
		
	}
	
	/**
	 * Shared by the all-check and delete buttons and dispatched on the clicked view's id.
	 */
	public View.OnClickListener delClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all_check:
				allChecked = !allChecked;
				downloadAdapter.setAllChecked(allChecked);
				downloadAdapter.notifyDataSetChanged();
				break;
				
			case R.id.delete:
				// With no checked rows, the delete button does nothing.
				if(downloadAdapter.getChecked() > 0 ){
					getAlertDialog(getResources().getString(R.string.del_msg), "삭제" , true , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress bar is hidden again when the delete ends, also when it fails.
							downProgressBar.setVisibility(View.VISIBLE);
							
							
							// All checked rows are deleted in one DB call using the id list from
							// getDelFileIdx, such as "(3,7)". Only if that call reports success
							// are the in-memory list, tasks and files cleaned and edit mode left.
							// An exception is logged and sent to TrackingManager with the same id
							// list.
							if(dbControl != null){
								dbControl.open();
								try{
									if(dbControl.deleteStorageContent(getDelFileIdx())){									
										//삭제된 레코드 아이디값을 지운다
										delFileIdx();
										downloadAdapter.getDonwContentList();							
										downloadAdapter.notifyDataSetChanged();
										disableEditMode();
									}			
									
								}catch(Exception e){
									LogUtils.vv("DEBUG32" , "e.getMessage() : "+e.getMessage()+" , getDelFileIdx :"+getDelFileIdx());
									TrackingManager.onEvent("deleteStorageContent", e.getMessage(), getDelFileIdx());
								}finally{
									dbControl.close();
									downProgressBar.setVisibility(View.GONE);
								}
							}	
							
						}
					}).show();
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	public void disableEditMode(){
		// Leaves edit mode (also when it was not on, as at pause), restores sorting and drops all checks.
		editMode = false;								
		dragSortController.setSortEnabled(true);
		editLayout.setVisibility(View.GONE);
		mParent.getLeftButton().setText("편집");		
		downloadAdapter.setAllChecked(false);
		downloadAdapter.setCheck(false);
		downloadAdapter.notifyDataSetChanged();
	}
	
	//지운 카운트 만큼 downloadLsit에서 삭제한다
	public void delFileIdx(){
		// Walks backwards so that removing index j does not shift indices still to be visited. For
		// example, with checked items at 1 and 3, index 3 is removed first and item 1 keeps its
		// index.
		for(int j = Common.downitemList.size()-1 ; j >= 0 ;  j--){
			try{
				if(Common.downitemList.get(j).isCheck()){
					
					String filename = Common.downitemList.get(j).realname;	
					
					int fileIdx = Common.downitemList.get(j).file_idx;
					// Tasks are looked up by the item's realname, the same key used for the SD
					// file name.
					DownLoadTask downLoadTask = Common.downLoadTaskMap.get(filename);					
					
					
					if(downLoadTask != null){
						// Only a task in state 1 is cancelled and taken out of the map; a task in
						// any other state is left in it.
						if(downLoadTask.getState() == 1){
							downLoadTask.cancel(true);
							Common.downLoadTaskMap.remove(filename);
							Common.isFirstLoading = true;
						}
					}					
					
					// Each checked item loses its DB row, its SD file and its list entry, in that
					// order.
					delete(fileIdx);
					Common.delSdFile(filename);
					Common.downitemList.remove(j);
					
					// Runs once for each removed item, bringing MainTabActivity back to the top
					// with board_idx set to -1.
					Intent intent = new Intent( getContext() , MainTabActivity.class);
					intent.putExtra("board_idx", -1);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					
				}		
				
			}catch(Exception e){
				// A failure on one item is only logged, and the loop goes on to the next lower
				// index.
				LogUtils.vv("DEBUG13" ,"삭제 오류 : "+e.getMessage());
			}				
		}
		
		setDownBadge();
		
		// The empty-list placeholder follows the list size after removal.
		noExistLayout.setVisibility(Common.downitemList.size() < 1 ? View.VISIBLE : View.GONE);
		
		
	}
	
	/**
	 * Does nothing when dbControl is null.
	 */
	public void delete(int file_idx){
		if(dbControl != null){
			dbControl.open();
			dbControl.deleteStorageContent(file_idx);
			dbControl.close();
		}
	}
	
	/**
	 * Stores each item's list position as a 1-based sequence; for example, [A,B,C] is written as
	 * A=1, B=2, C=3. Runs after each drop and on every pause.
	 */
	public void downSeqSort(){		
			LogUtils.vv("DEBUG19", "onDestroyView downSeqSort");			
			
			
			int size = Common.downitemList.size();
			
			if(dbControl != null){
				dbControl.open();					
				for(int i = 0;  i < size ; i++){		
					dbControl.updateDownLoadSeq(Common.downitemList.get(i) , i+1);
				}
				dbControl.close();
			}			
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		noExistLayout = v.findViewById(R.id.noexist_layout);		
		noDataTitle = v.findViewById(R.id.no_data_title);		
		editLayout = v.findViewById(R.id.edit_layout);
		allCheckButton = v.findViewById(R.id.all_check);
		downProgressBar = v.findViewById(R.id.down_progress_center);
		deleteButton = v.findViewById(R.id.delete);
		allCheckButton.setOnClickListener(delClickListener);
		deleteButton.setOnClickListener(delClickListener);
		
		
		
		downListView = v.findViewById(R.id.down_list);
		downListView.setDragListener(this);
		downListView.setDropListener(this);
		// downloadAdapter is still null here if the service has not bound yet; bindServiceListener
		// sets it on the list later.
		downListView.setAdapter(downloadAdapter);
		downListView.setDivider(null);
		// Must come after downListView is assigned, because buildController reads that field
		// directly.
		buildController(downListView);		
		noDataTitle.setText(getResources().getString(R.string.download_nodata_alert));		
		
		
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbControl = new DbControl(getActivity());
		
		downItems = new ArrayList<DownItem>();
		// A failure in init is reported to TrackingManager, so the fragment is still created
		// without a bound service.
		try{
			init();
		}catch(Exception e){
			TrackingManager.onEvent(this.getClass().getName(), "DonwListFragement init() 이닛 오류 : "+e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_down_list, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Status 0 means success, per the comment below. Other values select a toast message.
	 */
	@Override
	public void onListChanged(DownItem item  ,int status) {		
		
		
		if (item != null && status == 0) // 성공했을경우만 스토리지 배지 카운트 올려준다.
        {
            // The storage count rises before the badge update, so setStorageBadge shows the new
            // total.
            Common.storageCnt++;
            setStorageBadge(item);
        }
		
		setDownBadge();
		
		
		if(Common.downitemList.size() > 0){			
		
			if(item != null && status == 0){

			    
			    // A successful item without a running task stops here, before the adapter refresh
			    // at the end.
			    if (Common.downLoadTaskMap.get(item.realname) == null)
                {
			        return;
                }
			    
				 DownLoadTask downLoadTask = Common.downLoadTaskMap.get(item.realname);				
				
					// 리스너로 받은 DownItem의 보드idx가 작업의 것과 다르면 받은 DownItem으로 바꿔준다.
					if (downLoadTask.item.board_idx != item.board_idx)
					{
						// The task then carries the callback's item, so the file name, size and
						// file_idx below come from it.
						downLoadTask.item = item;
					}
				
				Common.isFirstLoading = true;					
				
				// The partial file's length is the number of bytes already downloaded; a file not
				// yet created has length 0.
				File file = new File(Common.getSdcardStorage() +"/"+downLoadTask.item.realname);			
				
							// Needs the remaining bytes plus 52428800 free. For example, fileSize
							// 300,000,000 with 100,000,000 on disk requires 252,428,800 available
							// bytes.
							if(SDMemoryCheck.isAvailableSDMemory(Common.getSdcardStorage(), (downLoadTask.item.fileSize-file.length())+52428800L)){	
								
								if(dbControl != null){
									dbControl.open();
									dbControl.updateDownLoadState(downLoadTask.item.file_idx, 1);
									dbControl.close();
								}
								LogUtils.vv("DEBUG19" , "onListChanged startFileName  : "+item.realname);
								// Returns right after, because onStartDown refreshes the adapter
								// itself.
								onStartDown(item);
								return;
							}else{
								LogUtils.vv("DEBUG19", "용량부족111111");
								if(isVisible()){
									Toast.makeText(getActivity(), "sd카드 용량이 부족합니다", Toast.LENGTH_LONG).show();
								}							
							}
				
			
			}else{
				if(isVisible()){
					// Only statuses 1 and 2 have a text; any other case reaching here shows an
					// empty toast.
					String msg = "" ;
					if(status == 1){
						msg = "다운로드 기간이 만료되었습니다.";
					}else if(status == 2){
						msg = "다운로드 할 파일이 존재하지 않습니다.";
					}
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				}
				LogUtils.vv("DEBUG19" , "파일이 없어서 그냥 갱신");
				Common.isFirstLoading = false;
			}
			
			
			
		}else{
			// With an empty list and a hidden fragment, it returns before the adapter refresh.
			if(!isVisible()){
				return;
			}
			noExistLayout.setVisibility(Common.downitemList.size() < 1 ? View.VISIBLE : View.GONE);
			
			
		}
		
		
		downloadAdapter.notifyDataSetChanged();
		
		
		
	}
	
	
	/**
	 * The badge shows the number of queued items and is hidden when that number is zero.
	 */
	public void setDownBadge(){
		//다운로드 리스트 카운트 갱신
		mParent.mainTab.setDownLoadCnt(String.valueOf(Common.downitemList.size()));				
		mParent.mainTab.setDownloadCntLayoutVisility(Common.downitemList.size() == 0 ?  View.GONE : View.VISIBLE);
	}
	

	@Override
	protected void onNewIntent(Intent intent) {	
	}

	@Override
	public void onPause() {
		try{
			// disableEditMode uses the adapter and controller, which can be null when the service
			// never bound; the failure is swallowed so the sequence is still saved.
			disableEditMode();
		}catch(Exception e){
		}
		
		downSeqSort();		
		super.onPause();		
	}

	@Override
	public void onResume() {
		super.onResume();
		downProgressBar.setVisibility(View.GONE);
		initTitleBar(TYPE_TITLE_RIGHT_SETTING | TYPE_TITLE_LEFT_DEFAULT, getResources().getString(R.string.download_title));
		setOnTitleBarButtonClickListener(this);
		
		Boolean newMark = Prefs.getBoolean("event_new_mark");
		
		mParent.setNew_top_mark(newMark ? View.VISIBLE : View.INVISIBLE);
		
		// The adapter exists only after the service has bound.
		if(downloadAdapter != null) // 서비스가 아직 연결되지 않았다면 연결될 때 읽는다
			getDonwContentList();
		
	}

	@Override
	public void onStartDown(final DownItem downItem) {		
		downloadAdapter.notifyDataSetChanged();		
		final String fileName = downItem.realname;
		LogUtils.vv("DEBUG19", "스타트 다운 이름: "+downItem.realname);
		// The item's current index in Common.downitemList; the existing task's view holder or
		// position is brought in line with it.
		final int taskPosition = Common.getDownLoadTaskPosition(downItem.file_idx);
		final File file = new File(Common.getSdcardStorage() + "/" + fileName);
		// Reads the view holder from the item's entry in the task map.
		DownloadAdapter.ViewHolder viewHolder = Common.downLoadTaskMap.get(downItem.realname).viewHolder;
		if (viewHolder != null)
		{if(taskPosition != viewHolder.position)
		{viewHolder.position = taskPosition;
		}
	    // A new task is made only when no task is stored under this file name.
	    if (Common.downLoadTaskMap.get(fileName) == null)
	    {downLoadService.makeDownLoadTask(Common.downitemList.get(taskPosition) , viewHolder , downListView , downloadAdapter);
	    }
	}
	else{int pos = Common.downLoadTaskMap.get(downItem.realname).position; if(taskPosition != pos)
	{pos = taskPosition;
	}
	if (Common.downLoadTaskMap.get(fileName) == null)
	{downLoadService.makeDownLoadTask(Common.downitemList.get(taskPosition), pos , downListView, downloadAdapter
	);}
	}
	// Uses the same space rule as onListChanged. Wi-Fi is checked only while
	// Common.telecomDownClick is set.
	if(SDMemoryCheck.isAvailableSDMemory(Common.getSdcardStorage(),(downItem.fileSize - file.length()) + 52428800L))
	{if(Common.telecomDownClick)
	{if(Common.isWifiConnected(Common.getContext()))
	{if(dbControl != null)
	{dbControl.open();dbControl.updateDownLoadState(downItem.file_idx,1);
	dbControl.close();
	}
	}
	else{if(isVisible())
	{getAlertDialog(getResources().getString(R.string.network_alert), getResources().getString(R.string.telecom_alert_title) , true , new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int which) { if (Common.downLoadTaskMap.get(fileName) == null)
	{ DonwListFragement.this.downLoadService.makeDownLoadTask(Common.downitemList.get(taskPosition),viewHolder, DonwListFragement.this.downListView, DonwListFragement.this
	.downloadAdapter);}
	if (DonwListFragement.this.dbControl != null)
	{ DonwListFragement.this.dbControl.open();DonwListFragement.this.dbControl.updateDownLoadState(downItem.file_idx,1);
	DonwListFragement.this.dbControl.close();}
	// Confirming the mobile-network alert creates the task if needed, marks the DB state as 1,
	// starts the download and clears telecomDownClick.
	DonwListFragement.this.downLoadService. startDown(fileName, DonwListFragement.this.downListView,DonwListFragement.this.downloadAdapter);
	Common.telecomDownClick = false;}}).show();
	}
	// When not on Wi-Fi, the download starts only from the alert; if the fragment is hidden, no
	// alert is shown and nothing starts.
	return;
	}
	}
	else{if(dbControl != null)
	{dbControl.open();
	dbControl.updateDownLoadState(downItem.file_idx,1);
	dbControl.close();
	}
	}
	// Reached on Wi-Fi, or when telecomDownClick is off, after the DB state is set to 1.
	this.downLoadService.startDown(fileName, this.downListView,this.downloadAdapter);
	}
	else{LogUtils.vv("DEBUG19", "용량부족2222");
	// Without enough space nothing is started, and the toast appears only while the fragment is
	// visible.
	if(isVisible())
	{Toast.makeText(getActivity(),"sd카드 용량이 부족합니다" , Toast.LENGTH_LONG).show();
	}
	}
	} 
	
	
	/**
	 * Builds an SQL-style id list from the file_idx of checked items, in list order. Checked ids 3
	 * and 7 give "(3,7)"; none checked gives "()".
	 */
	public String getDelFileIdx(){
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("(");
		int cnt = 0;
		for(int j = 0;  j < Common.downitemList.size() ; j++){	
			if(Common.downitemList.get(j).isCheck()){				
				// A comma is written only before the second and later ids.
				if(cnt != 0){
					stringBuffer.append(",");
				}
			
				stringBuffer.append(Common.downitemList.get(j).getFileIdx());	
				cnt ++;
			}						
		}
		stringBuffer.append(")");
		
		
		int indexof = stringBuffer.toString().indexOf(",)");		
		
		String str = stringBuffer.toString();
		
		if(indexof > 0){
			str = str.replace(",)", ")");
			return str.toString();
		}else{
			return str;
		}	
		
	}
	
	@Override
	public void drop(int from, int to) {
		if (from != to) {
			DownItem item = Common.downitemList.remove(from);
			Common.downitemList.add(to, item);
			
			
			downSeqSort();
			
			downloadAdapter.getDonwContentList();
			Common.isFirstLoading = false;
			downloadAdapter.notifyDataSetChanged();
			
		}
	}

	@Override
	public void drag(int from, int to) {
		// Each position change while dragging cancels the running tasks through
		// Common.excuteTasKCancel.
		if(from != to){			
			Common.excuteTasKCancel();
		}
	}
	
	// 네트워크 장애시 기존 작업을 취소하고 다시 만든다
	@Override
	public void networError(DownItem item) {
		if(Common.downLoadTaskMap.get(item.realname) != null){
			Common.downLoadTaskMap.get(item.realname).cancel(true);
			DownloadAdapter.ViewHolder viewHolder = Common.downLoadTaskMap.get(item.realname).viewHolder;
			Common.downLoadTaskMap.remove(item.realname);
			downLoadService.makeDownLoadTask(item, viewHolder, downListView, downloadAdapter);
		}
		LogUtils.vv("DEBUG22" , "네트워크 장애가 : "+item.realname);
		downLoadService.setDownItem(item);
	}
	
	public boolean isTelecomCheck(){
		return  Prefs.getBoolean("SETTING_TELECOME" , true);
	}
	
	
	/**
	 * If the storage tab is showing, it is selected again only while the main view is visible.
	 * Otherwise the storageCnt badge is updated and hidden at zero.
	 */
	public void setStorageBadge(DownItem item){
		
		if(mParent.mainTab.getCurrentTab().equals(MainTabFragment.TabItem.STORAGE)){
			
			if(mParent.mainTab.isMainVisible()){
				mParent.mainTab.setCurrentTab(MainTabFragment.TabItem.STORAGE);
			}
		}else{
			//스토리지 카운트
			mParent.mainTab.setStorageCnt(String.valueOf(Common.storageCnt));
			mParent.mainTab.setStorageCntLayoutVisility(Common.storageCnt == 0 ? View.GONE : View.VISIBLE);
		}	
		
		
		// On a visible buy-item tab, it counts this board's completed and standby downloads for
		// the stored id. It reselects the tab once nothing is on standby and completed equals the
		// item's total.
		if(mParent.mainTab.getCurrentTab().equals(MainTabFragment.TabItem.BUY_ITEM) && mParent.mainTab.isMainVisible()){
					
					dbControl.open();
					int downComplete  = dbControl.downloadCompleteCnt(item.board_idx, Prefs.getString("id"));
					int downStandBy = dbControl.downlodingStandby(item.board_idx, Prefs.getString("id"));					
					dbControl.close();
					
					LogUtils.vv("DEBUG18" , "downStandBy : "+downStandBy +", item.getTotalCnt() :"+item.getTotalCnt()+", downComplete :"+downComplete);
					
					if(downStandBy == 0 && (item.getTotalCnt() == downComplete)){
						LogUtils.vv("DEBUG18" , "화면갱신");
						mParent.mainTab.setCurrentTab(MainTabFragment.TabItem.BUY_ITEM);						
					}
		}
		
		
		
		
	}
	
	/**
	 * Without a stored id or pw, the shared list is cleared; otherwise the adapter rebuilds it.
	 * Both paths then update the placeholder and the badge.
	 */
	public void getDonwContentList(){
		if(TextUtils.isEmpty(Prefs.getString("id")) || TextUtils.isEmpty(Prefs.getString("pw"))){
			//로그인 안했을 경우
			Common.downitemList.clear();
			downloadAdapter.notifyDataSetChanged();
			noExistLayout.setVisibility(Common.downitemList.size() < 1 ? View.VISIBLE : View.GONE);
			
		}else{
			downloadAdapter.getDonwContentList();	
			
			
			
			downloadAdapter.notifyDataSetChanged();		
			noExistLayout.setVisibility(Common.downitemList.size() < 1 ? View.VISIBLE : View.GONE);
			
		}		
		setDownBadge();
	}

	@Override
	public void onTitleBarButtonClick(View v) {
		int vId = v.getId();
		// The left button toggles edit mode.
		if(vId == R.id.left_btn_layout){
			
			if(!editMode){
				
				LogUtils.vv("DEBUG32" , "레프트 버튼 클릭");
				
				//edit모드 
				
				editMode =! editMode;
									
				// Entering edit mode disables sorting, shows the checkboxes and delete bar, labels
				// the button "완료" and cancels running tasks.
				Common.isFirstLoading = true;
				dragSortController.setSortEnabled(false);
				
				
				editLayout.setVisibility(View.VISIBLE);
				mParent.getLeftButton().setText("완료");		
				
				downloadAdapter.setCheck(true);
				Common.excuteTasKCancel();
				downloadAdapter.notifyDataSetChanged();
				
			}else{
				//다시 보여줄때는 목록을 다시 읽는다
				downloadAdapter.getDonwContentList();
				
				// Leaving edit mode rebuilds the list first, then restores sorting and clears the
				// checks.
				disableEditMode();
				
			}						
		}
		
	}
	
	

}
