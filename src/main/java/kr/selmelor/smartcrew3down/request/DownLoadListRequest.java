/*
 * Fetches the file list for one board item and converts each JSON entry into a DownItem. Each
 * DownItem is built with that board index, the user id from Prefs and the reply's total. The
 * constructor prepares the list and the id, makeParams sends only board_idx, and parse fills the
 * list that getList returns.
 */
package kr.selmelor.smartcrew3down.request;

import android.app.Activity;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.network.AbstractRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 다운로드 데이터 요청
 */

public class DownLoadListRequest extends AbstractRequest {

    public String id;
    public String result_code;
    private Activity activity;
    public ArrayList<DownItem> list;
    /**
     * parse reuses this field across loop iterations, so afterwards it holds the last built entry.
     */
    DownItem item;
    /**
     * downSize is set to 0 in the constructor and not changed here; total_cnt comes from the
     * reply's total.
     */
    public int total_cnt,downSize,dataIdx;

    public DownLoadListRequest(int dataIdx){

        downSize = 0;
        this.dataIdx = dataIdx;
        list = new ArrayList<>();
        // The user id is read once at construction, so a later change in Prefs does not reach this
        // request.
        id = Prefs.getString("id");
    }

    @Override
    public List getList() {
        return this.list;
    }

    @Override
    public String getURL() {
        return "http://m.service.example/asp_app/android/file_list.html";
    }

    @Override
    protected Map makeParams(Map<String, String> params) {
        params.put("board_idx", String.valueOf(dataIdx));
        return params;
    }

    /**
     JSon Object를 Parse 처리함
     */
    @Override
    protected void parse(JSONObject jobj) throws JSONException {

        Log.d("log_tag", "DownLoadListRequest_dataIdx  :  " + dataIdx);

        // A missing or null result_code stops parsing with the list empty and result_code null.
        if(jobj.isNull("result_code")){
            return;
        }else{
            result_code = jobj.getString("result_code");
            // Once result_code exists, total is required. Without it getInt throws and no items
            // are built.
            total_cnt = jobj.getInt("total");

            JSONArray pArry = jobj.getJSONArray("list");
            int size = pArry.length();

            if(pArry != null && size > 0){
                JSONObject order = null;

                for(int i=0; i < size; i++){
                    order = pArry.getJSONObject(i);
                    item = null;
                    try {
                        // encode_hash and size are read first because together they form the
                        // request file name, e.g. hash "ab12" with size 2048 gives "ab12_2048".
                        String encode_hash = order.getString("encode_hash");
                        long fileSize = order.getLong("size");

                        // Text fields are URL-decoded as EUC-KR, and numeric ones such as file_idx
                        // and category go through getInt. Any missing key throws JSONException out
                        // of parse and leaves earlier entries in the list.
                        item = new DownItem.Builder()
                                .setBoard_idx(dataIdx)
                                .setFile_idx(order.getInt("file_idx"))
                                .setRealname(URLDecoder.decode(order.getString("realname"), "euc-kr"))
                                .setFileSize(fileSize)
                                .setFileSize2(URLDecoder.decode(order.getString("size2"), "euc-kr"))
                                .setCategory(order.getInt("category"))
                                .setTitle_img(URLDecoder.decode(order.getString("title_img"), "euc-kr"))
                                .setPlay_time(URLDecoder.decode(order.getString("play_time"), "euc-kr"))
                                .setEncode_hash(encode_hash)
                                .setRequestFileName(encode_hash +"_"+ fileSize)
                                .setTotalCnt(total_cnt)
                                .setUser_id(id)
                                .build();

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // When decoding throws, item is null and that null is still added, so each
                    // array entry that gets this far adds exactly one element.
                    list.add(item);
                }
            }
        }
    }
}
