/*
 * Robolectric tests of casting. receiver stubs a mocked session whose media client reports a
 * playing 60-second stream. playing opens content through PlayerTest's helpers, waits for playback
 * and the cached subtitle file, and wraps the activity in a new CastSessionListener. The tests
 * drive the listener's session callbacks and verify the calls made on the mocked client. They also
 * fetch the subtitle from DownManager's local HTTP server and load the options provider named in
 * the manifest.
 */
package kr.co.brarania.libnexgs;

import static kr.selmelor.smartcrew3down.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.player.ui.CastSessionListener;
import kr.co.brarania.libnexgs.cast.ExpandedControlsActivity;
import kr.co.brarania.libnexgs.manager.DownManager;

/**
 * J31 cast and J32 cast subtitles. The receiver's side (the session and its media client a device's Cast
 * framework hands the app) is a test double; the app's code runs from CastSessionListener on.
 */
public class CastTest extends PlayerTest {
    /**
     * JUnit creates a new test instance per test, so each test gets fresh mocks.
     */
    private final CastSession session = mock(CastSession.class);
    private final RemoteMediaClient client = mock(RemoteMediaClient.class);

    @Before
    public void receiver() {
        when(session.getRemoteMediaClient()).thenReturn(client);
        // A mock PendingResult is returned so code that uses the result of setActiveMediaTracks
        // does not get null.
        when(client.setActiveMediaTracks(any())).thenReturn(mock(PendingResult.class));
        when(client.hasMediaSession()).thenReturn(true);
        when(client.isPlaying()).thenReturn(true);
        // The 60000 ms duration is the end that the forward-seek check below clamps against.
        when(client.getStreamDuration()).thenReturn(60000L);
    }

    /** The player with its subtitle in place, and the session's listener. */
    private CastSessionListener playing() {
        open(105, 1051);
        waitPlaying();
        // waitFor polls until the subtitle cache file exists.
        waitFor(() -> new File(activity.getExternalFilesDir("caches"), "s_0").exists());
        return new CastSessionListener(activity);
    }

    @Test
    public void aSessionPlaysTheStreamFromThisDeviceWithExpandedControls() {
        CastSessionListener listener = playing();
        listener.onSessionStarted(session, "session");
        // idle(0) runs the main-thread work posted by onSessionStarted before the assertions.
        idle(0);
        assertFalse(BraraniaActivity.isPlaying(activity));
        ArgumentCaptor<MediaInfo> media = ArgumentCaptor.forClass(MediaInfo.class);
        // The media must be loaded with autoplay true; the start position is not checked.
        verify(client).load(media.capture(), eq(true), anyLong());
        // Both URLs point at this device's address and the DownManager server port, so the
        // receiver fetches the stream and subtitle from the phone.
        String server = "http://" + BraraniaActivity.getLocalIpAddress() + ":" + DownManager.getInstance().getPort();
        assertEquals(server + "/streaming/starlight_01.mp4.mp4", media.getValue().getContentId());
        assertEquals("video/mp4", media.getValue().getContentType());
        MediaTrack track = media.getValue().getMediaTracks().get(0);
        // Track id 1 is the id the second test expects to be activated.
        assertEquals(1, track.getId());
        assertEquals(server + "/subtitle", track.getContentId());

        // the first status opens the expanded controls
        ArgumentCaptor<RemoteMediaClient.Callback> callback = ArgumentCaptor.forClass(RemoteMediaClient.Callback.class);
        verify(client).registerCallback(callback.capture());
        // Invoking the captured callback stands in for the receiver's first status update.
        callback.getValue().onStatusUpdated();
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The callback is unregistered after that first status, so later statuses do not reopen
        // the controls.
        verify(client).unregisterCallback(callback.getValue());

        // their rewind and forward buttons, once the session connects to them
        ExpandedControlsActivity controls = Robolectric.buildActivity(ExpandedControlsActivity.class).get();
        View rewind = new View(activity), forward = new View(activity);
        // onSessionConnected ties each button to the session's media client.
        controls.new RewindController(rewind).onSessionConnected(session);
        controls.new ForwardController(forward).onSessionConnected(session);
        when(client.getApproximateStreamPosition()).thenReturn(2000L);
        rewind.performClick();
        // At position 2000, rewind by 10 s would give -8000, so it clamps to 0; forward gives
        // 12000.
        verify(client).seek(0);
        forward.performClick();
        verify(client).seek(12000);
        when(client.getApproximateStreamPosition()).thenReturn(55000L);
        rewind.performClick();
        // At position 55000, rewind gives 45000; forward would give 65000, past the 60000 end.
        verify(client).seek(45000);
        forward.performClick();
        verify(client).seek(57000); // past the end: 3 s before it

        // a resumed session loads it again; an ended one leaves its position for resuming
        listener.onSessionResumed(session, true);
        // times(2) counts the load from onSessionStarted plus this one from onSessionResumed.
        verify(client, times(2)).load(any(MediaInfo.class), eq(true), anyLong());
        listener.onSessionEnding(session);
        listener.onSessionEnded(session, 0);
        // one ending before any media client is attached leaves it
        listener.onSessionEnding(mock(CastSession.class));
        // The position is saved under the file name, and its value is the last approximate
        // position, 55000.
        assertEquals(55000, BraraniaActivity.getPreferences(activity).getLong("starlight_01.mp4", 0));
    }

    @Test
    public void theSubtitleIsTranscodedServedAsWebVttAndActivated() throws Exception {
        playing().onSessionStarted(session, "session");
        File vtt = new File(activity.getExternalFilesDir("caches"), "v");
        waitFor(vtt::exists);
        // Each poll idles the main looper for 100, because activation follows the transcode
        // asynchronously.
        waitFor(() -> {
            idle(100);
            return mockingDetails(client).getInvocations().stream()
                    .anyMatch(i -> i.getMethod().getName().equals("setActiveMediaTracks"));
        });
        verify(client).setActiveMediaTracks(new long[]{1});

        // The server is reached on localhost at the same port that the cast URLs use.
        HttpURLConnection subtitle = (HttpURLConnection) new URL("http://localhost:" + DownManager.getInstance().getPort() + "/subtitle").openConnection();
        assertEquals("text/vtt", subtitle.getContentType());
        String text = new String(subtitle.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(text.startsWith("WEBVTT\n\n"));
        // The cue must use WebVTT's dotted millisecond form for both its start and end times.
        assertTrue(text.contains("00:00:01.000 --> 00:00:03.500\n별빛 극장에 오신 것을 환영합니다"));
    }

    @Test
    public void theOptionsProviderTheManifestNamesGivesTheReceiverAndExpandedControls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The provider class name is read from the manifest meta-data, so the test checks
        // whichever provider is registered there.
        String name = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        CastOptions options = ((OptionsProvider) Class.forName(name).getConstructor().newInstance()).getCastOptions(context);
        assertEquals(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID, options.getReceiverApplicationId());
        assertEquals(ExpandedControlsActivity.class.getName(), options.getCastMediaOptions().getExpandedControllerActivityClassName());
        // The 10000 ms skip step matches the 10 s step seen in the first test's button seeks.
        assertEquals(10000, options.getCastMediaOptions().getNotificationOptions().getSkipStepMs());
    }
}
