/*
 * Runs requestData with the callback's board index once the user agrees to download over mobile
 * data.
 */
package kr.selmelor.smartcrew3down.fragment;

import android.content.DialogInterface;

class DownloadRetryListener implements DialogInterface.OnClickListener {

	final DownloadCheckCallback callback;

	DownloadRetryListener(DownloadCheckCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 3G 사용시 동의
		callback.fragment.requestData(callback.dataIdx);
	}

}
