/*
 * Tests subtitles and the content server's answer check. A UTF-16 subtitle is saved as downloaded
 * and then rewritten to a UTF-8 file, s_0, which is what the player gets. A UTF-8 subtitle goes to
 * the player as its saved file, with no rewritten copy. A file that the content server answers
 * no_file for shows a toast, and the screen closes two seconds later.
 */
package kr.co.brarania.libnexgs;

import static kr.selmelor.smartcrew3down.Host.waitFor;
import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J24 subtitles (a UTF-16 one rewritten as UTF-8, another given as saved) and J25 the content server's answer check. */
public class PlayerSubtitleTest extends PlayerTest {

    /** The subtitle files the player was given, once it has some (message 22 comes a second after the download). */
    private List<String> subtitles() {
        waitPlaying();
        // The player's own list is held, so the polling below sees subtitles as the player adds
        // them.
        List<String> slaves = playback.get().getPlayer().slaves;
        waitFor(() -> {
            // Each pass moves Robolectric's clock 100 ms, so the delayed subtitle message arrives.
            idle(100);
            return !slaves.isEmpty();
        });
        return slaves;
    }

    @Test
    public void aUtf16SubtitleIsFetchedRewrittenAsUtf8AndAdded() throws Exception {
        open(105, 1051);
        List<String> slaves = subtitles();
        File caches = activity.getExternalFilesDir("caches");
        assertEquals(List.of(new File(caches, "s_0").getPath()), slaves);
        byte[] utf16 = host.server.bytes(1053);
        // The download is kept byte for byte under the subtitle's id and file name.
        assertArrayEquals(utf16, Files.readAllBytes(new File(caches, "1053starlight_01.srt.srt").toPath()));
        String text = new String(utf16, UTF_16LE);
        // Decoding the download as UTF-16LE and s_0 as UTF-8 gives the same text, so only the
        // encoding changed.
        assertEquals(text, new String(Files.readAllBytes(new File(slaves.get(0)).toPath()), UTF_8));
        // A wrong decoding would garble this Korean line.
        assertTrue(text.contains("별빛 극장에 오신 것을 환영합니다"));
    }

    @Test
    public void aUtf8SubtitleIsGivenAsSaved() throws Exception {
        open(105, 1052);
        List<String> slaves = subtitles();
        File saved = new File(activity.getExternalFilesDir("caches"), "1054starlight_02.srt.srt");
        assertEquals(List.of(saved.getPath()), slaves);
        assertArrayEquals(host.server.bytes(1054), Files.readAllBytes(saved.toPath()));
        // A subtitle that is already UTF-8 leaves no s_0 behind.
        assertFalse(new File(activity.getExternalFilesDir("caches"), "s_0").exists());
    }

    @Test
    public void aFileTheContentServerLacksShowsItsMessageAndClosesThePlayer() {
        open(109, 1091); // origin_play names it; its content server answers no_file
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("파일이 존재하지 않습니다.", ShadowToast.getTextOfLatestToast());
        // The toast comes first, while the screen is still open.
        assertFalse(activity.isFinishing());
        // The screen finishes only after the clock moves two seconds, so closing is delayed.
        idle(2000);
        assertTrue(activity.isFinishing());
    }
}
