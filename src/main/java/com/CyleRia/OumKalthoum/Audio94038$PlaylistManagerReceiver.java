/*
 * Keeps the activity's playlist in step with the playlist manager's broadcasts. After a load or
 * expansion, the manager's static current playlist takes the activity's repeat and shuffle modes
 * and is pushed to the service and the list. If the service was playing the old playlist, it is
 * swapped in with a reset. A failed load starts an expansion, and a finished or failed expansion
 * hides the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens to broadcasts sent by the playlist manager service.
 */
public class Audio94038$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio94038 activity;

    public Audio94038$PlaylistManagerReceiver(Audio94038 activity) {
        super();
        this.activity = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if ( "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {

			// Computed before activity.playlist is replaced, because isSameAs must compare against
			// the old playlist. A service with no playlist counts as playing ours.
			boolean isPlaying = ( activity.audioService != null &&
					( activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSameAs(activity.playlist) ) );

			// Read before the swap so the user's current modes override whatever the loaded
			// playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();

			Playlist playlist = Audio94038_PlaylistManager.getCurrentPlaylist();

			if ( playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				Audio94038.syncServicePlaylist(activity, activity.playlist);
				activity.bindListAdapter(activity.getListView());
				Audio94038.refreshModeIndicators(activity);

				// Only the load path saves the playlist here.
				activity.savePlaylist();

				// Reset only when the old playlist was the one playing, so a service playing
				// another playlist is left alone.
				if ( isPlaying ) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}

				activity.updatePlaybackUi();

				// A paused player gets its ticker restarted, matching the Paused handling in the
				// audio service receiver.
				if ( activity.audioService != null &&
						activity.isPlayingOwnPlaylist() &&
						activity.audioService.getPlayerState() == PlayerState.Paused ) {
					Audio94038.startTicker(activity);
				}
			} // end if playlist != null
		}
		//
		// No saved playlist could be loaded: have it expanded instead.
		//
		else if ( "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
			activity.expandPlaylist();
		}
		else if ( "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {

			// Evaluated before the swap, as in the load branch.
			boolean isPlaying = ( activity.audioService != null &&
					( activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSameAs(activity.playlist) ) );

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();

			Playlist playlist = Audio94038_PlaylistManager.getCurrentPlaylist();

			if ( playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				Audio94038.syncServicePlaylist(activity, activity.playlist);
				activity.bindListAdapter(activity.getListView());
				Audio94038.refreshModeIndicators(activity);

				if ( isPlaying ) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}

			// Runs even when the manager holds no playlist, so the progress display is hidden
			// after every expansion broadcast.
			activity.hideRefreshProgress();
		}
		else if ( "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {

		}
		else if ( "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.ERROR".equals(action) ) {
			String status =
					intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if ( status != null ) {
				// The STATUS extra must name a PlaylistStatus constant; of the error statuses only
				// ERROR_EXPANDING needs a reaction here.
				PlaylistStatus st = PlaylistStatus.valueOf(status);

				switch( st ) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
			}
		}
	}
}
