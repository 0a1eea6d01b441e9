/*
 * Tests AudioService with no activity: setUp builds and binds it with Robolectric, takes the
 * instance from its binder and builds a two-track asset playlist for Audio94035. tapRow repeats
 * the steps an activity takes for a tapped row, and send delivers an action through onStartCommand
 * and then runs the main looper, so the player's callbacks and broadcasts have happened before the
 * asserts. The media info provider answers every source with a length of LENGTH ms and no
 * preparation delay, so idling the looper for LENGTH ms plays a track to its end. lastBroadcast
 * finds the newest broadcast with a given action in the application's record.
 */
package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * Drives AudioService as an album does: binds it with the START intent, hands it the playlist and
 * sends it the play, pause, stop, next and previous actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePlaybackTest {
    /**
     * Track length in milliseconds; idling the looper for this long ends one track.
     */
    private static final int LENGTH = 3000;

    private Application app;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // MediaInfo takes a duration and a preparation delay; a delay of 0 lets preparing finish
        // as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(LENGTH, 0));
        app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, app,
                AudioService.class);
        // Player type 0 is sent with the bind intent.
        bind.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
        ServiceController<AudioService> controller =
                Robolectric.buildService(AudioService.class, bind).create().bind();
        // onBind is called again with the same intent to get the binder, and through it the
        // service instance.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(bind)).getService();
        playlist = new Playlist("Audio94035", "Album");
        playlist.setFolder("Audio94035");
        playlist.add(new AudioItem("track1.wav", "Track one", "", TrackType.ASSET));
        playlist.add(new AudioItem("track2.wav", "Track two", "", TrackType.ASSET));
    }

    /** What the activity's playTrack does for a tapped row. */
    private void tapRow(int index) {
        // The order matters: the current index is set before the service gets the playlist, then
        // reset() and disabling autoplay come before the PLAY intent names the index.
        playlist.setCurrentIndex(index);
        service.setPlaylist(playlist);
        service.reset();
        service.setAutoPlay(false);
        Intent intent = new Intent(service.getPlayAction(), null, app, AudioService.class);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
        send(intent);
    }

    private void send(Intent intent) {
        // startId is always 1; idle() runs only the looper tasks that are already due, not delayed
        // ones.
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) {
        send(new Intent(action, null, app, AudioService.class));
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from the newest broadcast back and returns null if none has the action.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void tappedRowPlaysThatTrackAndThePositionMoves() {
        tapRow(1);

        assertTrue(service.isPlaying());
        assertEquals("Track two", service.getNowPlayingText());
        Intent state = lastBroadcast("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
        assertEquals("Playing", state.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE"));
        assertTrue(state.hasCategory(Intent.CATEGORY_DEFAULT));
        assertEquals("Track two", lastBroadcast("com.CyleRia.OumKalthoum.broadcast"
                + ".NOW_PLAYING_TEXT_CHANGED").getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT"));
        assertEquals(LENGTH, service.getDuration());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The shadow player's clock follows looper time, so 1000 ms of idling gives a position of
        // exactly 1000.
        assertEquals(1000, service.getCurrentPosition());
    }

    @Test
    public void pauseKeepsThePositionAndPlayResumesIt() {
        tapRow(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        send(service.getPauseAction());
        assertTrue(service.isPaused());

        Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class);
        play.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", playlist.getCurrentIndex());
        send(play);
        assertTrue(service.isPlaying());
        // Resuming continues from 1000, not from 0.
        assertEquals(1000, service.getCurrentPosition());
    }

    @Test
    public void playOnAnotherAlbumStartsItsTrackOfTheSameFileName() {
        tapRow(0);
        send(service.getPauseAction());
        playlist = new Playlist("Audio94036", "Other album");
        playlist.setFolder("Audio94036");
        playlist.add(new AudioItem("track1.wav", "Other one", "", TrackType.ASSET));
        // The new album also has a track1.wav; the service must play that album's item, not resume
        // the paused one with the same file name.
        tapRow(0);
        assertTrue(service.isPlaying());
        assertEquals("Other one", service.getCurrentItem().getTitle());
    }

    @Test
    public void nextAndPreviousMoveThroughThePlaylist() {
        tapRow(0);
        send(service.getNextAction());
        assertEquals("Track two", service.getNowPlayingText());
        assertTrue(service.isPlaying());
        send(service.getPreviousAction());
        assertEquals("Track one", service.getCurrentItem().getTitle());
    }

    @Test
    public void stopLeavesTheServiceIdle() {
        tapRow(0);
        send(service.getStopAction());
        assertTrue(service.isIdle());
        // With the service idle, the position reads -1 and the playlist's state is Stopped.
        assertEquals(-1, service.getCurrentPosition());
        assertEquals(PlayerState.Stopped, playlist.getState());
    }

    @Test
    public void seekMovesThePlayerAndBroadcastsThePosition() {
        tapRow(0);
        service.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, service.getCurrentPosition());
        assertEquals(2000, lastBroadcast("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED")
                .getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", -1));
    }

    @Test
    public void seekAskedWhilePreparingIsAppliedWhenReadyUnlessReset() {
        playlist.setCurrentIndex(0);
        service.setPlaylist(playlist);
        // No looper idle has run yet, so the player is still preparing when the seek is asked.
        service.onStartCommand(new Intent(service.getPlayAction()), 0, 1);
        assertTrue(service.isPreparing());
        service.seekTo(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // The pending 1500 ms seek is applied once preparing completes.
        assertEquals(1500, service.getCurrentPosition());

        service.onStartCommand(new Intent(service.getNextAction()), 0, 1);
        service.seekTo(1500);
        // reset() comes before the looper runs, so the pending seek is dropped and the next track
        // starts at 0.
        service.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getCurrentPosition());
    }

    @Test
    public void endOfTrackFollowsTheRepeatMode() {
        service.setPlaylist(playlist);
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        tapRow(1);
        // With ONE_TRACK, track two plays again after it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        assertEquals("Track two", service.getNowPlayingText());
        assertTrue(service.isPlaying());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, the end of the last track wraps to track one, and the mode is kept on
        // the playlist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        assertEquals("Track one", service.getNowPlayingText());
        assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());

        service.setRepeatMode(RepeatMode.OFF);
        // With OFF, track one ends into track two, and the end of track two leaves the service
        // idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        assertEquals("Track two", service.getNowPlayingText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        assertTrue(service.isIdle());
    }

    @Test
    public void endOfTrackFollowsTheShuffledOrder() {
        // Shuffled, the current track comes first: after the last row the first one plays.
        playlist.setCurrentIndex(1);
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        // Shuffled with index 1 current, so track two plays first, then track one, then the
        // service goes idle.
        playlist.shuffle();
        tapRow(1);
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        assertEquals("Track one", service.getNowPlayingText());
        assertTrue(service.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        assertTrue(service.isIdle());
    }

    @Test
    public void remoteTrackStreamsFromItsUrl() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // No handler is registered; the server only provides a live port for the remote URL.
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/track.mp3";
            playlist.add(new AudioItem(url, "Remote track", "", TrackType.REMOTE));
            // Index 2 is the added remote item, after the two asset tracks.
            tapRow(2);
            assertTrue(service.isPlaying());
            assertTrue(service.isStreaming());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void missingAssetBroadcastsAnErrorAndStops() {
        // missing.wav is added as an asset; playing it must leave the service idle and broadcast
        // "Unable to play" followed by its title.
        playlist.add(new AudioItem("missing.wav", "Lost track", "", TrackType.ASSET));
        tapRow(2);
        assertTrue(service.isIdle());
        assertFalse(service.isPlaying());
        assertEquals("Unable to play Lost track",
                lastBroadcast("com.CyleRia.OumKalthoum.broadcast.ERROR")
                        .getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE"));
    }
}
