/*
 * Drives AudioCacheService through its intents against a local HTTP server that serves a WAV file,
 * a 404 and an HTML page. Work the service hands to intent services (AudioCacheLoader,
 * AudioCacheSaver, FileDownloader) is run by hand: runNextIntentService takes the next started
 * service intent, checks its class and handles it synchronously, then idles the main looper.
 * Results are read both from the service's own queries and from the broadcasts it sent, which
 * build up over the whole test.
 */
package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The cache service as the albums use it: its cache file saved and loaded, a track downloaded from
 * a local server, a cached track deleted, and failed downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {

    /**
     * This is the body served for /track.wav; the download test compares the saved file with it
     * byte for byte.
     */
    private static final byte[] AUDIO = "RIFF-audio-bytes".getBytes();

    private Application app;
    private HttpServer server;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test reports external storage as mounted before any service is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which becomes part of baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        respond("/track.wav", 200, "audio/wav", AUDIO);
        respond("/missing.wav", 404, "text/plain", "not found".getBytes());
        // This reply has status 200 but an HTML content type, and the service must still treat it
        // as a failed download.
        respond("/page.wav", 200, "text/html; charset=utf-8", "<html></html>".getBytes());
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void respond(String path, int code, String type, byte[] body) {
        // Each path answers with a fixed status, type and body; the length is sent up front, and
        // closing the body stream ends the exchange.
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** Binds the service as Audio94035CacheConnection does and queues the album's cache file. */
    private AudioCacheService bindAndQueue(ServiceController<AudioCacheService> controller) {
        // The binder is cast to ServiceBinder to reach the service instance; queueing the cache
        // file starts AudioCacheLoader, which is run at once.
        AudioCacheService service = (AudioCacheService) ((ServiceBinder) controller.get().onBind(new Intent())).getService();
        service.queueCacheLoad("Audio94035_cache.dat");
        runNextIntentService(AudioCacheLoader.class);
        return service;
    }

    /** Runs the next service that was started, which must be of the given class. */
    private void runNextIntentService(Class<? extends android.app.IntentService> cls) {
        // Fails with NullPointerException if no service was started, and with an assertion error
        // if the wrong one was.
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        Robolectric.buildIntentService(cls, next).create().handleIntent();
        // Idling runs anything the handled intent posted to the main looper before the test checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> statusChanges() {
        List<String> states = new ArrayList<>();
        // Keeps the order in which STATUS_CHANGE broadcasts were sent, taking each one's STATUS
        // extra.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.CyleRia.OumKalthoum.AudioCache.broadcast.STATUS_CHANGE".equals(intent.getAction())) {
                states.add(intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATUS"));
            }
        }
        return states;
    }

    private boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private AudioCacheService download(String url) {
        // Each download uses a fresh service started with DOWNLOAD and the URL; the FileDownloader
        // it starts does the transfer.
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        controller.withIntent(new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD")
                .putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", url)).startCommand(0, 1);
        runNextIntentService(FileDownloader.class);
        return controller.get();
    }

    @Test
    public void savesTheCacheFileAndLoadsItBack() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService first = bindAndQueue(controller);
        String url = baseUrl + "/track.wav";
        // Position 4321, the DOWNLOADED state, the path and the cached flag are set here and must
        // all be read back by a second service.
        first.setEntry(url, 4321, CacheState.DOWNLOADED);
        first.setLocalPath(url, "/sdcard/cache/track.wav");
        first.setCached(url, true);

        controller.withIntent(new Intent("com.CyleRia.OumKalthoum.AudioCache.action.SAVE_CACHE")
                .putExtra("com.CyleRia.OumKalthoum.extra.FILENAME", "Audio94035_cache.dat")).startCommand(0, 1);
        // Saving happens in AudioCacheSaver, which the SAVE_CACHE command starts.
        runNextIntentService(AudioCacheSaver.class);
        assertTrue(broadcastSent("com.CyleRia.OumKalthoum.AudioCache.broadcast.SAVED"));

        // A new service instance starts empty, so what it reports must come from the file just
        // saved.
        AudioCacheService second = bindAndQueue(Robolectric.buildService(AudioCacheService.class).create());
        assertTrue(broadcastSent("com.CyleRia.OumKalthoum.AudioCache.broadcast.LOADED"));
        CacheItem item = second.getItem(url);
        assertEquals(CacheState.DOWNLOADED, item.getState());
        assertEquals("/sdcard/cache/track.wav", item.getLocalPath());
        assertEquals(4321, item.getPosition());
        assertTrue(second.isCached(url));
    }

    @Test
    public void downloadsATrackIntoTheCacheFolder() throws Exception {
        String url = baseUrl + "/track.wav";
        AudioCacheService service = download(url);

        File file = new File(service.getPath(url));
        // The file must sit directly in the cache folder, not in a subfolder.
        assertEquals(new File(service.getCacheDirPath()), file.getParentFile());
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertTrue(service.isCached(url));
        // Exactly three status changes, in this order, with no error in between.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statusChanges());
        assertTrue(broadcastSent("com.CyleRia.OumKalthoum.AudioCache.broadcast.DOWNLOADED"));
    }

    @Test
    public void deletesACachedTrack() throws Exception {
        // AsyncTasks run on the calling thread, so the delete finishes within startCommand and the
        // looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService service = controller.get();
        String url = baseUrl + "/track.wav";
        // createPath gives the path the service would use; the file is written there by hand and
        // marked cached, as if it had been downloaded.
        File file = new File(service.createPath(url));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), AUDIO);
        service.setLocalPath(url, file.getPath());
        service.setCached(url, true);

        controller.withIntent(new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE")
                .putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", url)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertFalse(service.isCached(url));
        // A deleted track goes back to READY rather than losing its entry.
        assertEquals(CacheState.READY, service.getStatus(url));
        assertTrue(broadcastSent("com.CyleRia.OumKalthoum.AudioCache.broadcast.DELETED"));
    }

    @Test
    public void aDownloadAnsweredWithAnErrorEndsInTheErrorState() {
        String url = baseUrl + "/missing.wav";
        AudioCacheService service = download(url);

        // The 404 reply leaves the ERROR state, no cached flag and no file.
        assertEquals(CacheState.ERROR, service.getStatus(url));
        assertFalse(service.isCached(url));
        assertFalse(new File(service.getPath(url)).exists());
        assertTrue(broadcastSent("com.CyleRia.OumKalthoum.AudioCache.broadcast.ERROR"));
    }

    @Test
    public void aDownloadAnsweredWithHtmlEndsInTheErrorState() {
        String url = baseUrl + "/page.wav";
        AudioCacheService service = download(url);

        // Even with status 200, the HTML reply leaves ERROR and no file on disk.
        assertEquals(CacheState.ERROR, service.getStatus(url));
        assertFalse(new File(service.getPath(url)).exists());
    }
}
