package kr.selmelor.smartcrew3down.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.data.DownItem;

/** The download queue's store: queued files, per user, in down_seq order. */
@RunWith(RobolectricTestRunner.class)
public class QueueStoreTest {

    private static DownItem queued(int fileIdx, String userId) {
        String realname = "movie__" + fileIdx + "_0_2.mp4";
        return new DownItem.Builder().setBoard_idx(7).setFile_idx(fileIdx).setRealname(realname).setFileSize(1000)
                .setFileSize2("1KB").setCategory(2).setTitle_img("").setPlay_time("1").setEncode_hash("0123456789ab")
                .setRequestFileName("0123456789ab_1000").setUser_id(userId)
                .setFilePath(Common.getSdcardStorage() + "/" + realname).build();
    }

    private static List<Integer> fileIdxs(List<DownItem> items) {
        List<Integer> idxs = new ArrayList<>();
        for (DownItem item : items) {
            idxs.add(item.file_idx);
        }
        return idxs;
    }

    @Test
    public void storesQueuedDownloadsAndReturnsTheUsersQueueInDownSeqOrder() {
        DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
        db.insertContent(queued(11, "u1"));
        db.insertContent(queued(12, "u2"));
        db.insertContent(queued(13, "u1"));
        db.insertContent(queued(14, "u1"));
        db.updateDownLoadState(14, 2);
        assertEquals(List.of(11, 13), fileIdxs(db.fetchAllContent(1, "u1")));

        // The list's drag order, written back as the list does it.
        db.updateDownLoadSeq(queued(13, "u1"), 1);
        db.updateDownLoadSeq(queued(11, "u1"), 2);
        assertEquals(List.of(13, 11), fileIdxs(db.fetchAllContent(1, "u1")));
        assertEquals(List.of(14), fileIdxs(db.fetchAllContent(2, "u1")));
        db.close();
    }
}
