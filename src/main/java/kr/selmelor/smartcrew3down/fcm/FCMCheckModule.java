/*
 * FCMCheck reads the push token and sends it with the device's unique id in a RegisterRequest,
 * passing null to request.
 */
package kr.selmelor.smartcrew3down.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.request.RegisterRequest;

/**
 * Registers this install's push token with the server (push_info_send.html).
 */
public class FCMCheckModule {

    private final Context context;

    public FCMCheckModule(Context context) {
        this.context = context;
    }

    public void FCMCheck() {
        String token = FirebaseMessaging.getToken(context);
        // Each call sends a new request; nothing records an earlier one.
        new RegisterRequest(context, Common.getDeviceUniqueId(context), token).request(null);
    }
}
