/*
 * Fetches one page of the user's purchased or zzim list and turns each JSON entry into a
 * CategoryItem in an internal list that getList returns. listType picks the endpoint in getURL and
 * the CategoryItem constructor used in parse. When listType equals DIS_ON_SOMETHING_TAB, the
 * constructor also loads the stored password and makeParams sends it. parse records the total
 * count before filling items, so callers read total_cnt and getList after the reply is parsed.
 */
package kr.selmelor.smartcrew3down.request;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.selmelor.smartcrew3down.common.Constants;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.data.CategoryItem;
import kr.selmelor.smartcrew3down.network.AbstractRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 보관저장소, 찜 요청
 */

public class DataListRequest extends AbstractRequest  {

    /**
     * The constructor creates this list empty and parse only appends to it, so a second parse adds
     * to the earlier entries.
     */
    private ArrayList<CategoryItem> items;          // 데이터 목록

    /**
     * pw is read from Prefs only for DIS_ON_SOMETHING_TAB; otherwise it stays null and is not
     * sent.
     */
    private String userId, pw;                                  //아이디, 패스워드 변수
    private int listCount, page, listType;           //리스트 개수, 페이지, 리스트 종류
    public int category;
    public int total_cnt;                                       // 데이터 총 개수

    public DataListRequest(String id, int listCount, int category, int listType, int page){
        this.userId = id;
        this.listCount = listCount; this.category = category; this.listType = listType; this.page = page;

        if(listType == Constants.DIS_ON_SOMETHING_TAB){
            pw = Prefs.getString("pw");              // preference에 저장된 패스워드
        }
        items = new ArrayList<CategoryItem>();
    }

    @Override
    public List getList() {
        return items;
    }

    @Override
    public String getURL() {
        // Only BUY_TAB maps to purchase_list; every other listType uses zzim_list.
        if(listType == Constants.BUY_TAB){          //보관저장소 일 경우
            return "http://m.service.example/asp_app/android/purchase_list.html";
        }else{
            return "http://m.service.example/asp_app/android/zzim_list.html";   // 찜하기 일 경우
        }
    }

    @Override
    protected Map makeParams(Map<String, String> params) {

        params.put("id", userId);
        // The page size goes under the key lilt_cnt, spelled as it stands.
        params.put("lilt_cnt", String.valueOf(listCount));
        params.put("category", String.valueOf(category));
        params.put("page", String.valueOf(page));

        if(listType == Constants.DIS_ON_SOMETHING_TAB) params.put("pw", pw);

        return params;
    }


    /**
     JSon Object를 Parse 처리함
     */
    @Override
    protected void parse(JSONObject jobj) throws JSONException {

        // all_total is read as a string and then converted, e.g. "25" gives total_cnt 25. It must
        // be present and numeric, or parse throws before the result_code check.
        total_cnt = Integer.valueOf(jobj.getString("all_total"));           //전체 데이터 개수
        // isNull is true both for a missing key and for a JSON null, so either case ends parsing
        // with items unchanged.
        if(jobj.isNull("result_code"))       //만약 result_code 가 없다면
            return;

        JSONArray pArry = jobj.getJSONArray("list");    // 목록 배열을 받아온다
        int size = pArry.length();                     //Array 길이

        // An empty list array leaves items unchanged. A missing list key would instead make
        // getJSONArray throw.
        if(pArry == null || size < 1){
            return;
        }

        JSONObject order = null;
        for(int i=0; i < size; i++){
            order = pArry.getJSONObject(i);
            Log.d("log_tag", "jobj______List : " + order);
            CategoryItem item = null;

                // BUY_TAB entries carry expire_date, while the others carry point and comment
                // count and score, so each branch calls a different CategoryItem constructor.
                if(listType == Constants.BUY_TAB){          //보관저장소일 경우
                    try {
                        // Text fields are URL-decoded as EUC-KR, total_size is taken as it is, and
                        // board_idx and file_cnt are read as ints.
                        item = new CategoryItem(order.getInt("board_idx"),
                                URLDecoder.decode(order.getString("title"), "euc-kr"),
                                order.getString("total_size"),
                                URLDecoder.decode(order.getString("title_img"), "euc-kr"),
                                URLDecoder.decode(order.getString("nickname"), "euc-kr"),
                                URLDecoder.decode(order.getString("category"), "euc-kr"),
                                order.getInt("file_cnt"),
                                URLDecoder.decode(order.getString("expire_date"), "euc-kr"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else{         // 찜하기일 경우
                    try {
                       item = new CategoryItem(order.getInt("board_idx"),
                                URLDecoder.decode(order.getString("title"), "euc-kr"),
                                order.getString("total_size"),
                                order.getString("point"),
                                URLDecoder.decode(order.getString("title_img"), "euc-kr"),
                                order.getInt("file_cnt"),
                                order.getInt("comment_count"),
                                order.getInt("comment_score"),
                                URLDecoder.decode(order.getString("nickname"), "euc-kr"),
                                URLDecoder.decode(order.getString("category"), "euc-kr")
                        );
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                // If decoding throws UnsupportedEncodingException, item is still null here and a
                // null entry is appended.
                items.add(item);
            }
        }

}
