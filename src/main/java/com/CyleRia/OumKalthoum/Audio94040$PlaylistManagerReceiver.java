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
				// Playback starts only if the service is bound and is playing nothing or the same
				// playlist, so another playlist that is already playing is never replaced.
				boolean startTracking = true;
				if (owner.playerService != null) {
					final Playlist p = owner.playerService.getPlaylist();
					if ((p != null) && !p.isSameAs(owner.playlist)) {
						startTracking = false;
					}
				} else {
					startTracking = false;
				}
				final RepeatMode curRep = owner.getRepeatMode();
				final PlayOrder curOrd = owner.getPlayOrder();

				final Playlist p = Audio94040_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					owner.playlist = p;
					// The user's current repeat mode and play order are kept, not the ones stored
					// with the playlist.
					owner.playlist.setRepeatMode(curRep);
					owner.playlist.setPlayOrder(curOrd);
					owner.fillList(owner.playlist);
					owner.setupList(owner.getListView());
					owner.onPlaylistChanged();
					owner.onPlaylistLoaded();

					// start this playlist
					if (startTracking) {
						// startTracking is true only when playerService was non-null, so this call
						// cannot hit a null service.
						owner.playerService.setPlaylist(owner.playlist);
						owner.playerService.start();
					}
					Audio94040.updateStatus();
					owner.updateControls();
					Audio94040.updatePosition();

					// update UI if the player is paused
					if ((owner.playerService != null) && owner.isActive() && (owner.playerService.getState() == PlayerState.Paused)) {
						owner.showPausedState();
					}
					Audio94040.updateCacheStatus();
				}
			}
			// no playlist
			else if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				owner.onPlaylistNotLoaded();
			}
			else if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean startTracking = true;
				if (owner.playerService != null) {
					final Playlist p = owner.playerService.getPlaylist();
					if ((p != null) && !p.isSameAs(owner.playlist)) {
						startTracking = false;
					}
				} else {
					startTracking = false;
				}
				final RepeatMode curRep = owner.getRepeatMode();
				final PlayOrder curOrd = owner.getPlayOrder();

				final Playlist p = Audio94040_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					owner.playlist = p;
					owner.playlist.setRepeatMode(curRep);
					owner.playlist.setPlayOrder(curOrd);
					owner.fillList(owner.playlist);
					owner.setupList(owner.getListView());
					owner.onPlaylistChanged();

					// start this playlist
					if (startTracking) {
						owner.playerService.setPlaylist(owner.playlist);
						owner.playerService.start();
					}
					Audio94040.updateCacheStatus();
				}
				// Called even when no playlist is available, so the UI always leaves its expanding
				// state.
				owner.onExpandingDone();
			} else if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String sts = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
				if (sts != null) {
					// valueOf throws if the status extra does not name a PlaylistStatus.
					final PlaylistStatus status = PlaylistStatus.valueOf(sts);

					switch(status) {
					// Only an expansion error needs handling here; other errors leave the UI as it
					// is.
					case ERROR_EXPANDING:
						owner.onExpandingDone();						
						break;
					default:
						break;
					}
				}
			}
		}
	}
