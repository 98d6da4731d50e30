package kr.selmelor.smartcrew3down.fragment;

import android.content.DialogInterface;

/**
 * Confirm button of the download-check error dialog; it reloads the list.
 */
class ReloadListClickListener implements DialogInterface.OnClickListener {

	final DownloadCheckCallback callback;

	ReloadListClickListener(DownloadCheckCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// From the first page again, as a pull does.
		callback.fragment.refresh();
	}

}
