/*
 * Calls requestData with the paid item's board index once the user agrees to continue over mobile
 * data.
 */
package kr.selmelor.smartcrew3down.fragment;

import android.content.DialogInterface;

class PaymentRetryListener implements DialogInterface.OnClickListener {

	final PaymentResultCallback callback;

	PaymentRetryListener(PaymentResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.listener.fragment.requestData(callback.listener.dataIdx);
	}

}
