/*
 * Uploads the current subtitle file to a transcoding server as one multipart form-data POST, saves
 * the whole response body to caches/v, then posts message 23 so MessageHandler activates the cast
 * subtitle track once the remote player is playing. It uploads the UTF-8 copy when the converted
 * flag is set and the downloaded file otherwise. With no subtitle, or no file on disk, it returns
 * without sending a request.
 */
package app.player.ui;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.brarania.libnexgs.BraraniaActivity;

public class SubtitleTranscodeTask implements Runnable {
    public final BraraniaActivity activity;

    public SubtitleTranscodeTask(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (BraraniaActivity.getSubtitle(activity) == null)
            return;

        Log.d("BRARANIA_ACTIVITY", "Request subtitle transcode");
        // 자막 트랜스코딩 서버로 전송

        File subtitleFormatFile = null;
        if (BraraniaActivity.isSubtitleConverted(activity))
            subtitleFormatFile = new File(activity.getExternalFilesDir("caches").getAbsolutePath() + "/s_0");
        else
            subtitleFormatFile = new File(BraraniaActivity.getSubtitle(activity).getFileName());


        Log.d("BRARANIA_ACTIVITY", subtitleFormatFile.getAbsolutePath());

        if (!subtitleFormatFile.exists()) {
            return;
        }

        URL url = null;
        try {
            url = new URL("http://subtitle-encoder.example:1120/trans/subtitle/");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            final String kLineEnd = "\r\n";
            final String kTwoHyphens = "--";
            // Under multipart rules, each body delimiter is two hyphens plus this boundary, and
            // the closing delimiter adds two more trailing hyphens.
            final String kBoundary = "--54623456701";

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");


            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + kBoundary);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(kTwoHyphens + kBoundary + kLineEnd);
            // A single part named data, with filename file, carries the raw bytes. The blank line
            // that follows separates the part headers from the content.
            dos.writeBytes("Content-Disposition: form-data; name=\"data\"; filename=" + "\"" + "file" + "\"" + kLineEnd);
            dos.writeBytes(kLineEnd);

            FileInputStream fis = new FileInputStream(subtitleFormatFile);
            // available() sizes each chunk, capped at 1 MiB, and a read of 0 or -1 ends the loop.
            // For a 300 KB file the buffer is 300 KB, the first read normally takes everything,
            // and the next zero-length read stops.
            int bytesAvailable = fis.available();

            int maxBufferSize = 1024 * 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = fis.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                bytesAvailable = fis.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);

                bytesRead = fis.read(buffer, 0, bufferSize);
            }
            fis.close();

            // This CRLF ends the file part before the closing delimiter.
            dos.writeBytes(kLineEnd);
            dos.writeBytes(kTwoHyphens + kBoundary + kTwoHyphens + kLineEnd);


            // getResponseCode completes the upload and waits for the reply. For error statuses
            // getInputStream throws IOException, which lands in the catch below without posting
            // message 23.
            int serverResponseCode = conn.getResponseCode();
            String serverResponseMessage = conn.getResponseMessage();

            InputStream serverResponseStream = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int cnt = 0;
            byte[] cbuf = new byte[8 * 1024];

            // The body is buffered in memory in 8 KB reads, so caches/v is opened and replaced
            // only after the full response has arrived.
            while ((cnt = serverResponseStream.read(cbuf)) != -1) {
                baos.write(cbuf, 0, cnt);
            }
            serverResponseStream.close();

            File f = new File(activity.getExternalFilesDir("caches").getAbsolutePath() + "/v");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try (FileOutputStream out = new FileOutputStream(f)) { baos.writeTo(out); }
            } else {
                try (FileOutputStream out = new FileOutputStream(f)) { baos.writeTo(out); }
            }

            // MessageHandler repeats message 23 every second until the cast client reports
            // playing.
            BraraniaActivity.getHandler(activity).sendEmptyMessageDelayed(23, 1000);
        } catch (MalformedURLException e) {
           e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
