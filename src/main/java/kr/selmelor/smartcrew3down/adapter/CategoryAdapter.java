/*
 * Binds CategoryItem rows of a list view, and menuId picks the mode. Mode 2 shows download counts
 * read from the local database and the remaining days, and mode 3 shows comment counts and a star
 * image. In check mode each row shows a checkbox, and row taps or checkbox changes write the
 * isCheck flag back into the item, which getChecked and setAllChecked read and write. The download
 * button passes the item, its position and a downloading flag kept in the button's tag to the
 * listener set through setCategoryDataClickListener.
 */
package kr.selmelor.smartcrew3down.adapter;

import android.content.Context;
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

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.data.CategoryItem;
import kr.selmelor.smartcrew3down.db.DbControl;
import kr.selmelor.smartcrew3down.listener.OnCategoryDataClickBtnListener;

public class CategoryAdapter extends ArrayAdapter<CategoryItem> {
	public Context mContext;
	public ArrayList<CategoryItem> list;
	public int resourceId;
	public boolean check;
	public int menuId;
	public boolean isAllCheck;
	public String nbsp;
	private ImageLoader imageLoader;

	private int category;
	private HashMap<String, ViewHolder> viewHolderMap;

    public OnCategoryDataClickBtnListener onCategoryDataClickListener;

    public DbControl mDbControl;

	/**
	 * Star images are indexed by score minus one, so scores 1 to 10 map to r_star01 to r_star10.
	 */
	public static final int[] R_STAR_IMG_ID = {R.drawable.r_star01,R.drawable.r_star02,R.drawable.r_star03,R.drawable.r_star04,R.drawable.r_star05,R.drawable.r_star06,R.drawable.r_star07,R.drawable.r_star08,R.drawable.r_star09,R.drawable.r_star10};

	public CategoryAdapter(Fragment fragment, Context context, int layout,
			ArrayList<CategoryItem> list) {
		super(context, layout, list);
		this.mContext = context;
		this.list = list;
		this.resourceId = layout;
		viewHolderMap = new HashMap<>();
		nbsp = mContext.getResources().getString(R.string.nbsp);
		mDbControl = new DbControl(context);
        imageLoader = ImageLoader.getInstance();
        // The fragment must carry arguments holding a "category" int, since getArguments() returns
        // null when none were set.
        category = fragment.getArguments().getInt("category");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CategoryItem getItem(int position) {
        return list.get(position);
    }

    /**
     * Scans in list order and returns the Prefs int stored under the first item's boardIdx whose
     * value is not -1, or -1 when no item has one.
     */
    public int getPlayIdx(){
        int cnt = list.size();
        for(int i = 0; i<cnt; i++){
            CategoryItem item = list.get(i);
            if(Prefs.getInt(String.valueOf(item.boardIdx)) != -1){
                return Prefs.getInt(String.valueOf(item.boardIdx));
            }
        }
        return -1;
    }

    /**
     * The count is only current if the checkbox and row listeners below have kept each item's
     * isCheck up to date.
     */
    public int getChecked(){
        int checked=0;
        int count = list.size();
        for(int i=0;i<count;i++){
            CategoryItem item = list.get(i);
            if(item.isCheck){
                checked++;
            }
        }
        return checked;
    }

    /**
     * Changes only the items' flags; the caller must refresh the list for the visible checkboxes
     * to follow.
     */
    public void setAllChecked(boolean check) {
        int count = list.size();
        for(int i=0;i<count;i++){
            CategoryItem item = list.get(i);
            item.setCheck(check);
        }

    }

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		if (convertView == null) {
			// A new row gets its button text from menuId once, here; mode 2 rows overwrite it
			// again on every bind.
			v = View.inflate(mContext, resourceId, null);

			viewHolder = new ViewHolder();

			viewHolder.list_row = v.findViewById(R.id.list_row_id);
			viewHolder.title = v.findViewById(R.id.buyitem_title);
			viewHolder.item_text1 = v.findViewById(R.id.buyitem_text1);
			viewHolder.item_text2 = v.findViewById(R.id.buyitem_text2);
			viewHolder.item_img = v.findViewById(R.id.buyitem_img);
			viewHolder.btn = v.findViewById(R.id.buyitem_down);

			viewHolder.delcheck = v.findViewById(R.id.del_check);
			viewHolder.file_size = v.findViewById(R.id.buyitem_file_size);
			viewHolder.icon_play = v.findViewById(R.id.play_icon);
			viewHolder.r_start = v.findViewById(R.id.r_start);

			// The selected state lets these texts scroll when the layout uses marquee ellipsizing.
			viewHolder.item_text1.setSelected(true);
			viewHolder.item_text2.setSelected(true);

			if(menuId == 2){
				viewHolder.btn.setText(mContext.getResources().getString(R.string.againdown));
			}else if (menuId == 3){
				viewHolder.btn.setText(mContext.getResources().getString(R.string.download));
			}else{
				viewHolder.btn.setText("");
			}

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)v.getTag();
		}

