/*
 * Runs the shared album jobs against Audio94035 and adds three checks of its own. One saves a
 * playlist and loads it back through the album's playlist manager service. Another shows a live
 * stream's info dialog from a local HTTP server, plus the toast when no track is pending. The last
 * checks three context menu refusals, each of which must show a toast and start no service.
 */
package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The first album's jobs (AlbumJobs), and the paths that the other tests reach only through it:
 * its playlist manager's save and load, a live stream's info, and the refusals to set a sound.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumAudio94035Test extends AlbumJobs {
    @Override
    String album() {
        return "Audio94035";
    }

    @Test
    public void playlistManagerSavesAndLoadsTheAlbumsPlaylist() throws Exception {
        Audio94035 a = (Audio94035) album;
        // Saves first, so the load below reads back what was just saved.
        a.savePlaylist();
        host.settle();
        assertEquals(PlaylistStatus.SAVED, Audio94035_PlaylistManager.readStatus(album));
        // Kept to prove that the load installs a new Playlist object rather than changing this
        // one.
        Playlist before = a.playlist;
        Intent load = new Intent("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.action.LOAD",
                null, album, Audio94035_PlaylistManager.class);
        load.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio94035_playlist.json");
        // The maximum age is 86,400,000 ms, which is 24 hours.
        load.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        a.startService(load);
        host.settle();
        assertNotSame(before, a.playlist);
        assertEquals("Audio94035 track 2", a.playlist.getItem(1).getTitle());
        // The list adapter must show the loaded entries as well, not only the playlist field.
        assertEquals(2, a.getListView().getAdapter().getCount());
    }

    /** The context menu entry of a group for a row, as the menu hands it back. */
    static android.view.MenuItem entry(int group, int row) {
        // Only getGroupId and getItemId answer; every other method returns null. Code under test
        // must not call a method with a primitive return type, since unboxing the null would
        // throw.
        return (android.view.MenuItem) Proxy.newProxyInstance(
                android.view.MenuItem.class.getClassLoader(),
                new Class<?>[] {android.view.MenuItem.class}, (p, m, args) ->
                        m.getName().equals("getGroupId") ? group
                                : m.getName().equals("getItemId") ? row : null);
    }

    @Test
    public void trackInfoOfLiveStreamShowsServerStatisticsAndFailureShowsToast() throws Exception {
        Audio94035 a = (Audio94035) album;
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the stream URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] page = "<html><body>12,1,30,100,9,128,Live song</body></html>".getBytes();
        // Serves the statistics page at /7.html on the stream's own host and port; the checks
        // below expect figures from its comma list.
        server.createContext("/7.html", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            a.playlist.add(new AudioItem("http://127.0.0.1:" + server.getAddress().getPort()
                    + "/stream", "Live radio", "", TrackType.LIVE));
            // Group 6 on row 2 is the request whose result must be the statistics dialog checked
            // below.
            a.onContextItemSelected(entry(6, 2));
            host.settle();
            // Collects all text in the newest dialog's window and passes it as the failure
            // message, so a mismatch prints what was actually shown.
            String text = ShowActivity.texts(ShadowDialog.getLatestDialog().getWindow()
                    .getDecorView());
            assertTrue(text, text.contains("Live song"));
            assertTrue(text, text.contains("Listeners: 12 (9 unique)"));
            assertTrue(text, text.contains("Bitrate: 128 kbps"));
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
        // With no pending track, showing dialog 3 must end in the unable-to-get-track-info toast
        // instead of an info dialog.
        a.pendingTrack = null;
        a.showDialog(3);
        host.settle();
        assertEquals(a.getString(R.string.unable_to_get_track_info),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneRefusalsShowTheirToasts() throws Exception {
        Audio94035 a = (Audio94035) album;
        // A live item, which group 2 must refuse as a notification sound.
        a.playlist.add(new AudioItem("http://127.0.0.1:1/live", "Live radio", "",
                TrackType.LIVE));
        a.onContextItemSelected(entry(2, 2));
        assertEquals(a.getString(R.string.unable_to_set_live_stream,
                a.getString(R.string.notification_sound)), ShadowToast.getTextOfLatestToast());
        // A phone type of none makes group 1 refuse to set a ringtone, with the wifi message.
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        a.onContextItemSelected(entry(1, 0));
        assertEquals(a.getString(R.string.unable_to_set_ringtone_on_wifi),
                ShadowToast.getTextOfLatestToast());
        // With external storage removed, group 3 must refuse the alarm sound.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        a.onContextItemSelected(entry(3, 0));
        assertEquals(a.getString(R.string.unable_to_set_no_external_storage,
                a.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
        // None of the three refusals may start a service.
        assertEquals(null, shadowOf(a.getApplication()).peekNextStartedService());
    }
}
