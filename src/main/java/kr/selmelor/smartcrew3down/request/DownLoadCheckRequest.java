/*
 * Checks the status of one purchased item for a user by sending id and board_idx, and keeps the
 * reply's result code in result_code.
 */
package kr.selmelor.smartcrew3down.request;

import java.util.List;
import java.util.Map;

import kr.selmelor.smartcrew3down.network.AbstractRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 데이터 상태 확인 코드
 */

public class DownLoadCheckRequest extends AbstractRequest {

    /**
     * Both fields are public. id is the value sent, and result_code stays null until parse finds
     * the key.
     */
    public String id, result_code;  // 아이디, 결과값 변수
    public int dataIdx; // 데이터 idx

    public DownLoadCheckRequest(String id, int dataIdx){
        this.id = id;
        this.dataIdx = dataIdx;
    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {
        return "http://m.service.example/asp_app/android/purchase_check.html";
    }

    @Override
    protected Map makeParams(Map<String, String> params) {
        params.put("id", id);
        params.put("board_idx", String.valueOf(dataIdx));
        return params;
    }

    /**
     JSon Object를 Parse 처리함
     */
    @Override
    protected void parse(JSONObject jobj) throws JSONException {

        // When result_code is missing, the method returns without touching the result_code field.
        if(!jobj.has("result_code"))
            return;

        result_code = jobj.getString("result_code");
    }
}
