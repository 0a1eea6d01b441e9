package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the first album, each run from the start as ShowActivity runs it: the album is
 * launched, binds the real AudioService, and every service it starts gets its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumAudio94035Test {
    final ShowActivity host = new ShowActivity();
    ActivityController<Activity> controller;
    Audio94035 album;

    @Before
    public void open() throws Exception {
        controller = ShowActivity.launch(host, "Audio94035");
        album = (Audio94035) controller.get();
    }

    void tap(String name) throws Exception {
        ShowActivity.tap(album, name);
        host.settle();
    }

    String shown(int id) {
        return ((TextView) album.findViewById(id)).getText().toString();
    }

    @Test
    public void openingListsTracksShowsBackgroundAndControlsAndPlaysFirstTrack() {
        ListView list = album.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(ShowActivity.texts(list.getAdapter().getView(1, null, list))
                .contains("Audio94035 track 2"));
        assertNotNull(((ImageView) album.findViewById(R.id.background_image)).getDrawable());
        assertTrue(album.findViewById(R.id.seekbar).isEnabled());
        assertEquals(View.VISIBLE, album.findViewById(R.id.pause).getVisibility());
        assertEquals("Audio94035 track 1", shown(R.id.track_title));
    }

    @Test
    public void tappedTrackPlays() throws Exception {
        ShowActivity.clickRow(album, 1);
        host.settle();
        assertTrue(album.audioService.isPlaying());
        assertEquals("Audio94035 track 2", album.audioService.getCurrentItem().getTitle());
        assertEquals("Audio94035 track 2", shown(R.id.track_title));
    }

    @Test
    public void pauseThenPlayResumes() throws Exception {
        tap("pause");
        assertTrue(album.audioService.isPaused());
        assertEquals(View.VISIBLE, album.findViewById(R.id.play).getVisibility());
        tap("play");
        assertTrue(album.audioService.isPlaying());
        assertEquals(View.VISIBLE, album.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void nextAndPreviousChangeTrack() throws Exception {
        tap("next");
        assertEquals("Audio94035 track 2", shown(R.id.track_title));
        tap("prev");
        assertEquals("Audio94035 track 1", album.audioService.getCurrentItem().getTitle());
    }

    @Test
    public void stopFromButtonAndFromMenuStopsPlayer() throws Exception {
        tap("stop");
        assertTrue(album.audioService.isIdle());
        assertEquals(View.VISIBLE, album.findViewById(R.id.play).getVisibility());
        tap("play");
        assertTrue(album.audioService.isPlaying());
        shadowOf(album).clickMenuItem(R.id.stop);
        host.settle();
        assertTrue(album.audioService.isIdle());
    }

    @Test
    public void seekBarSeeksPlayer() throws Exception {
        SeekBar seekBar = (SeekBar) album.findViewById(R.id.seekbar);
        seekBar.setProgress(1500);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        host.settle();
        // The player keeps playing after the seek, so its clock has moved on a little.
        int position = album.audioService.getCurrentPosition();
        assertTrue(String.valueOf(position), position >= 1500 && position < 1600);
        assertEquals("0:01", shown(R.id.time_current));
    }

    @Test
    public void indicatorBoxesToggleShuffleAndCycleRepeat() throws Exception {
        tap("indicator_shuffle_box");
        assertEquals(PlayOrder.SHUFFLE, album.playlist.getPlayOrder());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        tap("indicator_repeat_box");
        assertEquals(RepeatMode.ONE_TRACK, album.audioService.getRepeatMode());
    }

    @Test
    public void shuffleAndRepeatFromMenuAreKeptAcrossRestart() throws Exception {
        tap("shuffle_mode_on");
        tap("repeat_mode_all");
        controller.pause().stop().destroy();
        Audio94035 again = (Audio94035) ShowActivity.launch(host, "Audio94035").get();
        assertEquals(PlayOrder.SHUFFLE, again.playlist.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, again.playlist.getRepeatMode());
    }

    @Test
    public void trackInfoShowsTagsOfAssetTrack() throws Exception {
        tap("audio_context_menu_track_info:1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ShowActivity.texts(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains("Audio94035 track 2"));
        assertTrue(text, text.contains(album.trackInfoArtist));
        assertFalse(album.trackInfoArtist.isEmpty());
    }

    @Test
    public void setAsRingtoneNotificationAndAlarm() throws Exception {
        tap("audio_context_menu_ringtone:0");
        tap("audio_context_menu_notification_sound:0");
        tap("audio_context_menu_alarm_sound:1");
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(album, RingtoneManager.TYPE_RINGTONE));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(album,
                RingtoneManager.TYPE_NOTIFICATION));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(album, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void shareOffersListeningToCurrentTrack() throws Exception {
        tap("share");
        Intent sent = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Audio94035 track 1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void goToCurrentTrackTellsNoTrack() throws Exception {
        tap("goto_current_track");
        assertEquals(album.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistManagerSavesAndLoadsTheAlbumsPlaylist() throws Exception {
        album.savePlaylist();
        host.settle();
        assertEquals(PlaylistStatus.SAVED, Audio94035_PlaylistManager.readStatus(album));
        Playlist before = album.playlist;
        Intent load = new Intent("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.action.LOAD",
                null, album, Audio94035_PlaylistManager.class);
        load.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio94035_playlist.json");
        load.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        album.startService(load);
        host.settle();
        assertNotSame(before, album.playlist);
        assertEquals("Audio94035 track 2", album.playlist.getItem(1).getTitle());
        assertEquals(2, album.getListView().getAdapter().getCount());
    }

    @Test
    public void rotationKeepsPlaybackAndNowPlaying() throws Exception {
        ShowActivity.clickRow(album, 1);
        host.settle();
        controller.recreate();
        host.settle();
        Audio94035 rotated = (Audio94035) controller.get();
        assertNotSame(album, rotated);
        assertEquals("Audio94035 track 2", rotated.audioService.getCurrentItem().getTitle());
        assertEquals("Audio94035 track 2",
                ((TextView) rotated.findViewById(R.id.track_title)).getText().toString());
    }
    /** The context menu entry of a group for a row, as the menu hands it back. */
    static android.view.MenuItem entry(int group, int row) {
        return (android.view.MenuItem) Proxy.newProxyInstance(
                android.view.MenuItem.class.getClassLoader(),
                new Class<?>[] {android.view.MenuItem.class}, (p, m, args) ->
                        m.getName().equals("getGroupId") ? group
                                : m.getName().equals("getItemId") ? row : null);
    }

    @Test
    public void timeAdvancesWhilePlayingAndBlinksWhilePaused() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", shown(R.id.time_current));
        tap("pause");
        View time = album.findViewById(R.id.time_current);
        int before = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(before != time.getVisibility());
        tap("play");
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void trackInfoOfLiveStreamShowsServerStatisticsAndFailureShowsToast() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] page = "<html><body>12,1,30,100,9,128,Live song</body></html>".getBytes();
        server.createContext("/7.html", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            album.playlist.add(new AudioItem("http://127.0.0.1:" + server.getAddress().getPort()
                    + "/stream", "Live radio", "", TrackType.LIVE));
            album.onContextItemSelected(entry(6, 2));
            host.settle();
            String text = ShowActivity.texts(ShadowDialog.getLatestDialog().getWindow()
                    .getDecorView());
            assertTrue(text, text.contains("Live song"));
            assertTrue(text, text.contains("Listeners: 12 (9 unique)"));
            assertTrue(text, text.contains("Bitrate: 128 kbps"));
        } finally {
            server.stop(0);
        }
        album.pendingTrack = null;
        album.showDialog(3);
        host.settle();
        assertEquals(album.getString(R.string.unable_to_get_track_info),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneRefusalsShowTheirToasts() throws Exception {
        album.playlist.add(new AudioItem("http://127.0.0.1:1/live", "Live radio", "",
                TrackType.LIVE));
        album.onContextItemSelected(entry(2, 2));
        assertEquals(album.getString(R.string.unable_to_set_live_stream,
                album.getString(R.string.notification_sound)), ShadowToast.getTextOfLatestToast());
        shadowOf((TelephonyManager) album.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        album.onContextItemSelected(entry(1, 0));
        assertEquals(album.getString(R.string.unable_to_set_ringtone_on_wifi),
                ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        album.onContextItemSelected(entry(3, 0));
        assertEquals(album.getString(R.string.unable_to_set_no_external_storage,
                album.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(album.getApplication()).peekNextStartedService());
    }
}
