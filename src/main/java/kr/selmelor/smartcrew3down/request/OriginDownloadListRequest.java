/*
 * Fetches the original-file download list for one item and builds a DownItem in GRID_DOWN mode for
 * each JSON entry, including the server domain, port and file name. When an entry flags a
 * subtitle, its subtitle_info object supplies a second set of location fields on the same
 * DownItem. The item index is sent under idx, and the user id comes from Prefs at construction.
 * getList returns the filled list after parse.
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

public class OriginDownloadListRequest extends AbstractRequest {

    public String id;
    public String result_code;
    private Activity activity;
    public ArrayList<DownItem> list;
    DownItem item;

    private static final String logTag = "ORIGIN_DOWN";

    /**
     * downSize starts at 0 and is not changed here. total_cnt mirrors the reply's total and is
     * copied into each item.
     */
    public int total_cnt,downSize,dataIdx;

    public OriginDownloadListRequest(int dataIdx){

        downSize = 0;
        this.dataIdx = dataIdx;
        list = new ArrayList<>();
        // The id is read once here, so every item built by parse carries this id.
        id = Prefs.getString("id");
    }

    @Override
    public List getList() {
        return this.list;
    }

    @Override
    public String getURL() {
        return "http://m.service.example/asp_app/android/origin_down.html";
    }

    @Override
    protected Map makeParams(Map<String, String> params) {
        // The index is sent under idx rather than board_idx.
        params.put("idx", String.valueOf(dataIdx));
        return params;
    }

    @Override
    protected void parse(JSONObject jobj) throws JSONException {
        Log.d(logTag, "parse: 111111");
        Log.d(logTag, "ORIGIN_DOWN parse: " + jobj.toString());
        // A missing or null result_code leaves the list empty and result_code null.
        if(jobj.isNull("result_code")){
            return;
        }else{
            result_code = jobj.getString("result_code");
            total_cnt = jobj.getInt("total");

            // A missing list key throws JSONException after result_code and total_cnt have already
            // been set.
            JSONArray pArry = jobj.getJSONArray("list");
            int size = pArry.length();
            if(pArry != null && size > 0){
                JSONObject order = null;

                for(int i=0; i < size; i++){
                    order = pArry.getJSONObject(i);
                    item = null;
                    try {
                        // The request file name joins the hash and the size with an underscore,
                        // e.g. "ab12" and 2048 give "ab12_2048".
                        String encode_hash = order.getString("encode_hash");
                        long fileSize = order.getLong("size");

                        // The builder is kept in a variable instead of being built at once, so the
                        // subtitle branch below can add fields before build.
                        DownItem.Builder builder = new DownItem.Builder()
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
                                .setMode(DownItem.DOWNLOAD_MDOE.GRID_DOWN)
                                .setDomain(URLDecoder.decode(order.getString("domain"), "euc-kr"))
                                .setPort(URLDecoder.decode(order.getString("port"), "euc-kr"))
                                .setServer_filename(URLDecoder.decode(order.getString("server_filename"), "euc-kr"))
                                .setIs_subtitle(URLDecoder.decode(order.getString("server_filename"), "euc-kr").contains("1"));

                        // is_subtitle is decoded and tested with contains("1"), so any value
                        // holding that digit counts as set, e.g. "1" or "10".
                        if(URLDecoder.decode(order.getString("is_subtitle"), "euc-kr").contains("1")){
                            builder.setIs_subtitle(true);

                            // subtitle_info is required only when the flag is set, and its absence
                            // then throws JSONException out of parse. Its fields are all EUC-KR
                            // decoded strings, including file_idx and file_size.
                            JSONObject subtitle_info = order.getJSONObject("subtitle_info");
                            builder.setSubtitle_filename(URLDecoder.decode(subtitle_info.getString("filename"), "euc-kr"))
                                    .setSubtitle_domain(URLDecoder.decode(subtitle_info.getString("domain"), "euc-kr"))
                                    .setSubtitle_port(URLDecoder.decode(subtitle_info.getString("port"), "euc-kr"))
                                    .setSubtitle_server_filename(URLDecoder.decode(subtitle_info.getString("server_filename"), "euc-kr"))
                                    .setSubtitle_file_idx(URLDecoder.decode(subtitle_info.getString("file_idx"), "euc-kr"))
                                    .setSubtitle_file_size(URLDecoder.decode(subtitle_info.getString("file_size"), "euc-kr"));
                        }else{
                            // Entries without the flag get no subtitle location fields.
                            builder.setIs_subtitle(false);
                        }

                        item = builder.build();

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // A decoding failure leaves item null, and that null is still appended.
                    list.add(item);
                }
            }
        }
    }
}
