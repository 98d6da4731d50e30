/*
 * Tests DbControl on a real SQLite file. Rows inserted with insertContent come back from
 * fetchAllContent filtered by state and user and sorted by down_seq. The two updateDownLoadSeq
 * forms rewrite positions, and updateDownloadSize changes one row. The last test writes an older
 * table by hand at version 1 and checks that opening it through DbControl upgrades it without
 * losing its row. Each test opens the store before use and closes it at the end.
 */
package kr.selmelor.smartcrew3down.db;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.sqlite.SQLiteDatabase;

import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.data.DownItem;

/** The download queue's store: queued files, per user, in down_seq order. */
@RunWith(RobolectricTestRunner.class)
public class QueueStoreTest {

    /**
     * Builds a queued row for one user. The realname embeds the file index, and every other field
     * is fixed, so rows differ only by index and user.
     */
    private static DownItem queued(int fileIdx, String userId) {
        String realname = "movie__" + fileIdx + "_0_2.mp4";
        return new DownItem.Builder().setBoard_idx(7).setFile_idx(fileIdx).setRealname(realname).setFileSize(1000)
                .setFileSize2("1KB").setCategory(2).setTitle_img("").setPlay_time("1").setEncode_hash("0123456789ab")
                .setRequestFileName("0123456789ab_1000").setUser_id(userId)
                .setFilePath(Common.getSdcardStorage() + "/" + realname).build();
    }

    /**
     * Reduces rows to their file_idx values, so an order can be compared as a plain list.
     */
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
        // u1 gets 11, 13 and 14 in turn, and u2 gets 12 on its own; down_seq is counted per user,
        // as the second test's u2 positions 1 and 2 show.
        db.insertContent(queued(11, "u1"));
        db.insertContent(queued(12, "u2"));
        db.insertContent(queued(13, "u1"));
        db.insertContent(queued(14, "u1"));
        // Moving 14 to state 2 takes it out of the state 1 queue, leaving 11 and 13.
        db.updateDownLoadState(14, 2);
        assertEquals(List.of(11, 13), fileIdxs(db.fetchAllContent(1, "u1")));

        // The list's drag order, written back as the list does it.
        db.updateDownLoadSeq(queued(13, "u1"), 1);
        // After 13 takes position 1 and 11 position 2, the fetch order swaps. A freshly built item
        // with the same file index is enough to find each row.
        db.updateDownLoadSeq(queued(11, "u1"), 2);
        assertEquals(List.of(13, 11), fileIdxs(db.fetchAllContent(1, "u1")));
        // The finished row can still be fetched, under state 2 for the same user.
        assertEquals(List.of(14), fileIdxs(db.fetchAllContent(2, "u1")));
        db.close();
    }

    @Test
    public void aMoveAndAProgressWriteTouchOnlyTheirOwnRows() {
        DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
        // Odd indexes go to u1 and even ones to u2, so u1 holds 11, 13 and 15 at positions 1, 2
        // and 3, and u2 holds 12 and 14 at 1 and 2.
        for (int idx : new int[] {11, 12, 13, 14, 15}) db.insertContent(queued(idx, idx % 2 == 0 ? "u2" : "u1"));
        // With u1, file 15, 3 and 1, the result 15, 11, 13 shows 15 moved from last place to first
        // while 11 and 13 kept their relative order.
        db.updateDownLoadSeq("u1", 15, 3, 1);
        db.updateDownloadSize(500, 13);
        assertEquals(List.of(15, 11, 13), fileIdxs(db.fetchAllContent(1, "u1")));
        // u2's positions stay 1 and 2, so the move touched only u1's rows.
        assertEquals(List.of(1, 2), db.fetchAllContent(1, "u2").stream().map(item -> item.down_seq).collect(Collectors.toList()));
        // The 500 lands on row 13, now third, while row 11, now second, still reads 0.
        assertEquals(500, db.fetchAllContent(1, "u1").get(2).download_size);
        assertEquals(0, db.fetchAllContent(1, "u1").get(1).download_size);
        db.close();
    }

    /** A store left by the first version (no file_storage, arrayNum or grid columns) opens with its queue. */
    @Test
    public void aFirstVersionStoreUpgradesKeepingItsRows() {
        // The hand-made table is written to the same file name DbControl opens.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "smartfile");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("DROP TABLE IF EXISTS smartfile_content_down");
        // Only the older columns are created, without file_storage, arrayNum or grid.
        old.execSQL("CREATE TABLE smartfile_content_down (id INTEGER PRIMARY KEY AUTOINCREMENT, board_idx, file_idx, realname, size, size2, category,"
                + " encode_hash, down_regdate, play_time, donwload_size, down_complete, down_seq, title_url, request_fileName, total_cnt, user_id, file_path)");
        old.execSQL("INSERT INTO smartfile_content_down (board_idx, file_idx, realname, size, down_complete, down_seq, user_id) VALUES (7, 11, 'a.mp4', 9, 0, 1, 'u1')");
        // Version 1 is what makes DbControl run its upgrade on open.
        old.setVersion(1);
        old.close();
        DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
        db.insertContent(queued(12, "u1"));
        // The old row still comes first, ahead of the new one, so the upgrade kept both its data
        // and its place in the queue.
        assertEquals(List.of(11, 12), fileIdxs(db.fetchAllContent(1, "u1")));
        db.close();
    }
}
