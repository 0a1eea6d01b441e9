/*
 * Checks how Playlist moves between tracks under each play order and repeat mode, and how the
 * album's playlist is built from its resource arrays. It also checks how PlaylistAdapter shows
 * that playlist as list rows. albumPlaylist mirrors the builder chain used for the album.
 * playlistOf gives plain REMOTE playlists with default settings, so each test can set only the
 * index, order or repeat mode it is about.
 */
package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The album's playlist as Audio94035 builds and lists it, and the rules by which it moves between
 * tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelPlaylistTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Builds the playlist as Audio94035.onCreate does. */
    private Playlist albumPlaylist(PlayOrder order, RepeatMode repeat) {
        return new PlaylistExpander(context)
                .withKey("Audio94035/playlist_527128_499528_94035")
                .fromResources(context, R.array.Audio94035_track_files, R.array.Audio94035_track_titles,
                        R.array.Audio94035_track_descriptions, R.array.Audio94035_track_types)
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(order)
                .setRepeatMode(repeat)
                .withClassName("com.CyleRia.OumKalthoum.Audio94035")
                .build();
    }

    /**
     * Each item gets a distinct URL and title, "t0.mp3"/"T0" and so on, so two lists of the same
     * size hold the same tracks in the same order.
     */
    private static Playlist playlistOf(int size) {
        Playlist playlist = new Playlist("test/list", "list");
        for (int i = 0; i < size; i++) {
            playlist.add(new AudioItem("t" + i + ".mp3", "T" + i, "", TrackType.REMOTE));
        }
        return playlist;
    }

    @Test
    public void albumBuildsItsPlaylistFromItsArraysAndListsTheTracks() throws Exception {
        // The album's track types name no playlists, so nothing in it needs expanding.
        assertFalse(Playlist.isExpandable(context, R.array.Audio94035_track_types,
                R.array.Audio94035_track_files));
        Playlist playlist = albumPlaylist(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        assertEquals(2, playlist.size());
        assertEquals("Audio94035", playlist.getFolder());
        for (int i = 0; i < playlist.size(); i++) {
            AudioItem item = playlist.getItem(i);
            assertTrue(item.isAsset());
            // Asset tracks are opened as folder + "/" + url, for example "Audio94035/track1.wav";
            // reading one byte proves the file exists and is not empty.
            InputStream asset = context.getAssets().open(playlist.getFolder() + "/" + item.getUrl());
            assertTrue(asset.read() != -1);
            asset.close();
        }

        playlist.setCurrentIndex(1);
        PlaylistAdapter adapter = new PlaylistAdapter(context, playlist, R.layout.audio_list_row_audio94035);
        assertEquals(2, adapter.getCount());
        assertSame(playlist.getItem(1), (AudioItem) adapter.getItem(1));
        FrameLayout parent = new FrameLayout(context);
        View row0 = adapter.getView(0, null, parent);
        View row1 = adapter.getView(1, null, parent);
        assertEquals("Audio94035 track 1", ((TextView) row0.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Album Audio94035, track 2 of 2",
                ((TextView) row1.findViewById(android.R.id.text2)).getText().toString());
        // With index 1 current, only the second row shows its icon; the first row's is INVISIBLE.
        assertEquals(View.INVISIBLE, row0.findViewById(android.R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, row1.findViewById(android.R.id.icon).getVisibility());
    }

    @Test
    public void nextAndPreviousFollowThePlayOrderAndWrap() {
        Playlist playlist = playlistOf(3);
        // On a new playlist the first advance lands on index 0 and reports success.
        assertTrue(playlist.advance(TrackChangeReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        playlist.advance(TrackChangeReason.MANUAL);
        assertEquals(1, playlist.getCurrentIndex());
        playlist.moveToPrevious();
        // Going back from index 1 reaches 0, then wraps to the last index, 2.
        playlist.moveToPrevious();
        assertEquals(2, playlist.getCurrentIndex());
        // A manual advance from the last track wraps to 0, even though the default repeat mode
        // stops there on COMPLETED.
        assertTrue(playlist.advance(TrackChangeReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceStartingWithTheCurrentOne() {
        Playlist playlist = playlistOf(6);
        playlist.setCurrentIndex(4);
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        // Shuffling with index 4 current must start the order at track 4; the five COMPLETED
        // advances then cover the other five tracks.
        playlist.shuffle();
        Set<Integer> played = new HashSet<Integer>();
        played.add(playlist.getCurrentIndex());
        for (int i = 0; i < 5; i++) {
            assertTrue(playlist.advance(TrackChangeReason.COMPLETED));
            played.add(playlist.getCurrentIndex());
        }
        assertEquals(6, played.size());
        // Once all six tracks have played, a COMPLETED advance reports false.
        assertFalse(playlist.advance(TrackChangeReason.COMPLETED));

        playlist.setPlayOrder(PlayOrder.SEQUENTIAL);
        playlist.setCurrentIndex(2);
        // Back in sequential order the natural order applies again: from 2 the next track is 3.
        playlist.advance(TrackChangeReason.MANUAL);
        assertEquals(3, playlist.getCurrentIndex());
    }

    @Test
    public void aFinishedLastTrackStopsRepeatsOrStartsOverByRepeatMode() {
        Playlist playlist = playlistOf(3);
        playlist.setCurrentIndex(2);
        // With the default repeat mode, a finished last track does not move on.
        assertFalse(playlist.advance(TrackChangeReason.COMPLETED));

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK repeats the finished track, but a MANUAL advance still moves on and wraps from
        // 2 to 0.
        assertTrue(playlist.advance(TrackChangeReason.COMPLETED));
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(playlist.advance(TrackChangeReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());

        playlist.setCurrentIndex(2);
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS starts over at 0 after the last track finishes.
        assertTrue(playlist.advance(TrackChangeReason.COMPLETED));
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void onlyTheSameTracksInTheSameOrderNeedNoReshuffle() {
        Playlist shown = playlistOf(3);
        Playlist copy = playlistOf(3);
        assertTrue(copy.hasSameOrder(shown));
        assertTrue(copy.isSameAs(shown));
        // Two lists built alike count as the same order and the same tracks, yet isEqualTo still
        // reports them as different.
        assertFalse(copy.isEqualTo(shown));
        copy.setCurrentIndex(2);
        copy.setPlayOrder(PlayOrder.SHUFFLE);
        copy.shuffle();
        // Shuffling with track 2 current puts 2 first, while the shown list starts at 0, so the
        // orders always differ.
        assertFalse(copy.hasSameOrder(shown));
        // A list of a different size never has the same order.
        assertFalse(playlistOf(2).hasSameOrder(shown));
    }
}
