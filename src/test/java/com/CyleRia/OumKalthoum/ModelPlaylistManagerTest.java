/*
 * Drives Audio94035_PlaylistManager's LOAD, SAVE and EXPAND actions through Robolectric's
 * IntentService controller. It checks three things: the stored status, the broadcasts sent, and
 * the static current playlist that the manager and the tests share. Save and load go through a
 * JSON file in the app's files directory, and the tests edit that file by hand to produce stale
 * and corrupt cases. Expansion fetches an M3U list from a local HttpServer and uses a subclass
 * whose Resources return the test's own arrays in place of the album's. tearDown clears the static
 * playlist and stops any server, because both would otherwise leak into the next test.
 */
package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Audio94035_PlaylistManager's LOAD, SAVE and EXPAND, started with the intents that Audio94035
 * sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelPlaylistManagerTest {
    /**
     * Action and broadcast names are built by appending "action.X" or "broadcast.X" to this
     * prefix; extras use EXTRA in the same way.
     */
    private static final String PREFIX = "com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.";
    private static final String EXTRA = "com.CyleRia.OumKalthoum.PlaylistManager.extra.";
    private static final String FILENAME = "Audio94035_playlist.json";
    private static final String KEY = "Audio94035/playlist_527128_499528_94035";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /** The arrays that the EXPAND test's album gives in place of the album's own. */
    static String[][] albumArrays;

    /** The playlist manager reading albumArrays for the album's array resources. */
    public static class RemoteAlbumPlaylistManager extends Audio94035_PlaylistManager {
        @Override
        public Resources getResources() {
            Resources resources = super.getResources();
            // Wraps the real Resources, sharing its assets, metrics and configuration, so that
            // only the four album arrays are replaced.
            return new Resources(resources.getAssets(), resources.getDisplayMetrics(),
                    resources.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    // Order matches the rows of albumArrays: files, titles, descriptions, then
                    // track types.
                    int[] ids = { R.array.Audio94035_track_files, R.array.Audio94035_track_titles,
                            R.array.Audio94035_track_descriptions, R.array.Audio94035_track_types };
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == id) {
                            return albumArrays[i];
                        }
                    }
                    // Any other array id falls through to the real resources.
                    return super.getStringArray(id);
                }
            };
        }
    }

    @After
    public void tearDown() {
        // The current playlist is static, so one left set here would be seen by the next test as
        // already loaded.
        Audio94035_PlaylistManager.setCurrentPlaylist(null);
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(Class<? extends Audio94035_PlaylistManager> cls, Intent intent) {
        // handleIntent runs the intent on the test thread, so its status, broadcasts and playlist
        // are in place when this returns.
        Robolectric.buildIntentService(cls, intent).create().handleIntent();
    }

    /**
     * maxAge is in milliseconds; the tests use 86400000, which is 24 × 60 × 60 × 1000, one day, or
     * 0.
     */
    private Intent load(long maxAge) {
        Intent intent = new Intent(PREFIX + "action.LOAD", null, app, Audio94035_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILENAME", FILENAME);
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return intent;
    }

    private Intent save() {
        Intent intent = new Intent(PREFIX + "action.SAVE", null, app, Audio94035_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILENAME", FILENAME);
        return intent;
    }

    /** The EXPAND intent of Audio94035.expandPlaylist, after it set the pending playlist. */
    private Intent expand() {
        // The pending playlist carries the key, ALL_TRACKS repeat mode and class name, and the
        // EXPAND test expects all three to survive expansion.
        Audio94035_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).withKey(KEY)
                .withSource(PlaylistSource.AUTOMATIC).setPlayOrder(PlayOrder.SEQUENTIAL)
                .setRepeatMode(RepeatMode.ALL_TRACKS).withClassName("com.CyleRia.OumKalthoum.Audio94035")
                .build());
        Intent intent = new Intent(PREFIX + "action.EXPAND", null, app, Audio94035_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio94035_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio94035_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio94035_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio94035_track_types);
        intent.putExtra(EXTRA + "FILENAME", FILENAME);
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    private Playlist albumPlaylist() {
        return new PlaylistExpander(app).withKey(KEY)
                .fromResources(app, R.array.Audio94035_track_files, R.array.Audio94035_track_titles,
                        R.array.Audio94035_track_descriptions, R.array.Audio94035_track_types)
                .setRepeatMode(RepeatMode.ONE_TRACK).build();
    }

    private void assertNotLoaded(PlaylistStatus status) {
        // A refused load must agree in three places: the stored status, the NOT_LOADED broadcast
        // naming that status, and an unset current playlist.
        assertEquals(status, Audio94035_PlaylistManager.readStatus(app));
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals(status.name(), lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        assertNull(Audio94035_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void aSavedPlaylistLoadsFreshWithItsTracksAndSettings() {
        Playlist playlist = albumPlaylist();
        // Index 1 is saved, so the loaded playlist's current item must be the second track.
        playlist.setCurrentIndex(1);
        Audio94035_PlaylistManager.setCurrentPlaylist(playlist);
        handle(Audio94035_PlaylistManager.class, save());
        assertEquals(PlaylistStatus.SAVED, Audio94035_PlaylistManager.readStatus(app));
        assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());

        // Cleared so that only a successful load can set the current playlist again.
        Audio94035_PlaylistManager.setCurrentPlaylist(null);
        handle(Audio94035_PlaylistManager.class, load(86400000L));
        assertEquals(PlaylistStatus.FRESH, Audio94035_PlaylistManager.readStatus(app));
        assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
        Playlist loaded = Audio94035_PlaylistManager.getCurrentPlaylist();
        assertTrue(loaded.isSameAs(playlist));
        assertEquals("Audio94035", loaded.getFolder());
        assertEquals(2, loaded.size());
        assertEquals(playlist.getItem(1), loaded.getCurrentItem());
        assertEquals("Audio94035 track 2", loaded.getCurrentItem().getTitle());
        assertTrue(loaded.getCurrentItem().isAsset());
        assertEquals(RepeatMode.ONE_TRACK, loaded.getRepeatMode());
    }

    @Test
    public void aStaleMissingOrUnreadableFileIsNotLoaded() throws Exception {
        // No file has been saved yet in this test, so the load is expected to give NOT_FOUND.
        handle(Audio94035_PlaylistManager.class, load(86400000L));
        assertNotLoaded(PlaylistStatus.NOT_FOUND);

        Audio94035_PlaylistManager.setCurrentPlaylist(albumPlaylist());
        handle(Audio94035_PlaylistManager.class, save());
        Audio94035_PlaylistManager.setCurrentPlaylist(null);
        File file = new File(app.getFilesDir(), FILENAME);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // 90000000 ms is 25 hours in the past, older than the one-day limit, so the load is
        // expected to give STALE.
        json.put("timestamp", System.currentTimeMillis() - 90000000L);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        handle(Audio94035_PlaylistManager.class, load(86400000L));
        assertNotLoaded(PlaylistStatus.STALE);

        // A maximum age of zero takes the saved playlist however old it is.
        handle(Audio94035_PlaylistManager.class, load(0L));
        assertEquals(PlaylistStatus.FRESH, Audio94035_PlaylistManager.readStatus(app));
        Audio94035_PlaylistManager.setCurrentPlaylist(null);

        OutputStream out = new FileOutputStream(file);
        // The JSON is cut off after "items": [, so even with no age limit the load is expected to
        // give ERROR_LOADING.
        out.write("{\"timestamp\": 1, \"items\": [".getBytes(StandardCharsets.UTF_8));
        out.close();
        handle(Audio94035_PlaylistManager.class, load(0L));
        assertNotLoaded(PlaylistStatus.ERROR_LOADING);
    }

    /**
     * Only /album.m3u is served; the server field is kept so tearDown can stop it.
     */
    private String startServer(String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/album.m3u", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void expandReplacesARemotePlaylistByItsEntriesAndSavesIt() throws Exception {
        // The relative /one.mp3 must resolve against base and take its EXTINF title. The absolute
        // URL keeps its query string and, having no EXTINF, takes the playlist row's title. The
        // blank line must add nothing.
        String base = startServer("#EXTM3U\n#EXTINF:-1,Remote one\n/one.mp3\n\nhttp://127.0.0.1/two.mp3?a=b\n");
        albumArrays = new String[][] {
                { "track1.wav", base + "/album.m3u" },
                { "Audio94035 track 1", "Remote list" },
                { "Album Audio94035, track 1 of 2", "Album Audio94035, remote playlist" },
                { "ASSET", "PLAYLIST" } };
        // Uses the subclass so that the second row is the server's playlist URL rather than a
        // bundled file.
        handle(RemoteAlbumPlaylistManager.class, expand());

        Playlist expanded = Audio94035_PlaylistManager.getCurrentPlaylist();
        // One asset track plus the two M3U entries replace the playlist row: 1 + 2 = 3.
        assertEquals(3, expanded.size());
        assertEquals("Audio94035", expanded.getFolder());
        assertEquals(KEY, expanded.getId());
        assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());
        assertEquals("track1.wav", expanded.getUrlAt(0));
        assertEquals(base + "/one.mp3", expanded.getUrlAt(1));
        assertEquals("Remote one", expanded.getItem(1).getTitle());
        assertEquals("http://127.0.0.1/two.mp3?a=b", expanded.getUrlAt(2));
        assertEquals("Remote list", expanded.getItem(2).getTitle());
        assertEquals(TrackType.REMOTE, expanded.getItem(2).getSource());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The first broadcast is EXPANDED and the last is SAVED, because SAVE_AFTER_EXPANDING is
        // true in the intent.
        assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", broadcasts.get(0).getAction());
        assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
        assertTrue(new File(app.getFilesDir(), FILENAME).exists());
    }

    @Test
    public void anUnreachablePlaylistUrlFailsTheExpansion() throws Exception {
        // The server is started only to get a port and then stopped at once, so the playlist URL
        // cannot be reached.
        String base = startServer("");
        server.stop(0);
        server = null;
        albumArrays = new String[][] { { base + "/album.m3u" }, { "Remote list" }, { "" }, { "PLAYLIST" } };
        Intent intent = expand();
        Playlist pending = Audio94035_PlaylistManager.getCurrentPlaylist();
        handle(RemoteAlbumPlaylistManager.class, intent);

        assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio94035_PlaylistManager.readStatus(app));
        assertEquals(PREFIX + "broadcast.ERROR", lastBroadcast().getAction());
        assertEquals(KEY, lastBroadcast().getStringExtra(EXTRA + "PLAYLIST_ID"));
        // A failed expansion must leave the very same pending playlist in place and write no file.
        assertSame(pending, Audio94035_PlaylistManager.getCurrentPlaylist());
        assertTrue(!new File(app.getFilesDir(), FILENAME).exists());
    }
}
