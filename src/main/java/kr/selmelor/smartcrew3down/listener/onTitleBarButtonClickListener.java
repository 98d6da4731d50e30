/*
 * Callback for title-bar button clicks; StorageTabFragment implements it and checks the clicked
 * view's id.
 */
package kr.selmelor.smartcrew3down.listener;

import android.view.View;

public interface onTitleBarButtonClickListener {
    void onTitleBarButtonClick(View v);
}
