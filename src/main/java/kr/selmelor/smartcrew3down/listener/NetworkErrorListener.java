/*
 * Callback handed the DownItem that a network error concerns, through networError.
 */
package kr.selmelor.smartcrew3down.listener;

import kr.selmelor.smartcrew3down.data.DownItem;

public interface NetworkErrorListener {
    void networError(DownItem item);
}
