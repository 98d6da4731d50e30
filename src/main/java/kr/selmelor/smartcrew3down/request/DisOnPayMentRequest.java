/*
 * Requests payment for one zzim item identified by board index and stores the result code from the
 * reply. The request sends the user id and the password.
 */
package kr.selmelor.smartcrew3down.request;

import java.util.List;
import java.util.Map;

import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.network.AbstractRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 찜한 데이터 결제 요청
 */
public class DisOnPayMentRequest extends AbstractRequest {

    private String userId,pw;            // 아이디, 패스워드
    /**
     * This field is public so callers can tell which item a finished request was for.
     */
    public int mDataIdx;                // 데이터 인덱스
    public String result;               // 결과 코드

    public DisOnPayMentRequest(String id, String pw, int idx){
        this.userId = id;
        this.pw = pw;
        this.mDataIdx = idx;

    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {
        return "http://m.service.example/asp_app/android/zzim_payment.html";
    }

    @Override
    protected Map makeParams(Map<String, String> params) {
        params.put("id", userId);
        params.put("pw", pw);
        // The int index is sent as text, e.g. 42 becomes "42".
        params.put("board_idx", String.valueOf(mDataIdx));
        return params;
    }

    /**
     JSon Object를 Parse 처리함
     */

    @Override
    protected void parse(JSONObject jobj) throws JSONException {
        LogUtils.vv("DEBUG13", "파람 :  " + jobj.toString());
        // A reply without result_code leaves result null.
        if (!jobj.has("result_code"))
            return;

        result = jobj.getString("result_code");
    }
}
