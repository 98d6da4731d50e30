/*
 * Deletes one item for a user and keeps the server's result code. deleteType chooses between the
 * purchase-delete and zzim-delete endpoints, and both receive the same id and board_idx
 * parameters.
 */
package kr.selmelor.smartcrew3down.request;

import java.util.List;
import java.util.Map;

import kr.selmelor.smartcrew3down.common.Constants;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.network.AbstractRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 보관저장소, 찜 삭제 요청
 */

public class DataDelRequest extends AbstractRequest {

    private String userId, boardIdx;         //아이디, 게시물 인덱스 변수
    public String result_code;                  // 성공 코드
    /**
     * This value is compared with Constants.BUY_TAB, and any other value targets the zzim
     * endpoint.
     */
    private int deleteType;


    public DataDelRequest(String id, String boardIdx, int deleteType){
        this.userId = id;
        this.boardIdx = boardIdx;
        this.deleteType = deleteType;
        LogUtils.vv("DEBUG13", "삭제 인덱스 : " + boardIdx);
    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {
        // Only BUY_TAB selects purchase_delete; every other deleteType falls through to
        // zzim_delete.
        if(deleteType == Constants.BUY_TAB){
            return "http://m.service.example/asp_app/android/purchase_delete.html";
        }else{
            return "http://m.service.example/asp_app/android/zzim_delete.html";
        }
    }

    @Override
    protected Map makeParams(Map<String, String> params) {
        params.put("id", userId);
        params.put("board_idx", boardIdx);
        return params;
    }

    /**
    JSon Object를 Parse 처리함
     */
    @Override
    protected void parse(JSONObject jobj) throws JSONException {

        // When the reply lacks the key, result_code stays null, so callers see null rather than an
        // exception.
        if (!jobj.has("result_code"))       //만약 result_code 가 없다면
            return;
        result_code = jobj.getString("result_code");        // 결과 코드를 받아온다
    }
}
