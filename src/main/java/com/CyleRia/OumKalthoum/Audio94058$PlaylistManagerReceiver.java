/*
 * Applies playlist-manager results to an Audio94058 screen. A loaded or expanded playlist is
 * fetched from getCurrentPlaylist, given the screen's current repeat mode and play order, synced
 * to the service and shown in the list. When the service had no playlist or the same one, the new
 * playlist is handed to the service and the service is reset. A playlist that was not loaded
 * triggers an expand, and expand results or expand errors end the refresh progress display.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94058$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio94058 audio;

	public Audio94058$PlaylistManagerReceiver(Audio94058 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String intent_action = intent.getAction();
		
		if ("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intent_action)) {
			
			// Computed before mPlaylist is replaced, so isSameAs compares the service's playlist
			// with the one shown until now; with no service it is false.
			boolean play_loaded_playlist = (audio.mAudioService != null)
											? (audio.mAudioService.getPlaylist() == null
												|| audio.mAudioService.getPlaylist().isSameAs(audio.mPlaylist)
											): false;

			// store repeat mode and order mode to restore them
			RepeatMode repeat_mode = audio.getRepeatMode();		
			// The screen's modes are read first and put onto the new playlist, so a load does not
			// undo the current repeat and order choices.
			PlayOrder order_mode = audio.getPlaylistMode();

			// load latest playlist
			Playlist playlist = Audio94058_PlaylistManager.getCurrentPlaylist();
			if (playlist != null ) {

				audio.mPlaylist = playlist;

				// update playlist
				audio.mPlaylist.setRepeatMode(repeat_mode);
				audio.mPlaylist.setPlayOrder(order_mode);

				Audio94058.syncServicePlaylist(audio, audio.mPlaylist);
				audio.refreshListAdapter(audio.getListView());
				Audio94058.updateModeIndicators(audio);
				// Only a load saves the playlist through the screen; the expanded branch below
				// skips this step.
				audio.savePlaylist();
				
				if (play_loaded_playlist) {
					audio.mAudioService.setPlaylist(audio.mPlaylist);
					// reset is called after setPlaylist, so it acts on the new playlist.
					audio.mAudioService.reset();
				}
				
				audio.updateSeekBar();
				
				if (audio.mAudioService != null
						&& audio.isPlayingCurrentPlaylist()
						&& audio.mAudioService.getPlayerState() == PlayerState.Paused
						) {
					Audio94058.showLoadingIndicator(audio);
				}

			}
			
		} else if ("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intent_action)) {
			
			// A playlist that could not be loaded is rebuilt instead through expandPlaylist.
			audio.expandPlaylist();

		} else if ("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intent_action)) {
			// Same steps as a load, minus savePlaylist, the seek bar update and the paused
			// indicator.
			boolean play_loaded_playlist = (audio.mAudioService != null)
											? (audio.mAudioService.getPlaylist() == null
												|| audio.mAudioService.getPlaylist().isSameAs(audio.mPlaylist)
											): false;

			// store repeat mode and order mode to restore them
			RepeatMode repeat_mode = audio.getRepeatMode();		
			PlayOrder order_mode = audio.getPlaylistMode();

			// load latest playlist
			Playlist playlist = Audio94058_PlaylistManager.getCurrentPlaylist();
			if (playlist != null ) {

				audio.mPlaylist = playlist;

				// update playlist
				audio.mPlaylist.setRepeatMode(repeat_mode);
				audio.mPlaylist.setPlayOrder(order_mode);

				Audio94058.syncServicePlaylist(audio, audio.mPlaylist);
				audio.refreshListAdapter(audio.getListView());
				Audio94058.updateModeIndicators(audio);
				
				if (play_loaded_playlist) {
					audio.mAudioService.setPlaylist(audio.mPlaylist);
					audio.mAudioService.reset();
				}
				
			}
			
			// Progress is hidden even when getCurrentPlaylist returned null.
			audio.hideRefreshProgress();
			
		} else if ("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intent_action)) {

			// nothing to do
			
		} else if ("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.ERROR".equals(intent_action)) {

			String extra_status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (extra_status != null) {

				PlaylistStatus status = PlaylistStatus.valueOf(extra_status);
				// Only ERROR_EXPANDING ends the refresh progress; other error statuses are ignored
				// here.
				switch (status) {
					case ERROR_EXPANDING:
						audio.hideRefreshProgress();
	
						break;
					default:
	
						break;
				}
			}
		}
	}
}
