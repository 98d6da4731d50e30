/*
 * Sends an id and password to the auto-login endpoint and keeps the result code plus the event and
 * notice counts from the JSON reply in public fields. The URL and parameters are supplied through
 * the AbstractRequest overrides, and the reply is read in parse.
 */
package kr.selmelor.smartcrew3down.request;

import android.util.Log;

import java.util.List;
import java.util.Map;

import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.network.AbstractRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 자동 로그인 처리 Class
 */
public class AutoLoginRequet extends AbstractRequest {

    private static final String logTag = "AutoLoginRequet";
    /**
     * The constructor sets mId and mPw; result stays null until parse finds a result_code key.
     */
    public String mId, mPw, result;
    public int event_count, notice_count;

    public AutoLoginRequet(String id, String pw) {
        this.mId = id; this.mPw = pw;
    }

    @Override
    public List getList() {
        // This endpoint returns no list data, so null is returned.
        return null;
    }

    @Override
    public String getURL() {
        return "http://m.service.example/asp_app/android/login_auto.html";
    }

    @Override
    protected Map makeParams(Map<String, String> params) {
        params.put("id", mId);
        params.put("pw", mPw);

        return params;
    }

    /**
     JSon Object를 Parse 처리함
     */
    @Override
    protected void parse(JSONObject jobj) throws JSONException {

        LogUtils.vv("DEBUG13", "파람 :  " +  jobj.toString());
        // A reply without result_code is ignored, and every result field keeps its default of null
        // or 0.
        if(!jobj.has("result_code"))
            return;
        // If event_cnt or notice_cnt is missing, getInt throws and the catch only logs it. result
        // is already set by then, and a missing notice_cnt still leaves event_count assigned.
        try {
            result = jobj.getString("result_code");
            event_count = jobj.getInt("event_cnt");
            notice_count = jobj.getInt("notice_cnt");
        } catch (JSONException e) {
            Log.d(logTag, "JSONException");
        }
    }
}
