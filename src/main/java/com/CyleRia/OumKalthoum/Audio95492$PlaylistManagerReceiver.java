/*
 * Applies playlist-manager broadcasts to the host screen. A loaded or expanded broadcast installs
 * the manager's current playlist on the host, keeping the host's repeat mode and play order. It
 * then syncs the playlist to the audio service, refreshes the list and mode indicators, and hands
 * the playlist to the service when the service's list was empty or matched the old one. A
 * not-loaded broadcast starts an expansion. The expanded broadcast, and an error whose status is
 * ERROR_EXPANDING, hide the progress indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    /**
     * Receives and handles playlist-related broadcasts.
     */
    public class Audio95492$PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio95492 host;

        public Audio95492$PlaylistManagerReceiver(Audio95492 a95492) {
            host = a95492;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before host.playlist is replaced. It is true when the service has no
                // playlist or holds one isSameAs the old host playlist, and only then does the
                // service get the new list and a reset.
                boolean stateChanged = (host.audioService != null &&
                        (host.audioService.getPlaylist() == null ||
                        host.audioService.getPlaylist().isSameAs(host.playlist)));
                // Read from the host before the swap, so the user's current modes carry over to
                // the new playlist.
                RepeatMode repeatMode = host.getRepeatMode();
                PlayOrder playOrder = host.getPlayOrder();
                Playlist selectedPlaylist = Audio95492_PlaylistManager.getCurrentPlaylist();
                // A null current playlist leaves the host unchanged.
                if (selectedPlaylist != null)
                {
                    host.playlist = selectedPlaylist;
                    host.playlist.setRepeatMode(repeatMode);
                    host.playlist.setPlayOrder(playOrder);
                    Audio95492.syncServicePlaylist(host, host.playlist);
                    host.updateListAdapter(host.getListView());
                    Audio95492.updateModeIndicators(host);

                    // Only the loaded path asks for a save; the expanded path does not.
                    host.requestPlaylistSave();
                    if (stateChanged) {
                        host.audioService.setPlaylist(host.playlist);
                        host.audioService.reset();
                    }
                    host.updateSeekBar();

                    // Restarts the refresh timer for a paused playback, as the state receiver does
                    // on Paused.
                    if (host.audioService != null) {
                        if (host.isPlayingPlaylist() && host.audioService.getPlayerState() == PlayerState.Paused) {
                            Audio95492.startRefreshTimer(host);
                        }
                    }

                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // The status extra is not examined, so every not-loaded broadcast leads to an
                // expansion.
                host.expandPlaylist();
            }
            else if ("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean stateChanged = (host.audioService != null &&
                        (host.audioService.getPlaylist() == null ||
                        host.audioService.getPlaylist().isSameAs(host.playlist)));
                RepeatMode repeatMode = host.getRepeatMode();
                PlayOrder playOrder = host.getPlayOrder();
                Playlist selectedPlaylist = Audio95492_PlaylistManager.getCurrentPlaylist();
                if (selectedPlaylist != null)
                {
                    host.playlist = selectedPlaylist;
                    host.playlist.setRepeatMode(repeatMode);
                    host.playlist.setPlayOrder(playOrder);
                    Audio95492.syncServicePlaylist(host, host.playlist);
                    host.updateListAdapter(host.getListView());
                    Audio95492.updateModeIndicators(host);

                    if (stateChanged) {
                        host.audioService.setPlaylist(host.playlist);
                        host.audioService.reset();
                    }
                }
                // The indicator is hidden whether or not a current playlist was available.
                host.hideProgressIndicator();
            }
            else if ("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                // Nothing to do once the playlist is saved.
            }
            else if ("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
                if (statusStr != null)
                {
                    // valueOf needs an exact constant name. Among the statuses, only
                    // ERROR_EXPANDING triggers any action.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            host.hideProgressIndicator();
                            break;
                        default:
                            break;
                    }
                }
                
            }
        }    
    }
