/*
 * Callback reporting a DownItem together with an integer status for a list change.
 */
package kr.selmelor.smartcrew3down.listener;

import kr.selmelor.smartcrew3down.data.DownItem;

public interface onListChangeListener {
    void onListChanged(DownItem item, int status);
}
