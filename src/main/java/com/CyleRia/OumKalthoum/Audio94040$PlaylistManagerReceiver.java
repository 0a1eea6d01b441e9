/*
 * Reacts to the playlist manager's broadcasts for an Audio94040 screen. When a playlist is loaded
 * or expanded, it takes the static current playlist, keeps the screen's repeat and shuffle
 * settings on it, and pushes it to the service and the list. A failed load starts an expansion,
 * and an expansion error hides the progress indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio94040$PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio94040 owner;

		public Audio94040$PlaylistManagerReceiver(final Audio94040 activity) {
			super();
			owner = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Stays true only when a service is bound and it holds no playlist or the same
				// one, so a different playlist already in the service is not replaced mid-play.
				boolean startTracking = true;
				if (owner.audioService != null) {
					final Playlist p = owner.audioService.getPlaylist();
					if ((p != null) && !p.isSameAs(owner.playlist)) {
						startTracking = false;
					}
				} else {
					startTracking = false;
				}
				// Read before owner.playlist is replaced, so the user's current modes carry over
				// to the new playlist.
				final RepeatMode curRep = owner.getRepeatMode();
				final PlayOrder curOrd = owner.getShuffleMode();

				final Playlist p = Audio94040_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					owner.playlist = p;
					owner.playlist.setRepeatMode(curRep);
					owner.playlist.setPlayOrder(curOrd);
					owner.applyPlaylistToService(owner.playlist);
					owner.updateListAdapter(owner.getListView());
					owner.updateModeIcons();
					owner.savePlaylist();

					// start this playlist
					if (startTracking) {
						// startTracking is true only when audioService was non-null, so this call
						// cannot hit a null service.
						owner.audioService.setPlaylist(owner.playlist);
						owner.audioService.reset();
					}
					owner.refreshSeekBar();

					// update UI if the player is paused
					if ((owner.audioService != null) && owner.isPlayingPlaylist() && (owner.audioService.getPlayerState() == PlayerState.Paused)) {
						owner.startTimeBlink();
					}
				}
			}
			// no playlist
			else if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A missing or stale stored playlist triggers expansion to build a new one.
				owner.expandPlaylist();
			}
			else if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean startTracking = true;
				if (owner.audioService != null) {
					final Playlist p = owner.audioService.getPlaylist();
					if ((p != null) && !p.isSameAs(owner.playlist)) {
						startTracking = false;
					}
				} else {
					startTracking = false;
				}
				final RepeatMode curRep = owner.getRepeatMode();
				final PlayOrder curOrd = owner.getShuffleMode();

				final Playlist p = Audio94040_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					owner.playlist = p;
					owner.playlist.setRepeatMode(curRep);
					owner.playlist.setPlayOrder(curOrd);
					owner.applyPlaylistToService(owner.playlist);
					owner.updateListAdapter(owner.getListView());
					owner.updateModeIcons();

					// start this playlist
					if (startTracking) {
						owner.audioService.setPlaylist(owner.playlist);
						owner.audioService.reset();
					}
				}
				// Hides the progress indicator even when no current playlist was found.
				owner.hideExpandingProgress();
			} else if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String sts = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
				if (sts != null) {
					// valueOf throws IllegalArgumentException if the STATUS text is not a
					// PlaylistStatus name.
					final PlaylistStatus status = PlaylistStatus.valueOf(sts);

					switch(status) {
					case ERROR_EXPANDING:
						owner.hideExpandingProgress();						
						break;
					default:
						break;
					}
				}
			}
		}
	}
