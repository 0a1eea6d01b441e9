/*
 * Applies playlist manager broadcasts to the Audio95500 activity. LOADED and EXPANDED both adopt
 * Audio95500_PlaylistManager's current playlist while keeping the activity's repeat and shuffle
 * settings, and the service takes the new playlist only if it had none or held the old one.
 * NOT_LOADED starts an expansion, and an ERROR_EXPANDING status hides the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95500$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio95500 activity;
	
	public Audio95500$PlaylistManagerReceiver(Audio95500 activity)
	{
		super();

		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
			
		if("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced, so the comparison is with the old
			// playlist: true when the service has no playlist or holds the same one.
			final boolean restartPlaying =
				    activity.audioService != null &&
				    (
				      activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)
				    );
			// Read before the swap, because the new playlist's own modes are overwritten with
			// these.
			RepeatMode repeatMode = activity.getRepeatMode();  // Save setting in playlist to recall it below
			PlayOrder playOrder = activity.getShuffleMode();
			final Playlist pl = Audio95500_PlaylistManager.getCurrentPlaylist();
			if(pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// Only the load path saves; the expand path leaves saving to the manager's
				// save-after flag.
				activity.savePlaylist();
				
				// Pass new playlist to AudioService
				if(restartPlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				activity.refreshPlayerUi();
				
				if(activity.audioService != null && activity.isPlayingPlaylist() &&
				   activity.audioService.getPlayerState() == PlayerState.Paused)
				{
					activity.startBlinking();
				}
			}
		}
		else if("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A missing, stale or unreadable file leads to rebuilding the playlist by expansion.
			activity.expandPlaylist();
		}
		else if("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			final boolean restartPlaying =
				    activity.audioService != null &&
				    (
				      activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)
				    );
			RepeatMode repeatMode = activity.getRepeatMode();  // Save setting in playlist to recall it below
			PlayOrder playOrder = activity.getShuffleMode();
			final Playlist pl = Audio95500_PlaylistManager.getCurrentPlaylist();
			if(pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				
				// Pass new playlist to AudioService
				if(restartPlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			// Runs even when no playlist was available.
			activity.hideRefreshProgress();
		}
		else if("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once saved
		}
		else if("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.ERROR".equals(action))
		{
			final String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
 			if(status != null) {
				// valueOf throws on a status name that is not a PlaylistStatus.
				PlaylistStatus pl_status = PlaylistStatus.valueOf(status);
	 			
	 			switch(pl_status) {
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
