/*
 * HTTP response that writes its own status line and headers, then streams a byte range pulled
 * chunk by chunk from DownManager instead of from an input stream. StreamingServer creates one per
 * media request with the range start and length and fills the header map; NanoHTTPD then calls
 * send on its own thread. The server may set terminated from another request's thread, which ends
 * the loop between chunks so a newer range request can take over.
 */
package kr.co.brarania.libnexgs.streaming;

import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kr.co.brarania.libnexgs.manager.DownManager;

public final class StreamingResponse extends NanoHTTPD.Response {
    private String contentType;
    private final Map<String, String> extraHeaders = new HashMap<String, String>();
    private IStatus responseStatus;
    private InputStream dataStream;
    private long startOffset;
    private long totalLength;
    private DownManager downManager;
    /**
     * Volatile so a flag set by StreamingServer on another thread is seen by the sending loop.
     */
    volatile boolean terminated = false; // if true, stop send data.
    int requestId = 0;
    /**
     * 1 selects reads by the filename of content info 1; any other value uses the plain read.
     */
    private int readMode = 0;
    private boolean firstRead;

    /**
     * Passes no stream to the superclass; send produces the body itself, with totalLength as the
     * byte count and startOffset as the absolute position of the first byte.
     */
    private StreamingResponse(IStatus status, String contentType, long totalLength, long startOffset) {
        super(status, contentType, null, totalLength);
        this.contentType = contentType;
        this.responseStatus = status;
        this.dataStream = null;
        this.totalLength = totalLength;
        this.startOffset = startOffset;
        this.firstRead = true;
    }

    protected StreamingResponse(IStatus status, String contentType, long totalLength, long startOffset, DownManager downManager){
        this(status, contentType, totalLength, startOffset);
        this.downManager = downManager;
    }

    protected StreamingResponse(IStatus status, String contentType, long totalLength, long startOffset, DownManager downManager, int mode){
        this(status, contentType, totalLength, startOffset);
        this.downManager = downManager;
        this.readMode = mode;
    }

    @Override
    public void addHeader(String name, String value) {
        // Headers go into a plain map, so a repeated name keeps only the last value and output
        // order is not fixed.
        this.extraHeaders.put(name, value);
    }

    @Override
    protected void send(OutputStream outputStream) {
        String mime = null;

        SimpleDateFormat gmtFrmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));

        Log.d("STREAMING_RESPONSE", "checktime nanohttp signal receive");

        try {
            if (this.responseStatus == null) {
                // Error is not an IOException, so it escapes the catch below to the caller.
                throw new Error("sendResponse(): Status cannot be null");
            } else {
                PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8")), false);
                pw.print("HTTP/1.1 " + this.responseStatus.getDescription() + "\r\n");
                mime = this.contentType;
                if (mime != null) {
                    pw.print("Content-Type: " + mime + "\r\n");
                }

                if (this.extraHeaders == null || this.extraHeaders.get("Date") == null) {
                    pw.print("Date: " + gmtFrmt.format(new Date()) + "\r\n");
                }

                if (this.extraHeaders != null) {
                    Iterator headerNames = this.extraHeaders.keySet().iterator();

                    while (headerNames.hasNext()) {
                        String key = (String) headerNames.next();
                        String value = this.extraHeaders.get(key);
                        pw.print(key + ": " + value + "\r\n");
                    }
                }


                // The 0 is written as Content-Length only when the header map has none;
                // StreamingServer always adds its own value.
                sendContentLengthHeaderIfNotAlreadyPresent(pw, this.extraHeaders, 0);
                pw.print("\r\n");
                pw.flush();
                outputStream.flush();

            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        byte[] buff = null;
        long sentTot = 0L;
        int len = 0;
        try {

            while (true) {
                Log.d("STREAMING_RESPONSE", "Roop start Pos : "+String.valueOf(sentTot));
                // The check runs between chunks; a chunk is cut at the end of the range.
                if (sentTot >= this.totalLength) {
                    Log.d("STREAMING_RESPONSE", "End position reached");
                    break;
                }

                if(this.terminated){
                    Log.d("STREAMING_RESPONSE", "Terminate Signal");
                    break;
                }

                if(this.readMode == 1) {
                    Log.d("STREAMING_RESPONSE", "New Read");
                    // Each read asks for data at the absolute offset startOffset+sentTot;
                    // firstRead is true only for the first call made by this response.
                    buff = this.downManager.read(this.startOffset + sentTot, this.downManager.getStreamContentInfo(1).getFilename(), this.firstRead);
                }else{
                    Log.d("STREAMING_RESPONSE", "Old Read");
                    buff = this.downManager.read(this.startOffset + sentTot, this.firstRead);
                }
                this.firstRead = false;
                // data not available yet, wait and retry
                if(buff == null || buff.length==0){

                    // Polling every 5 ms goes on until data arrives, terminated is set or the
                    // thread is interrupted; nothing else bounds the wait.
                    Thread.sleep(5);
                    continue;
                }

                // Trims the last chunk to the range: with totalLength 1000 and 600-byte chunks,
                // the first write sends 600, the second min(600, 400) = 400, and sentTot reaches
                // 1000 so the loop ends.
                len = (int) Math.min(buff.length, this.totalLength - sentTot);

                // A failed write, such as after the client closes the socket, throws and ends the
                // loop through the catch.
                outputStream.write(buff, 0, len);
                outputStream.flush();
                sentTot += len;

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.dataStream != null) {
                try {
                    if (this.dataStream instanceof Closeable) {
                        this.dataStream.close();
                    } else {
                        if (!(this.dataStream instanceof Closeable)) {
                            throw new IllegalArgumentException("Unknown object to close");
                        }

                        this.dataStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

}
