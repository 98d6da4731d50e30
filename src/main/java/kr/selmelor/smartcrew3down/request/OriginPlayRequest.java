/*
 * Requests the playback details of one original content file by posting its file and board
 * indices, and turns the JSON reply into a PlayInfo. makeParams supplies file_idx and idx, parse
 * fills a new PlayInfo from the reply, and getData hands that object out, while result_code is
 * kept as a public string. Text fields are URL-decoded as EUC-KR, and numeric fields, which arrive
 * as strings, are parsed into ints and longs.
 */
package kr.selmelor.smartcrew3down.request;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import kr.selmelor.smartcrew3down.network.AbstractRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 원본컨텐츠 보기 주소
 *
 *         filename = ".....:서버로 받은 파일이름"
 *         domain = ".....:도메인"
 *         port = ....:파일 서버 포트
 *         server_filename = ".....요 이름과 같은 파일이 서버에 있음."
 *         file_index = "....."
 *         file_size = ...:파일 사이즈
 *         isSubtitle = 0,1:자막 사용유무 0:사용안함 1:사용
 *         subtitle[filename: ... , domain...포트....등 파라미터명은 위와 동일
 */
public class OriginPlayRequest extends AbstractRequest {

    /**
     * Holds the decoded reply; the subtitle_* fields are filled only when isSubtile is true and
     * otherwise keep their defaults (null or 0).
     */
    public class PlayInfo {
        public String filename;
        public String domain;
        public int port;
        public String server_filename;
        public int file_index;
        public long file_size;
        public boolean isSubtile;

        public String subtitle_filename;
        public String subtitle_domain;
        public int subtitle_port;
        public String subtitle_server_filename;
        public int subtitle_file_index;
        public long subtitle_file_size;
    }

    public String result_code;

    /**
     * Stays null until a parse succeeds, so getData returns null for a reply that had no
     * result_code.
     */
    PlayInfo playInfo;

    int fileIndex;
    int boardIndex;

    /**
     * The file index is sent as file_idx and the board index as idx.
     */
    public OriginPlayRequest(int fileIndex, int boardIndex) {
        this.fileIndex = fileIndex;
        this.boardIndex = boardIndex;
    }

    @Override
    public Object getData() {
        return playInfo;
    }

    @Override
    public String getURL() {
        return "http://m.downhub.example/asp_app/android/origin_play.html";
    }

    @Override
    protected Map makeParams(Map<String, String> params) {
        params.put("file_idx", String.valueOf(fileIndex));
        params.put("idx", String.valueOf(boardIndex));
        return params;
    }

    @Override
    protected void parse(JSONObject responseObject) throws JSONException {
        // A missing or JSON-null result_code skips all parsing, leaving result_code and playInfo
        // as they were.
        if(!responseObject.isNull("result_code")) {
            result_code = responseObject.getString("result_code");

            try {
                PlayInfo info = new PlayInfo();

                info.filename = URLDecoder.decode(responseObject.getString("filename"), "euc-kr");
                info.domain = URLDecoder.decode(responseObject.getString("domain"), "euc-kr");
                info.port = Integer.parseInt(responseObject.getString("port"));
                info.server_filename = URLDecoder.decode(responseObject.getString("server_filename"), "euc-kr");
                info.file_index = Integer.parseInt(responseObject.getString("file_idx"));
                info.file_size = Long.parseLong(responseObject.getString("file_size"));
                // Only a value that parses to 1 enables subtitles; "0" or any other number gives
                // false, and a non-numeric value throws NumberFormatException out of parse.
                info.isSubtile = (Integer.parseInt(responseObject.getString("is_subtitle")) == 1);

                if(info.isSubtile) {
                    // getJSONObject throws JSONException when subtitle is absent, so a reply that
                    // flags subtitles must carry that object.
                    JSONObject subtitleObj = responseObject.getJSONObject("subtitle");
                    info.subtitle_filename = URLDecoder.decode(subtitleObj.getString("filename"), "euc-kr");
                    info.subtitle_domain = subtitleObj.getString("domain");
                    info.subtitle_port = Integer.parseInt(subtitleObj.getString("port"));
                    info.subtitle_server_filename = URLDecoder.decode(subtitleObj.getString("server_filename"), "euc-kr");
                    info.subtitle_file_index = Integer.parseInt(subtitleObj.getString("file_idx"));
                    info.subtitle_file_size = Long.parseLong(subtitleObj.getString("file_size"));
                }
                // Assigned only after every field has been read, so an exception midway leaves the
                // previous playInfo in place instead of a half-filled one.
                playInfo = info;
            } catch (UnsupportedEncodingException e) {
                // If the charset is rejected, the stack trace is printed and playInfo is not
                // replaced.
                e.printStackTrace();
            }
        }
    }
}
