/*
 * Tests the three background tasks that read track tags and stream statistics. The tasks read a
 * bundled WAV asset or fetch from a local HttpServer. setUp makes Robolectric's paused AsyncTask
 * run its background work inside execute, so idling the main looper afterwards delivers every
 * result callback before the assertions run. Each test registers one context per path on the
 * shared server before starting a task; any path without a context gets a 404 from HttpServer. The
 * listener classes record each callback in arrival order, so tests can check count, order and
 * content together.
 */
package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InfoTasksTest {
    private HttpServer server;
    private String base;

    /** Records what a LoadListener is told, in order. */
    static final class StatsListener implements LoadListener {
        /**
         * Holds both StreamMetadata objects and "url code" strings in one list, so a test can
         * assert that an error report comes before the empty metadata that follows it.
         */
        final List<Object> calls = new ArrayList<>();

        @Override
        public void onItemReady(StreamMetadata metadata) {
            calls.add(metadata);
        }

        @Override
        public void onError(String url, int errorCode) {
            calls.add(url + " " + errorCode);
        }
    }

    /** Records the TrackInfo that a TrackInfoListener2 is given. */
    static final class TagsListener implements TrackInfoListener2 {
        final List<TrackInfo> calls = new ArrayList<>();

        @Override
        public void onTrackInfo(TrackInfo trackInfo) {
            calls.add(trackInfo);
        }
    }

    @Before
    public void setUp() throws IOException {
        // Runnable::run makes doInBackground run on the calling thread during execute; the result
        // still reaches the listener through the main looper, which is why every test idles it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 makes the system pick a free port, and backlog 0 takes the system default; base
        // is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(String path, int status, byte[] body) {
        server.createContext(path, exchange -> {
            // HttpServer reads a length of -1 as "no body" and 0 as "chunked", so an empty body
            // must send -1; for example, a 0-byte body sends -1 and a 19-byte body sends 19.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Reads the whole asset so the remote test can serve exactly the same bytes as the asset test,
     * and both can expect the same tags.
     */
    private static byte[] albumWav() throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("Audio94035/track1.wav")) {
            return in.readAllBytes();
        }
    }

    private static void assertAlbumTags(TrackInfo info) {
        assertEquals("Audio94035 artist", info.getArtist());
        assertEquals("Album Audio94035", info.getAlbum());
        assertEquals("1960", info.getYear());
    }

    /**
     * Runs the fetch and drains the main looper, so every callback, including a trailing empty
     * result, has arrived by the time the listener is returned.
     */
    private StatsListener fetchStatistics(String streamUrl) {
        StatsListener listener = new StatsListener();
        new MetadataFetchTask(listener).execute(streamUrl);
        shadowOf(Looper.getMainLooper()).idle();
        return listener;
    }

    @Test
    public void assetTrackInfoReadsTheWavFilesInfoTags() throws IOException {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audio94035/track1.wav");
        TagsListener listener = new TagsListener();
        new AssetInfoTask(listener).execute(afd);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.calls.size());
        assertAlbumTags(listener.calls.get(0));
    }

    @Test
    public void remoteTrackInfoReadsTagsFromItsUrl() throws IOException {
        serve("/track1.wav", 200, albumWav());
        TagsListener listener = new TagsListener();
        new StreamInfoTask(listener).execute(base + "/track1.wav");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.calls.size());
        assertAlbumTags(listener.calls.get(0));
    }

    @Test
    public void remoteTrackWithoutTagsOrMissingGivesNull() {
        // The body starts with ID3 rather than RIFF, so no WAV info tags can be found and the task
        // is expected to report null.
        serve("/plain.mp3", 200, "ID3 not a riff file".getBytes());
        TagsListener listener = new TagsListener();
        new StreamInfoTask(listener).execute(base + "/plain.mp3");
        // No context exists for /missing.wav, so the server answers 404; both tasks run before the
        // single idle, and their two nulls arrive in execute order.
        new StreamInfoTask(listener).execute(base + "/missing.wav");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, listener.calls.size());
        assertNull(listener.calls.get(0));
        assertNull(listener.calls.get(1));
    }

    @Test
    public void liveStreamStatisticsComeFromTheServers7Html() {
        final String[] userAgent = new String[1];
        // Fields are read positionally: 12 current, 1 status, 40 peak, 500 max, 9 unique, 128
        // bitrate. Everything after the sixth comma is the title, so its own comma in ", live"
        // must survive.
        byte[] page = ("<html><meta http-equiv=\"Content-Type\" content=\"text/html\"><body>"
                + "12,1,40,500,9,128,Test Singer - Made Up Song, live</body></html>").getBytes();
        server.createContext("/7.html", exchange -> {
            userAgent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });

        // Only /7.html is served, so any statistics at all prove the task queried /7.html on the
        // stream's host rather than the stream path itself.
        StatsListener listener = fetchStatistics(base + "/;stream.mp3");

        assertEquals(1, listener.calls.size());
        StreamMetadata stats = (StreamMetadata) listener.calls.get(0);
        assertEquals(12, stats.getCurrentListeners());
        assertEquals(1, stats.getStreamStatus());
        assertEquals(40, stats.getPeakListeners());
        assertEquals(500, stats.getMaxListeners());
        assertEquals(9, stats.getUniqueListeners());
        assertEquals(128, stats.getBitrate());
        assertEquals("Test Singer - Made Up Song, live", stats.getSongTitle());
        assertEquals("Mozilla/5.0", userAgent[0]);
    }

    @Test
    public void failedStatisticsFetchReportsItsCodeThenOpensEmpty() throws IOException {
        int closedPort;
        // Binding and then closing a socket gives a port that is free right afterwards, so the
        // connection attempt is refused rather than answered.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + closedPort + "/stream";
        StatsListener listener = fetchStatistics(unreachable);
        // A connection failure is expected to report code -1, followed by the shared empty
        // metadata instance as the second callback.
        assertEquals(unreachable + " -1", listener.calls.get(0));
        assertSame(StreamMetadata.empty(), listener.calls.get(1));

        String missing = base + "/stream";
        listener = fetchStatistics(missing);
        // The server is reachable but has no /7.html context yet, so the 404 is expected to report
        // -2.
        assertEquals(missing + " -2", listener.calls.get(0));
        assertSame(StreamMetadata.empty(), listener.calls.get(1));

        // A 200 page without the comma-separated figures is expected to report -3.
        serve("/7.html", 200, "<html><body>stream is down</body></html>".getBytes());
        listener = fetchStatistics(missing);
        assertEquals(missing + " -3", listener.calls.get(0));
        assertSame(StreamMetadata.empty(), listener.calls.get(1));
        // Exactly one error and one empty result are expected; nothing else is sent.
        assertEquals(2, listener.calls.size());
    }
}
