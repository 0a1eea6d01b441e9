/*
 * Reacts to the playlist manager's broadcasts on behalf of the owner screen. On loaded or
 * expanded, it takes the manager's static current playlist and applies the owner's repeat and
 * play-order modes. It then syncs the service, refills the list, and restarts the service on the
 * new playlist when allowed. Not loaded triggers an expansion, and an ERROR_EXPANDING error hides
 * the progress display.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95472$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio95472 owner;

    public Audio95472$PlaylistManagerReceiver(Audio95472 owner)
    { this.owner = owner; }

    // <param name="context">
    // The Context in which the receiver is running.
    // </param>
    // <param name="intent">
    // The Intent being received.
    // </param>
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();

        if ("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This must be worked out before owner.playlist is replaced below. It stays true only
            // when the service exists and holds no playlist or the same one as the owner.
            boolean startNewPlaylist = true;

            if ((owner.audioService == null) ||
                ((owner.audioService.getPlaylist() != null) &&
                 !owner.audioService.getPlaylist().isSameAs(owner.playlist)))
            {
                startNewPlaylist = false;
            }

            // The owner's modes are read first and then written over the loaded playlist's modes,
            // so the screen's settings win.
            final RepeatMode repeatMode = owner.getRepeatMode();
            final PlayOrder playOrder = owner.getPlaylistMode();
            Playlist playlist = Audio95472_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                owner.playlist = playlist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playOrder);
                owner.syncServicePlaylist(owner.playlist);
                owner.populateList(owner.getListView());

                owner.updateModeIndicators();
                // Only a loaded playlist is saved here. The expanded branch skips this call.
                owner.savePlaylist();

                if (startNewPlaylist)
                {
                    // startNewPlaylist is true only when the service is non-null, so this call is
                    // safe to make here.
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }

                // -------------------------------------------------------------
                // Update the view
                // -------------------------------------------------------------
                owner.updateControls();

                // A paused player gets the blinking time display back after the controls are
                // rebuilt.
                if ((owner.audioService != null) && owner.isPlayingThisPlaylist())
                {
                    if (owner.audioService.getPlayerState() == PlayerState.Paused)
                    {
                        owner.startTimeBlink();
                    }
                }
            }
        }
        else if ("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // The saved playlist couldn't be loaded, so expand it instead
            owner.expandPlaylist();
        }
        else if ("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean startNewPlaylist = true;

            if ((owner.audioService == null) ||
                ((owner.audioService.getPlaylist() != null) &&
                 !owner.audioService.getPlaylist().isSameAs(owner.playlist)))
            {
                startNewPlaylist = false;
            }

            final RepeatMode repeatMode = owner.getRepeatMode();
            final PlayOrder playOrder = owner.getPlaylistMode();
            Playlist playlist = Audio95472_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                owner.playlist = playlist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playOrder);
                owner.syncServicePlaylist(owner.playlist);
                owner.populateList(owner.getListView());

                owner.updateModeIndicators();

                if (startNewPlaylist)
                {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }
            }

            // The progress display is hidden even when no current playlist was found.
            owner.hideProgress();
        }
        else if ("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.broadcast.ERROR".equals(action))
        {
            final String statusString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
                // A status that isn't a PlaylistStatus name makes valueOf throw. Only
                // ERROR_EXPANDING changes the screen.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status)
                {
                case ERROR_EXPANDING:
                    owner.hideProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
