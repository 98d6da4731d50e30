package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.vo.StreamContentInfo;
import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.Start;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;
import kr.selmelor.smartcrew3down.fragment.MainTabFragment.TabItem;

/** J3: a dlpact:// link logs in through the intro, and the main screen acts on its request's result. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    @Rule
    public Host host = new Host();

    private static MainTabActivity follow(String link) throws Exception {
        // The credentials are appended with '&', so every link passed in must already carry a
        // query part after '?'.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link + "&userid=alice&userpw=alice123"));
        // The package manager resolves which activity handles this scheme, so the intent reaches
        // the same entry point a real link would reach.
        view.setComponent(view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        return (MainTabActivity) Start.open(view, MainTabActivity.class, 0, false).get();
    }

    private static List<String> queued() {
        DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
        // Each stored item becomes "file_idx mode"; for example, file 1011 queued normally reads
        // "1011 NOMAL_DOWN". The list keeps the order DbControl returns.
        List<String> rows = db.fetchAllContent(1, "alice").stream().map(i -> i.file_idx + " " + i.mode).collect(Collectors.toList());
        // The database is closed after the rows have been copied into the list, so the returned
        // strings do not depend on an open connection.
        db.close();
        return rows;
    }

    @Test
    public void webdownQueuesTheBoardsFiles() throws Exception {
        MainTabActivity main = follow("dlpact://webdown?board_idx=101");
        // The switch to the DOWNLOAD tab is used as the sign that the request has been handled and
        // its files queued.
        Host.waitFor(() -> main.mainTab.getCurrentTab() == TabItem.DOWNLOAD);
        assertEquals(List.of("1011 NOMAL_DOWN", "1012 NOMAL_DOWN"), queued());
    }

    @Test
    public void aLinkWithoutALoginLogsInOnceWithTheSavedOne() {
        host.login("alice", "alice123");
        // This link carries no userid or userpw, so the intro can only log in with the login saved
        // just above.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dlpact://webdown?board_idx=101"))).setup().get();
        // Calls the permission callback directly with request code 300 and empty arrays, so no
        // permission counts as denied and the intro carries on.
        intro.onRequestPermissionsResult(300, new String[0], new int[0]);
        long settled = System.currentTimeMillis() + 2000;
        Host.waitFor(() -> System.currentTimeMillis() >= settled);
        // Every started activity is drained, and only those aimed at MainTabActivity are counted.
        // A second login round would therefore show up as a size of 2.
        List<Intent> mains = new ArrayList<>();
        for (Intent next; (next = shadowOf(intro).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MainTabActivity.class.getName())) mains.add(next);
        assertEquals(1, mains.size());
        // The board index must arrive as an int extra. The default of -1 makes a missing extra
        // fail the check.
        assertEquals(101, mains.get(0).getIntExtra("board_idx", -1));
        assertEquals("alice", Prefs.getString("id"));
    }

    @Test
    public void origindownQueuesTheGridFiles() throws Exception {
        MainTabActivity main = follow("dlpact://origindown?idx=105");
        Host.waitFor(() -> main.mainTab.getCurrentTab() == TabItem.DOWNLOAD);
        assertEquals(List.of("1051 GRID_DOWN", "1052 GRID_DOWN"), queued());
    }

    @Test
    public void originplayOpensThePlayer() throws Exception {
        MainTabActivity main = follow("dlpact://originplay?file_idx=1051&board_idx=105");
        Host.waitFor(() -> {
            // Advances the main looper by 10 ms on each poll, so that work posted by the activity
            // runs while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // peek leaves the intent in place, so getNextStartedActivity below returns the same
            // player intent.
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(BraraniaActivity.class.getName());
        });
        StreamContentInfo info = (StreamContentInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("info");
        assertEquals("starlight_01.mp4", info.getFilename());
    }
}
