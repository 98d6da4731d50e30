/*
 * Callback for a button click on a category item, with its position and downloading state.
 */
package kr.selmelor.smartcrew3down.listener;

import kr.selmelor.smartcrew3down.data.CategoryItem;

public interface OnCategoryDataClickBtnListener {
    void onCategoryDataClickBtn(CategoryItem item, int pos, boolean isDownloading);
}
