/*
 * Holds the child views of one storage list row so a RecyclerView adapter can fill them in without
 * searching the row again; the constructor looks each one up once by resource id in the row view
 * passed to it.
 */
package kr.selmelor.smartcrew3down.Holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.selmelor.smartcrew3down.R;

public class ViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout list_row;
    public TextView title;
    public CheckBox delcheck;
    public ImageView item_img;
    public TextView play_time;
    public TextView file_size;
    public ProgressBar progress;
    public ImageView icon_play;

    /**
     * Any id that is absent from the row layout leaves its field null.
     */
    public ViewHolder(View v) {
        super(v);
        list_row = v.findViewById(R.id.storage_list_row_id);
        title = v.findViewById(R.id.storage_item_title);
        delcheck = v.findViewById(R.id.del_check);
        item_img = v.findViewById(R.id.storage_item_img);
        play_time =  v.findViewById(R.id.storage_item_play_time);
        file_size = v.findViewById(R.id.storage_item_file_size);
        icon_play = v.findViewById(R.id.play_icon);
    }
}
