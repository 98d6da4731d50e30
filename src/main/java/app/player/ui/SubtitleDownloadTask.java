/*
 * Downloads the current subtitle through the download manager, stores the result code on the
 * activity and, on success, checks the file's encoding. A UTF-16LE file is rewritten as UTF-8 into
 * caches/s_0 and the converted flag is set; MessageHandler and SubtitleTranscodeTask read that
 * flag to pick the copy. After the check, message 22 is posted with a one-second delay so the
 * subtitle is attached once playback runs.
 */
package app.player.ui;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.icu.CharsetDetector;
import kr.co.brarania.libnexgs.icu.CharsetMatch;

public class SubtitleDownloadTask implements Runnable {
    public final BraraniaActivity activity;

    public SubtitleDownloadTask(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BraraniaActivity.setSubtitleResult(activity, BraraniaActivity.getDownManager(activity).downloadSubtitle(BraraniaActivity.getSubtitle(activity)));

        // A nonzero result skips conversion and the subtitle message, so no subtitle is attached.
        if (BraraniaActivity.getSubtitleResult(activity) != 0) {
            return;
        }

        File subtitleFile = new File(BraraniaActivity.getSubtitle(activity).getFileName());
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(subtitleFile);

            // Only the first 256 bytes are sampled for detection; for conversion the whole file is
            // read again from its path.
            final int bufferCount = 256;
            byte[] buf = new byte[bufferCount];
            fis.read(buf);
            fis.close();

            CharsetDetector d = new CharsetDetector();
            d.setText(buf);

            CharsetMatch m = d.detect();

            // Only UTF-16LE is converted. Any other detected charset leaves the original file in
            // use and the flag unchanged.
            if (m.getName().equals("UTF-16LE")) {
                InputStreamReader br = new InputStreamReader(new FileInputStream(BraraniaActivity.getSubtitle(activity).getFileName()), m.getName());

                File f = new File(activity.getExternalFilesDir("caches").getAbsolutePath() + "/s_0");

                // FileOutputStream truncates an existing file, so a stale copy from an earlier
                // subtitle is overwritten.
                if (!f.exists()) {
                    f.createNewFile();
                }

                OutputStreamWriter bw;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bw = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8);
                } else {
                    bw = new OutputStreamWriter(new FileOutputStream(f), Charset.forName("UTF-8"));
                }
                char[] cbuf = new char[bufferCount];
                int offset;
                // read returns the number of chars filled, so only that many are written, and -1
                // ends the copy.
                while ((offset = br.read(cbuf, 0, bufferCount)) != -1) {
                    bw.write(cbuf, 0, offset);
                }
                bw.close();
                br.close();

                BraraniaActivity.setSubtitleConverted(activity, true);
            }

            BraraniaActivity.getHandler(activity).sendEmptyMessageDelayed(22, 1000);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
