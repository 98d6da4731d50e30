/*
 * Reports a ONE store purchase to the server, either as a completed purchase or as a consume call
 * for a purchase not yet consumed. errorCode picks the endpoint in getURL. makeParams copies the
 * PurchaseData fields plus the user id and payload, and parse keeps the result code.
 */
package kr.selmelor.smartcrew3down.request;

import com.onestore.iap.api.PurchaseData;

import java.util.List;
import java.util.Map;

import kr.selmelor.smartcrew3down.network.AbstractRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Store 구매 요청 및 미처리된 구매의 소비 요청
 */

public class OneStoreBuyRequest extends AbstractRequest {

    private String userId;          // 아이디
    public String result_code;      // 결과값
    private PurchaseData purchaseData; // 구매 데이터
    /**
     * Each constant carries a four-digit code string that getType returns. The constant, not the
     * string, decides the URL.
     */
    public enum ErrorCode{
        SUCCESS("0000"),
        NO_CONSUME("1000");

        private final String code;
        private ErrorCode(String code){ this.code = code; }

        public String getType(){ return code; }
    }
    /**
     * This must be set, because getURL calls equals on it.
     */
    private ErrorCode errorCode;

    private String payloadValue;    // payload

    public OneStoreBuyRequest(String id, PurchaseData purchaseData, String payload, ErrorCode errorCode){
        this.userId = id;
        this.purchaseData = purchaseData;
        this.payloadValue = payload;
        this.errorCode = errorCode;
    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {
        // SUCCESS goes to rslt.php and NO_CONSUME to consume.php. The final empty string is
        // reached only if errorCode matches neither.
        if(errorCode.equals(ErrorCode.SUCCESS)){
            return "http://m.service.example/PG/onestore/rslt.php";
        }else if(errorCode.equals(ErrorCode.NO_CONSUME)){
            return "http://m.service.example/PG/onestore/consume.php";
        }
        return "";
    }

    @Override
    protected Map makeParams(Map<String, String> params) {
        // Numeric fields from PurchaseData are sent through String.valueOf, and string fields go
        // in as returned.
        params.put("orderId",purchaseData.getOrderId()); //주문 ID
        params.put("packageName", purchaseData.getPackageName()); //패키지명
        params.put("productId", purchaseData.getProductId()); //상품 아이디
        params.put("purchaseTime", String.valueOf(purchaseData.getPurchaseTime())); //구매 일자
        params.put("purchaseState", String.valueOf(purchaseData.getPurchaseState())); //구매 상태 코드
        params.put("recurringState", String.valueOf(purchaseData.getRecurringState())); //정기과금 상태
        params.put("purchaseId", purchaseData.getPurchaseId()); //구매 ID
        params.put("developerPayload", purchaseData.getDeveloperPayload()); //개발사 payload

        params.put("userId", userId);
        // The payload passed to the constructor goes under pVal, separate from the
        // developerPayload taken from PurchaseData.
        params.put("pVal", payloadValue);

        return params;
    }

    /**
     JSon Object를 Parse 처리함
     */
    @Override
    protected void parse(JSONObject jobj) throws JSONException {
        // result_code stays null if the reply lacks it.
        if (!jobj.has("result_code"))
            return;
        result_code = jobj.getString("result_code");
    }
}
