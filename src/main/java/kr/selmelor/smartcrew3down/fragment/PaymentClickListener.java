/*
 * When the user confirms spending points, sends a payment request with the stored id, pw and the
 * item's board index, and hands the reply to PaymentResultCallback, which keeps this listener to
 * reach the fragment and index.
 */
package kr.selmelor.smartcrew3down.fragment;

import android.content.DialogInterface;

import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.request.DisOnPayMentRequest;

class PaymentClickListener implements DialogInterface.OnClickListener {

	final int dataIdx;
	final CategoryFragment fragment;
	
	PaymentClickListener(CategoryFragment _fragment, int _dataIdx) {
		fragment = _fragment;
		dataIdx = _dataIdx;
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DisOnPayMentRequest request = new DisOnPayMentRequest(Prefs.getString("id"), Prefs.getString("pw"), dataIdx);
		request.request(new PaymentResultCallback(this), fragment);
	}

}
