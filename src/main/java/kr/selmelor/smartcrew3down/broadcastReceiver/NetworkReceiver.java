/*
 * Turns connectivity-change broadcasts into EventBus NetworkStateChanged events. It posts true
 * when Wi-Fi is connected or connecting, and false otherwise, even if another network type is up.
 */
package kr.selmelor.smartcrew3down.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.greenrobot.event.EventBus;

import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.listener.NetworkStateChanged;

public class NetworkReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Broadcasts with any other action are ignored.
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
		{
			ConnectivityManager  connectivityManager =
					(ConnectivityManager)context
							.getSystemService(Context.CONNECTIVITY_SERVICE);

			// getNetworkInfo can return null, which is treated the same as a disconnected Wi-Fi.
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifiInfo != null
					&& wifiInfo.isConnectedOrConnecting())
			{
				EventBus.getDefault().post(new NetworkStateChanged(true));
			}
			else
			{
				// The no-connectivity extra is only logged; the posted value does not depend on
				// it.
				boolean noConnect = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

				LogUtils.vv("DEBUG18", "와이파이끊겼어11 : " + noConnect);

				EventBus.getDefault().post(new NetworkStateChanged(false));
			}
		}
	}
}
