package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service to the activity and syncs the playlists, where the playlist the service
 * already holds takes priority.
 */
final class PlaybackServiceConnection2 implements ServiceConnection
{
	final Audio95490 audio;
	
	PlaybackServiceConnection2( Audio95490 activity )
	{
		audio = activity;
	}
	
	public final void onServiceConnected( ComponentName className, IBinder service )
	{
	    // This is called when the connection with the service has been
	    // established, giving us the service object we can use to
	    // interact with the service.  Because we have bound to a explicit
	    // service that we know is running in our own process, we can
	    // cast its IBinder to a concrete class and directly access it.
	    audio.audioService = (AudioService) ( ( ServiceBinder ) service ).getService();
	    audio.serviceBound = true;
	    audio.updatePlaybackUi();
	    
	    // Shows the paused state at once, because a service that is already paused would not
	    // report it again.
	    if( audio.audioService.getPlayerState() == PlayerState.Paused )
	    	audio.startBlinking();
	    
	    
	    /* sync the playlist between the UI and the service */
	    if( audio.playlist != null && audio.audioService != null )
	    {
	    	Playlist serviceList = audio.audioService.getPlaylist();
	    	
	    	// A null or empty service playlist counts as having no playlist.
	    	if( serviceList != null && serviceList.size() != 0 )
	    	{
	    		// When the service list is a version of this one the UI adopts it, and the service
	    		// is then reset without auto-play.
	    		if( audio.playlist.isSameAs( serviceList ) )
				{
	    			audio.playlist = serviceList;
					audio.audioService.reset();

					audio.audioService.setAutoPlay( false );
					
					/* 
	    			this adapter reflects this playlist, so it needs to be updated
					 */
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();	    			
					if( adapter != null )
						adapter.setPlaylist( serviceList );
				}
	    	}
	    	
	    	else 
	    	{
	    		/* the service has no playlist yet, so hand it the one loaded for the UI */
	    		audio.audioService.setPlaylist( audio.playlist );
	    		audio.audioService.reset();
	    		
	    		audio.audioService.setAutoPlay( false );
	    	}
	    	
	    	// Playback begins only after the playlist has been synced.
	    	if( audio.autoStartPending )
	    	{
	    		audio.playTrack( 0 );
	    		audio.autoStartPending = false;
	    	}
	    }
	    
	    // Runs whether or not a sync happened.
	    audio.updateModeIcons();
	}
	
	public final void onServiceDisconnected( ComponentName className )
	{
		   // This is called when the connection with the service has been
	       // unexpectedly disconnected -- that is, its process crashed.
	       // Because it is running in our same process, we should never
	       // see this happen.
		
		audio.serviceBound = false;
	}
}
