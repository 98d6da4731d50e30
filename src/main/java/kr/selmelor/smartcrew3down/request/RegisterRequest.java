/*
 * Posts the device id, push token, OS name, SDK level, app version and stored user id to the
 * server; the reply is not read, because parse is empty and getList returns null.
 */
package kr.selmelor.smartcrew3down.request;

import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.Map;

import kr.selmelor.smartcrew3down.base.SmartFileBaseApplication;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.network.AbstractRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends AbstractRequest {

    private String deviceId;

    private String pushTokenId;

    private String extra;

    public RegisterRequest(Context context, String deviceId, String pushTokenId) {
        this.deviceId = deviceId;
        this.pushTokenId = pushTokenId;
    }

    @Override
    public String getURL() {
        return "http://m.downhub.example/asp_app/android/push_info_send.html";
    }

    @Override
    protected Map makeParams(Map<String, String> params) {
        params.put("deviceID", deviceId);
        params.put("pushTokenID", pushTokenId);
        params.put("osType", "Android");
        // SDK_INT is sent as a decimal string, so level 23 becomes "23".
        params.put("devType", Build.VERSION.SDK_INT + "");
        params.put("appVersion", SmartFileBaseApplication.APP_VERSION + "");
        // Falls back to an empty string when no id is stored, so the parameter is always sent.
        params.put("nUserNo", Prefs.getString("id", ""));
        return params;
    }

    @Override
    protected void parse(JSONObject responseObject) throws JSONException {

    }

    @Override
    public List getList() {
        return null;
    }
}
