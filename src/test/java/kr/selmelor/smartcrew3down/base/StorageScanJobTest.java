/*
 * Checks the scan that runs while the application starts. Two application subclasses plant an
 * untracked video file and fake decoder results before the real start-up runs. The test then waits
 * for a category 4 row for that file. The row must carry the file index and category found in the
 * file name, the play time in whole minutes, a finished state, and a thumbnail written under the
 * storage folder's .img directory. The second variant repeats the same checks with the SD card
 * setting on and a card present.
 */
package kr.selmelor.smartcrew3down.base;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Constants;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;

/** The start-up scan: a video in the storage folder that no row knows gets a thumbnail under .img and a row with its play time. */
@RunWith(RobolectricTestRunner.class)
public class StorageScanJobTest {

    /** The app starting with a video copied into its storage folder; the decoder reads a frame and 2 min 5 s from it. */
    public static class WithVideo extends SmartFileBaseApplication {
        @Override
        public void onCreate() {
            // Common is set up first, so getSdcardStorage names the folder the scan will read
            // before the file is written there.
            Common.initalize(this);
            File video = new File(Common.getSdcardStorage(), "harbor__3011_0_4.mp4");
            try (FileOutputStream out = new FileOutputStream(video)) {
                // The content is 2048 zero bytes. Only the file's name and existence matter,
                // because the frame and duration come from the shadow retriever.
                out.write(new byte[2048]);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
            // 125000 ms is the 2 min 5 s the row's play time is built from. The frame is
            // registered under the file path, and the duration under the file URI string.
            ShadowMediaMetadataRetriever.addMetadata(Uri.fromFile(video).toString(), MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
            // The parent onCreate runs last, so the start-up scan finds the file and the fake
            // decoder data already in place.
            super.onCreate();
        }
    }

    /** The same with the SD card setting on and a card present. */
    public static class WithVideoOnCard extends WithVideo {
        @Override
        public void onCreate() {
            // Common is initialised before the card directory and the SD card setting are added.
            // WithVideo.onCreate then writes the video under the storage path, which by then is on
            // the card.
            Common.initalize(this);
            ShadowEnvironment.addExternalDir("card");
            Prefs.putBoolean(Constants.SETTING_SDCARD, true);
            super.onCreate();
        }
    }

    private File thumbnail;

    /**
     * Removes the video, its thumbnail and the SD card setting, so a later test starts without
     * them.
     */
    @After
    public void clear() {
        new File(Common.getSdcardStorage(), "harbor__3011_0_4.mp4").delete();
        if (thumbnail != null) thumbnail.delete();
        Prefs.remove(Constants.SETTING_SDCARD);
    }

    private void assertScanned() {
        DbControl db = new DbControl(RuntimeEnvironment.getApplication());
        // The condition needs a play time as well as a row, so the check does not run against a
        // row whose duration is still unset.
        Host.waitFor(() -> {
            List<DownItem> rows = db.open().fetchCategoryContent(4);
            db.close();
            return !rows.isEmpty() && rows.get(0).getPlay_time() != null;
        });
        List<DownItem> rows = db.open().fetchCategoryContent(4);
        db.close();
        // Exactly one row shows that the scan adds a single row for the file.
        assertEquals(1, rows.size());
        DownItem row = rows.get(0);
        assertEquals(3011, row.getFileIdx());
        // 125000 ms is 125 s, which shows as 2 minutes; the remaining 5 s are dropped.
        assertEquals("2분", row.getPlay_time());
        // down_complete 2 is the same finished state that takes a row out of the queue in
        // QueueStoreTest.
        assertEquals(2, row.getDown_complete());
        // The title image is stored as a URI; its path is kept in the field so clear can delete
        // the thumbnail afterwards.
        thumbnail = new File(Uri.parse(row.getTitle_img()).getPath());
        assertEquals(new File(Common.getSdcardStorage(), ".img"), thumbnail.getParentFile());
        // A width of 64 shows the thumbnail was made from the planted 64x36 frame.
        assertEquals(64, BitmapFactory.decodeFile(thumbnail.getPath()).getWidth());
    }

    @Test
    @Config(application = WithVideo.class)
    public void anUntrackedVideoGetsAThumbnailAndARowWithItsPlayTime() {
        assertScanned();
    }

    @Test
    @Config(application = WithVideoOnCard.class)
    public void onTheSdCardTheRowBelongsToTheCard() {
        assertScanned();
    }
}
