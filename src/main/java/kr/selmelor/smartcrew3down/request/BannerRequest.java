/*
 * Asks the banner endpoint for data with a fixed source=android parameter and stores the result
 * code, ecode and event URL read from the JSON reply.
 */
package kr.selmelor.smartcrew3down.request;

import java.util.Map;

import kr.selmelor.smartcrew3down.network.AbstractRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerRequest extends AbstractRequest {

    public String result,event_url;
    public int ecode;

    @Override
    public String getURL() {
        return "http://m.service.example/asp_app/android/banner.html";
    }

    @Override
    protected Map makeParams(Map<String, String> params) {
        params.put("source", "android");
        return params;
    }

    /**
     JSon Object를 Parse 처리함
     */
    @Override
    protected void parse(JSONObject jobj) throws JSONException {
        // Each key is optional. A missing one yields an empty string or 0 instead of a
        // JSONException.
        result = jobj.has("result_code") ? jobj.getString("result_code")  : "";
        ecode = jobj.has("ecode") ? jobj.getInt("ecode")  : 0;
        event_url = jobj.has("url") ? jobj.getString("url")  : "";
    }

}
