/*
 * Handles the server's reply to a download check for one board index started from
 * CategoryFragment. A 0000 result goes on to requestData, at once on Wi-Fi or with telecomCheck
 * off, otherwise after the user confirms a mobile-data dialog through DownloadRetryListener. Any
 * other result shows the error text for its code, and that dialog's button restarts the list
 * through ReloadListClickListener.
 */
package kr.selmelor.smartcrew3down.fragment;

import android.app.AlertDialog;
import android.view.View;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.network.AbstractRequest;
import kr.selmelor.smartcrew3down.network.IResource;
import kr.selmelor.smartcrew3down.request.DownLoadCheckRequest;

class DownloadCheckCallback implements AbstractRequest.Callback {

	/**
	 * Package-visible so the dialog listeners can reach the fragment and the board index.
	 */
	final int dataIdx;
	final CategoryFragment fragment;

	DownloadCheckCallback(CategoryFragment _fragment, int _dataIdx) {
		fragment = _fragment;
		dataIdx = _dataIdx;

	}

	@Override
	public void onResult(IResource resource) {

		// Hidden first, even when the fragment is gone or the request failed.
		fragment.progressBar.setVisibility(View.GONE);
		AlertDialog dialog = null;

		// Nothing more happens when the fragment is no longer visible or the request itself
		// failed.
		if (fragment.isVisible() && resource.isSuccessed()) {
			String content = "";
			DownLoadCheckRequest response = ((DownLoadCheckRequest) resource);

			LogUtils.vv("DEBUG12", "result : " + response.result_code + ", _dataIdx :" + dataIdx);

			if (response.result_code.equals("0000")) {

				if (fragment.telecomCheck && !Common.isWifiConnected(fragment.getActivity())) {
					// 3G 사용시 동의
					dialog = fragment.getAlertDialog(fragment.getResources().getString(R.string.network_alert),
									fragment.getResources().getString(R.string.telecom_alert_title), true,
									new DownloadRetryListener(this));
				} else {
					// The return skips dialog.show, since no dialog is built on this path.
					fragment.requestData(dataIdx);
					return;
				}

			} else {
				// Codes 0200 to 0205 and 0301 each map to their own error string.
				if (response.result_code.equals("0200")) {
					content = fragment.getResources().getString(R.string.error_0200);
				} else if (response.result_code.equals("0201")) {
					content = fragment.getResources().getString(R.string.error_0201);
				} else if (response.result_code.equals("0202")) {
					content = fragment.getResources().getString(R.string.error_0202);
				} else if (response.result_code.equals("0203")) {
					content = fragment.getResources().getString(R.string.error_0203);
				} else if (response.result_code.equals("0204")) {
					content = fragment.getResources().getString(R.string.error_0204);
				} else if (response.result_code.equals("0205")) {
					content = fragment.getResources().getString(R.string.error_0205);
				}else if (response.result_code.equals("0301")) {
					content = fragment.getResources().getString(R.string.error_ex_0301);
				}
				
				dialog = fragment.getAlertDialog(content, fragment.getResources().getString(R.string.buydata_title),
						false, new ReloadListClickListener(this));
			}

			dialog.show();
		}
	}

}