		if(getItem(position) != null){
			final CategoryItem item = getItem(position);

            // Keeps only the first holder seen for each boardIdx; later binds of the same item do
            // not replace it.
            if(viewHolderMap.get(String.valueOf(item.boardIdx))==null){
            	viewHolderMap.put(String.valueOf(item.boardIdx), viewHolder);
            }

            // Button state is reset on every bind because a recycled row keeps the enabled flag,
            // background and tag of the item it showed before. A tag of false means not
            // downloading.
            viewHolder.btn.setEnabled(true);

            viewHolder.btn.setBackgroundResource(R.drawable.bg_down_state_btn);
            viewHolder.title.setText(item.getTitle());
            viewHolder.file_size.setText(item.getTotal_size());
            viewHolder.btn.setTag(false);
			//채널별 or 다운로드 목록에서 사용 
			if(menuId == 2){
				//다운로드 목록 아이템 
				if(mDbControl != null){
					
					// The database is opened only for the two counts and closed before the button
					// is set.
					mDbControl.open();
					
					int downComplete = mDbControl.downloadCompleteCnt(item.boardIdx, Prefs.getString("id"));
					int downStandBy = mDbControl.downlodingStandby(item.boardIdx,Prefs.getString("id"));
					
					mDbControl.close();

					viewHolder.btn.setText(mContext.getResources().getString(R.string.againdown));
					viewHolder.btn.setTag(false);
                    LogUtils.vv("DEBUG18", "downComplete :" + downComplete+", downStandBy : "+downStandBy + ", item.getItem_total_cnt() :" + item.getItem_total_cnt());

                    // Worked cases with 5 files in total: any standby count marks the item as
                    // downloading, with tag true. 0 standby and 5 complete marks it done and
                    // disables the button. 2 complete and 0 standby match no branch, so the
                    // re-download text set above stays.
                    if(downStandBy > 0){
						//다운로드중 
						viewHolder.btn.setText(mContext.getResources().getString(R.string.downloading));
						viewHolder.btn.setTag(true);
					}else if(downStandBy == 0 && item.getItem_total_cnt() == downComplete){
						viewHolder.btn.setText(mContext.getResources().getString(R.string.downcomplete));
						viewHolder.btn.setBackgroundResource(R.drawable.bg_down_complete_btn);
						viewHolder.btn.setEnabled(false);
						viewHolder.btn.setTag(false);
					}else if((downComplete+downStandBy) == 0){
						viewHolder.btn.setText(mContext.getResources().getString(R.string.againdown));
					}
				}
				
				viewHolder.r_start.setVisibility(View.GONE);
				viewHolder.item_text1.setText(item.getCategory_str() + nbsp + item.nick_name);
				viewHolder.item_text2.setText("잔여일 : "+item.getExpire_date());
			}else if(menuId == 3){
				//채널별 콘텐츠 아이템 
				viewHolder.item_text2.setVisibility(View.VISIBLE);
				viewHolder.item_text1.setText(item.getCategory_str() + nbsp + item.nick_name);
				// With no comments the star is hidden; otherwise coment_score must be 1 to 10, and
				// a score of 3 picks r_star03.
				if(item.coment_cnt <= 0 ){
					viewHolder.r_start.setVisibility(View.GONE);
					viewHolder.item_text2.setText("평가없음");
				}else{
					
					viewHolder.r_start.setVisibility(View.VISIBLE);
					LogUtils.vv("DEBUG12","item.coment_score : "+item.coment_score);					
					viewHolder.r_start.setBackgroundResource(R_STAR_IMG_ID[item.coment_score-1]);
					viewHolder.item_text2.setText(item.coment_cnt+"개의 평가");
				}
			}
            // Tags are updated before setChecked so that a checkListener still attached from a
            // recycled row writes to this position's item.
            viewHolder.delcheck.setTag(position);
			viewHolder.list_row.setTag(position);
			viewHolder.delcheck.setVisibility(check ? View.VISIBLE : View.GONE);
			viewHolder.delcheck.setChecked(item.isCheck());
			viewHolder.delcheck.setOnCheckedChangeListener(checkListener);
			 
			viewHolder.list_row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps toggle only in check mode; setChecked also fires checkListener, which
					// stores the same value again.
					if(check){
						int position = (Integer) v.getTag();
						CategoryItem item = list.get(position);
						
						LogUtils.vv("DEBUG32","position : " +position +",isChecked : " +!item.isCheck() + ", idx : "+item.boardIdx);
						item.setCheck(!item.isCheck());
						viewHolder.delcheck.setChecked(item.isCheck());
						list.set(position, item);
						
						
					}
				}
			});
			
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds a Boolean, so its string form parses back to the flag set
					// during binding; the listener must be set before any click.
					boolean isDownloading = Boolean.valueOf(viewHolder.btn.getTag().toString());
					onCategoryDataClickListener.onCategoryDataClickBtn(item, position, isDownloading);
				}
			});
			
			// Clears the recycled row's old picture before the loader fills it asynchronously.
			viewHolder.item_img.setImageBitmap(null);
			imageLoader.displayImage(item.getTitle_img(), viewHolder.item_img);   

		}

		return v;
	}
	
	public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		  @Override
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		   // The checkbox tag holds the row position set in getView.
		   final int position = (Integer) buttonView.getTag();
			CategoryItem item = getItem(position);
			item.setCheck(isChecked);
		  }
	};


	public class ViewHolder{
		public TextView title;
		public ImageView item_img;
		public TextView item_text1;
		public TextView item_text2;
		public Button btn;
		public TextView file_size;
		public ProgressBar progress;
		public CheckBox delcheck;
		public RelativeLayout list_row;
		public ImageView icon_play;
		public ImageView r_start;
	}
	
	public void setCategoryDataClickListener(OnCategoryDataClickBtnListener listener) {
		
        this.onCategoryDataClickListener = listener;		
	}
	
	public void setMenuId(int menuId) {
		this.menuId = menuId;		
	}
	
	public void setCheck(boolean check) {

		this.check = check; 
	}
	
	/**
	 * Returns true when any entry of the shared Common.downitemList has this board_idx, using a
	 * linear scan.
	 */
	public boolean isDownLoading(int board_idx){
		int count = Common.downitemList.size();
		for(int i=0;i<count;i++){
			if(Common.downitemList.get(i).board_idx == board_idx){
				return true;				
			}
		}
		return false;
	}
	
}
