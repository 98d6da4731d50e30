/*
 * Tests the player screen that an originplay link for board 105's file 1051 opens. It checks the
 * playback service the screen starts and the streaming URL the player gets. It also checks the
 * cache file the engine fills from the content server and the shown length and progress. The
 * remaining checks cover the streaming server's whole-file and range answers, the statistics texts
 * and the buffering view.
 */
package kr.co.brarania.libnexgs;

import static kr.selmelor.smartcrew3down.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import kr.co.brarania.libnexgs.manager.DownManager;

/** J21 stream play, J26 statistics overlay, J27 buffering indicator: the player screen an originplay link opens. */
public class PlayerScreenTest extends PlayerTest {

    @Test
    public void playsTheStreamTheEngineFetchesThroughTheStreamingServer() throws Exception {
        open(105, 1051);
        Intent service;
        // Each call takes the next started service off the list, so other services started first
        // are skipped until the playback service is found.
        do service = shadowOf(activity).getNextStartedService();
        while (!service.getComponent().getClassName().equals(BraraniaPlaybackService.class.getName()));
        assertTrue(activity.findViewById(R.id.brarania_overlay_play_pause_button).isShown());

        // The service plays the streaming URL, which the engine fetches from the content server into the cache.
        createService();
        String url = DownManager.getInstance().getStreamingUrl();
        assertEquals(url, playback.get().getPlayer().getMedia().uri.toString());
        byte[] file = host.server.bytes(1051);
        File cache = new File(activity.getExternalFilesDir("caches"), "starlight_01.mp4");
        // The cache is compared byte for byte only once it has reached the server file's full
        // size, because the engine writes it over time.
        waitFor(() -> cache.length() == file.length);
        assertArrayEquals(file, Files.readAllBytes(cache.toPath()));
        // 1572864 bytes at the stand-in's 250000 bytes/s
        waitPlaying();
        // 1572864 bytes at 250000 bytes/s is 6.291 s, so the seek bar's maximum is 6291 ms and the
        // length text, which drops partial seconds, reads 0:06.
        assertEquals("0:06", text(R.id.brarania_overlay_length));
        SeekBar bar = activity.findViewById(R.id.brarania_overlay_seekbar);
        assertEquals(6291, bar.getMax());
        // Progress reaches at least 1000 ms as the clock passes 0:01, so the bar and the time text
        // move together.
        waitFor(() -> text(R.id.brarania_overlay_time).equals("0:01") && bar.getProgress() >= 1000);

        // StreamingServer: the whole file, a range of it, and a range past its end
        HttpURLConnection whole = (HttpURLConnection) new URL(url).openConnection();
        assertArrayEquals(file, whole.getInputStream().readAllBytes());
        assertEquals(200, whole.getResponseCode());
        HttpURLConnection part = (HttpURLConnection) new URL(url).openConnection();
        // HTTP ranges include their end byte, so 1000-1999 is 1000 bytes, the same as
        // copyOfRange's 1000 to 2000 with its end excluded.
        part.setRequestProperty("Range", "bytes=1000-1999");
        assertArrayEquals(Arrays.copyOfRange(file, 1000, 2000), part.getInputStream().readAllBytes());
        assertEquals(206, part.getResponseCode());
        // The total after the slash is the file's full length.
        assertEquals("bytes 1000-1999/1572864", part.getHeaderField("Content-Range"));
        HttpURLConnection past = (HttpURLConnection) new URL(url).openConnection();
        // The last byte is at 1572863, so a range starting at 1572864 lies wholly past the end and
        // is refused.
        past.setRequestProperty("Range", "bytes=1572864-");
        assertEquals(416, past.getResponseCode());
    }

    @Test
    public void statisticsShowTheEnginesServersAndPeers() {
        open(105, 1051);
        waitPlaying();
        // StatusTimerTask posts every second while playing
        waitFor(() -> text(R.id.brarania_info_server_count).startsWith("Server count:"));
        // Codec and resolution show only their labels, with no value after them.
        assertEquals("Codec:", text(R.id.brarania_info_codec));
        assertEquals("Resolution:", text(R.id.brarania_info_resolution));
        assertTrue(text(R.id.brarania_info_server_speed).matches("Server speed:\\d+"));
        // No peers take part, so both the peer count and the peer speed stay at zero.
        assertEquals("Peer count:0", text(R.id.brarania_info_peer_count));
        assertEquals("Peer speed:0", text(R.id.brarania_info_peer_speed));
    }

    @Test
    public void bufferingShowsItsPercentAndTheLoadingViewUntilPlaying() {
        open(105, 1051);
        View loading = activity.findViewById(R.id.brarania_loading);
        // The loading view is up straight after opening, before any playing.
        assertTrue(loading.isShown());
        waitPlaying();
        waitFor(() -> !loading.isShown());
        // Once the first buffering ends the view is hidden and its text is left at 100%.
        assertEquals("100%", text(R.id.brarania_buffering_text));
    }
}
