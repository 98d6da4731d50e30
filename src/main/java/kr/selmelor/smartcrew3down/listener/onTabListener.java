/*
 * Callback given the position of the tab being changed to.
 */
package kr.selmelor.smartcrew3down.listener;

public interface onTabListener {
    void onChangeTab(int position);
}
