/*
 * Handles the payment reply for one item, reaching the fragment and board index through its
 * PaymentClickListener. A 0000 result goes on to requestData, at once on Wi-Fi or with
 * telecomCheck off, otherwise after a mobile-data confirmation through PaymentRetryListener. Any
 * other result shows the error text for its code, with no follow-up action.
 */
package kr.selmelor.smartcrew3down.fragment;

import android.app.AlertDialog;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.network.AbstractRequest;
import kr.selmelor.smartcrew3down.network.IResource;
import kr.selmelor.smartcrew3down.request.DisOnPayMentRequest;

class PaymentResultCallback implements AbstractRequest.Callback {

	final PaymentClickListener listener;
	
	PaymentResultCallback(PaymentClickListener _listener){
		listener = _listener;
	}
	
	@Override
	public void onResult(IResource resource) {
		AlertDialog dialog = null;

		// Skipped when the fragment is no longer visible or the request failed; no progress bar
		// was shown for the payment path, so none is hidden here.
		if (listener.fragment.isVisible() && resource.isSuccessed()) {
			String content = "";
			DisOnPayMentRequest response = ((DisOnPayMentRequest) resource);

			LogUtils.vv("DEBUG12", "result.result : " + response.result);

			// Success is read from the result field, not from result_code.
			if (response.result.equals("0000")) {
				if (listener.fragment.telecomCheck && !Common
						.isWifiConnected(listener.fragment.getActivity())) 
				{
					// 모바일 네트워크 사용 시 확인
					dialog = listener.fragment.getAlertDialog(listener.fragment
							.getResources().getString(
									R.string.network_alert),
							listener.fragment
							.getResources()
							.getString(R.string.telecom_alert_title), true,
							new PaymentRetryListener(this));
				} else 
				{
					// The return keeps dialog.show from running on this path.
					listener.fragment.requestData(listener.dataIdx);
					return;
				}
				
			} else {
				// Codes 0300, 0301, 0302, 0304 and 0305 have their own strings; the dialog's
				// button has no listener.
				if (response.result.equals("0300")) {
					content = listener.fragment.getResources().getString(
							R.string.error_0300);
				} else if (response.result.equals("0301")) {
					content = listener.fragment.getResources().getString(
							R.string.error_0301);
				} else if (response.result.equals("0302")) {
					content = listener.fragment.getResources().getString(
							R.string.error_0302);
				} else if (response.result.equals("0304")) {
					content = listener.fragment.getResources().getString(
							R.string.error_0304);
				} else if (response.result.equals("0305")) {
					content = listener.fragment.getResources().getString(
							R.string.error_0305);
				}
				dialog = listener.fragment.getAlertDialog(content,
						listener.fragment.getResources().getString(
								R.string.dis_on_title), false, null);
			}

			dialog.show();
		}
	}

}
