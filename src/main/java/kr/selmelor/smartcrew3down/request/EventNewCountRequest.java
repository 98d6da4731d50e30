/*
 * Asks for the number of new events and notices for a user and stores both counts along with the
 * result code.
 */
package kr.selmelor.smartcrew3down.request;

import java.util.List;
import java.util.Map;

import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.network.AbstractRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이벤트 및 공지사항 요청 리스트
 */

public class EventNewCountRequest extends AbstractRequest {

    private String userId;                  // 아이디
    /**
     * Both counts stay 0 when the reply lacks result_code.
     */
    public int notice_count, event_count;   // 이벤트, 공지사항 카운트
    public String result_code;              //결과값 확인


    public EventNewCountRequest(String id){
        this.userId = id;
    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {
        return "http://m.service.example/asp_app/android/notice_new_count.html";
    }

    @Override
    protected Map makeParams(Map<String, String> params) {

        params.put("id", userId);
        return params;
    }

    /**
     JSon Object를 Parse 처리함
     */
    @Override
    protected void parse(JSONObject jobj) throws JSONException {
        LogUtils.vv("DEBUG13", "파람 :  " + jobj.toString());
        // Once result_code is present, event_cnt and notice_cnt are required. A missing one makes
        // getInt throw JSONException to the caller, with result_code already set.
        if (!jobj.has("result_code"))
            return;

        result_code = jobj.getString("result_code");
        event_count = jobj.getInt("event_cnt");
        notice_count = jobj.getInt("notice_cnt");
    }
}
