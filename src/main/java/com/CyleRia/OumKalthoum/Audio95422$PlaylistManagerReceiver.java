/*
 * Applies results from the playlist manager's broadcasts to the owning screen. A loaded or
 * expanded playlist is read from the manager's static current playlist, given the owner's current
 * repeat mode and play order, and pushed to the player service and the list. A playlist that was
 * not loaded starts an expansion, and an expansion error hides the progress indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95422$PlaylistManagerReceiver
extends BroadcastReceiver
{
	public Audio95422$PlaylistManagerReceiver(Audio95422 owner)
	{
		this.owner = owner;
	}
    final Audio95422 owner;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if ("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
		    // Worked out before owner.mPlaylist is replaced, so it compares the service's playlist
		    // with the one the screen showed before: false without a service, true when the
		    // service has no playlist, otherwise whether the two are the same.
		    boolean reload_and_play = owner.mAudioService == null ? false 
		                                                          : (
		        owner.mAudioService.getPlaylist() == null ? true 
		                                        : 
		        owner.mAudioService.getPlaylist().isSameAs(owner.mPlaylist)
		    );
			// Read from the owner before the swap so the screen's settings override those stored
			// in the loaded playlist.
			final RepeatMode repeat_mode = owner.getRepeatMode();
			final PlayOrder play_order = owner.getPlaylistMode();
			Playlist loadedPlaylist = Audio95422_PlaylistManager
										.getCurrentPlaylist();
			if (loadedPlaylist != null)
			{
				owner.mPlaylist = loadedPlaylist;
                owner.mPlaylist.setRepeatMode(repeat_mode);
                owner.mPlaylist.setPlayOrder(play_order);
            	owner.updateServicePlaylist(owner.mPlaylist);
            	owner.bindListAdapter(owner.getListView());
            	owner.updateIndicators();
            	// Only the load path calls owner.savePlaylist; the expanded path below does not.
            	owner.savePlaylist();
            	if (reload_and_play)
            	{
            		owner.mAudioService.setPlaylist(owner.mPlaylist);
            		owner.mAudioService.reset();
            	}
            	owner.refreshControls();
            	// The blinking indicator is started again after refreshControls if the player is
            	// paused.
            	if (owner.mAudioService != null && owner.isPlayingPlaylist())
            	{
            	    PlayerState state = owner.mAudioService.getPlayerState();
            	    if (state == PlayerState.Paused)
            	    {
                        owner.startBlinking();
            	    }
            	}
			}
		}
		else if ("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
		    // When nothing was loaded, whether the file was missing, stale or failed, the playlist
		    // is rebuilt by expansion.
		    owner.expandPlaylist();
		}
		else if ("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
		    boolean reload_and_play = owner.mAudioService == null ? false 
                                            : (
                owner.mAudioService.getPlaylist() == null ? true 
                                                : 
                owner.mAudioService.getPlaylist().isSameAs(owner.mPlaylist)
            );
		    final RepeatMode repeat_mode = owner.getRepeatMode();
		    final PlayOrder play_order = owner.getPlaylistMode();
		    Playlist loadedPlaylist = Audio95422_PlaylistManager
		                                .getCurrentPlaylist();
		    if (loadedPlaylist != null)
		    {
		        owner.mPlaylist = loadedPlaylist;
		        owner.mPlaylist.setRepeatMode(repeat_mode);
		        owner.mPlaylist.setPlayOrder(play_order);
		        owner.updateServicePlaylist(owner.mPlaylist);
		        owner.bindListAdapter(owner.getListView());
		        owner.updateIndicators();
		        if (reload_and_play)
		        {
		            owner.mAudioService.setPlaylist(owner.mPlaylist);
		            owner.mAudioService.reset();
		        }
		    }		
		    // Outside the null check, so the progress indicator is hidden even when no playlist is
		    // available.
		    owner.hideProgress(); // to make sure it always gets 'hidden'
		}
        else if ("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Currently doing nothing
        }
        else if ("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusString = intent.getStringExtra(
                                        "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
                // PlaylistStatus.valueOf needs the exact name of an enum constant.
                final PlaylistStatus status = 
                                    PlaylistStatus.valueOf(statusString);
                switch (status)
                {
                    // Only an expansion error hides the progress indicator; other error statuses
                    // leave the screen unchanged.
                    case ERROR_EXPANDING:
                        owner.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
	} // end onReceive
} // class Audio95422$PlaylistManagerReceiver
