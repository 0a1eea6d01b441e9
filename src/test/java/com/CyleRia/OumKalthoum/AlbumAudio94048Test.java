/*
 * Points the inherited album checks at Audio94048 and overrides the seek test to fire only the
 * drag callback. It also adds a start-up case: the manager's stored status is forced to LOADING,
 * so the service binds before a broadcast delivers the playlist.
 */
package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumAudio94048Test extends AlbumJobs {
    @Override
    String album() {
        return "Audio94048";
    }

    /**
     * This album seeks while the user drags (Audio94048SeekBarListener), not when the drag ends.
     */
    @Override
    @Test
    public void seekBarSeeksPlayer() throws Exception {
        SeekBar seekBar = (SeekBar) album.findViewById(R.id.seekbar);
        seekBar.setProgress(1500);
        // fromUser is true and no stop-tracking call follows. The position must land between 1500
        // and 1599 and show as 0:01.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.settle();
        int position = service.getCurrentPosition();
        assertTrue(String.valueOf(position), position >= 1500 && position < 1600);
        assertEquals("0:01", shown(R.id.time_current));
    }

    /**
     * A first start while the playlist manager is still loading: the service binds before the
     * playlist comes, and the fresh, idle service then plays the first track.
     */
    @Test
    public void firstStartWhileManagerLoadsPlaysFirstTrack() throws Exception {
        // The playlist is taken from the running album before teardown, so it can be handed to the
        // manager after the relaunch.
        Playlist loaded = playlist(album);
        controller.pause().stop().destroy();
        // commit writes synchronously, so the relaunched activity already finds the status LOADING
        // when it starts.
        host.app.getSharedPreferences(Audio94048_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(Audio94048_PlaylistManager.PREF_STATUS_KEY, "LOADING").commit();
        Activity again = ShowActivity.launch(host, album()).get();
        // Replaces the inherited service with the instance that host.bound holds for AudioService
        // after the relaunch, so the assertions check that instance.
        service = (AudioService) host.bound.get(new ComponentName(host.app, AudioService.class));
        Audio94048_PlaylistManager.setCurrentPlaylist(loaded);
        try {
            again.sendBroadcast(new Intent(
                    Audio94048_PlaylistManager.ACTION_PLAYLIST_LOADED));
            host.settle();
            assertTrue(service.isPlaying());
            assertEquals(track(1), service.getCurrentItem().getTitle());
        } finally {
            // The playlist was set through a static call, so it is reset in finally, even when an
            // assertion fails, to keep it out of later tests.
            Audio94048_PlaylistManager.setCurrentPlaylist(null);
        }
    }
}
