/*
 * Logs in with an id and password and keeps the result code, the event and notice counts and any
 * password returned in the reply.
 */
package kr.selmelor.smartcrew3down.request;

import java.util.List;
import java.util.Map;

import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.network.AbstractRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그인 처리 Class
 */

public class LoginRequest extends AbstractRequest {
    public String mId, mPw, result;             // 아이디, 패스워드, 결과값
    public int event_count, notice_count;       // Event, Notice Count

    public LoginRequest(String id, String pw) {
        this.mId = id; this.mPw = pw;
    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {
        return "http://m.service.example/asp_app/android/login.html";
    }

    @Override
    protected Map makeParams(Map<String, String> params) {
        params.put("id", mId);
        params.put("pw", mPw);
        return params;
    }

    @Override
    protected void parse(JSONObject jobj) throws JSONException {
        // 패스워드를 제외하고 로그에 남긴다
        JSONObject logged = new JSONObject(jobj.toString());
        // The key is removed only from the copy, so jobj itself stays intact and the pw check
        // below still sees it.
        logged.remove("pw");
        LogUtils.vv("DEBUG13", "파람 :  " + logged.toString());
        if(!jobj.has("result_code"))
            return;

        result = jobj.getString("result_code");
        // Each count is optional here and keeps its previous value when absent.
        if(jobj.has("event_cnt")) event_count = jobj.getInt("event_cnt");
        if(jobj.has("notice_cnt")) notice_count = jobj.getInt("notice_cnt");
        // A non-null pw in the reply replaces mPw, so after parse mPw may hold the server's value
        // instead of the one passed in.
        if(!jobj.isNull("pw")) mPw=jobj.getString("pw");
    }
}
