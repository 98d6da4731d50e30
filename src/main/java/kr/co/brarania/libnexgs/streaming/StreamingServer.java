/*
 * Local HTTP server that serves a subtitle file and media read through DownManager, with
 * byte-range support. It starts listening in its constructor. serve sends subtitle URIs to a file
 * on disk and every other request to a StreamingResponse built from the content size, a MIME type
 * guessed from the filename, and the requested range. Ranged responses pass through a deque so
 * each new range request stops the one before it.
 */
package kr.co.brarania.libnexgs.streaming;

import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentLinkedDeque;

import kr.co.brarania.libnexgs.manager.DownManager;
import kr.co.brarania.libnexgs.vo.StreamContentInfo;

public final class StreamingServer extends NanoHTTPD {
    private final String tag="NANO_MNAT_SERVER";
    private DownManager downManager;
    public int port;
    private int requestCount=0;
    /**
     * Only 1 changes behavior: sizes, names and reads then all use content info 1.
     */
    private int mode = 0;
    private ConcurrentLinkedDeque<Response> responses = new ConcurrentLinkedDeque<>();

    private StreamingServer(int port){
        super(port);
        try {
            // Listening starts here; if binding fails the exception is printed and port stays 0.
            start();
            this.port = port;
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    public StreamingServer(int port, DownManager downManager){
        this(port);
        this.downManager	= downManager;
    }

    public StreamingServer(int port, DownManager downManager, int mode){
        this(port);
        this.downManager	= downManager;
        this.mode = mode;
    }

    private Response serveSubtitle() {
        FileInputStream fis=null;
        String dataPath=this.downManager.getStreamingDataPath()+"/v";
        Log.d(tag,dataPath);

        File subtitle_for_check = new File(dataPath);
        int q = 0;
        // wait up to about 10 seconds for the subtitle file to appear
        while(!subtitle_for_check.exists()){
            Log.d(tag, Boolean.toString(subtitle_for_check.exists()));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            q++;
            if(q>20)
                break;
        }


        try {
            // A still-missing file makes this open fail, which turns into a 404 with an empty
            // body.
            fis = new FileInputStream(subtitle_for_check);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "");
        }

        Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/vtt",  fis, subtitle_for_check.length());
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Content-Type", "text/vtt");
        return response;
    }

    private Response rangeNotSatisfiable(long length) {
        Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, NanoHTTPD.MIME_PLAINTEXT, "");
        response.addHeader("Content-Range", "bytes */" + length);
        return response;
    }

    @Override
    public Response serve(IHTTPSession ihttpSession) {
        String uri=ihttpSession.getUri();

        // Subtitle URIs skip the request counter and range handling.
        if(uri.contains("subtitle") && !uri.contains("streaming")) {
            return this.serveSubtitle();
        }

        requestCount++;

        long length	= 0;
        String mime_type = null;
        if(this.mode==1){
            length	= this.downManager.getStreamContentInfo(1).getFilesize();
            mime_type = URLConnection.guessContentTypeFromName(this.downManager.getStreamContentInfo(1).getFilename());
        }else{
            length	= this.downManager.getStreamContentInfo().getFilesize();
            mime_type = URLConnection.guessContentTypeFromName(this.downManager.getStreamContentInfo().getFilename());
        }


        long start_from=0;
        long end_at=-1;

        String range	= ihttpSession.getHeaders().get("range");


        Log.d(tag,"range:"+range);
        // Without a Range header the whole file is sent from offset 0 with status 200; this
        // response never enters the deque, so later requests cannot stop it.
        if(range==null) {


            StreamingResponse response = null;
            if(this.mode==0){
                response = new StreamingResponse(Response.Status.OK,  mime_type, length, start_from, this.downManager);
            }else{
                response = new StreamingResponse(Response.Status.OK,  mime_type, length, start_from, this.downManager, this.mode);
            }

            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Length", String .valueOf(length));
            return response;
        }


        // Only the part after '=' is parsed: "bytes=100-199" yields start 100 and end 199, and
        // "bytes=500-" splits to one element so end becomes length-1.
        String rangeValue = range.substring(range.indexOf("=")+1);
        String [] range_value=rangeValue.split("-");

        if(range_value.length>0) {

            try {
                start_from	= Long.parseLong(range_value[0].trim());
                if(range_value.length>1){
                    end_at	= Long.parseLong(range_value[1].trim());
                }else {
                    end_at = length-1;
                }
            } catch (NumberFormatException e) {
                return rangeNotSatisfiable(length);
            }
        }

        if(start_from < 0 || start_from >= length || end_at < start_from) {
            return rangeNotSatisfiable(length);
        }
        // An end past the file is clamped: end 5000 on a 1000-byte file becomes 999.
        if(end_at > length-1) {
            end_at = length-1;
        }

        // Inclusive range, so 100-199 gives 100 bytes.
        long rangeLength = end_at-start_from+1;
        StreamingResponse response = null;
        if(this.mode==0){

            response = new StreamingResponse(Response.Status.PARTIAL_CONTENT,  mime_type, rangeLength, start_from, this.downManager);
        }else{
            response = new StreamingResponse(Response.Status.PARTIAL_CONTENT,  mime_type, rangeLength, start_from, this.downManager, this.mode);
        }

        response.requestId = this.requestCount;
        response.addHeader("Accept-Ranges", "bytes");
        response.addHeader("Content-Length", String.valueOf(rangeLength));
        response.addHeader("Content-Range", "bytes " + start_from + "-" + end_at + "/" + length);

        // signal the previous partial response to stop sending
        Response old_res = this.responses.poll();
        // Removing one and adding one per ranged request keeps only the newest response queued
        // when requests arrive one at a time.
        if(old_res != null)
            ((StreamingResponse) old_res).terminated = true;
        this.responses.add(response);

        return response;
    }
}
