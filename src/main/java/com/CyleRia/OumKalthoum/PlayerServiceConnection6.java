/*
 * On connection to the audio service, stores it on the Audio95497 screen and refreshes the seek
 * bar. It starts blinking if the player is paused, then reconciles the screen's playlist with the
 * service's.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection6 implements ServiceConnection {
	
	public PlayerServiceConnection6(Audio95497 screen) {
		this.screen = screen;
	}
	
	/** Captures the AudioService instance when the service connects. */
	final public void onServiceConnected(ComponentName name, IBinder binder) {
		screen.audioService = (AudioService)((ServiceBinder)binder).getService();
		screen.serviceBound = true;
		screen.updateSeekBar();
		if (screen.audioService.getPlayerState() == PlayerState.Paused)
		{
			screen.startBlinking();
		}
		if ((screen.playlist != null) && (screen.audioService != null)) {
			final Playlist servicePlaylist = screen.audioService.getPlaylist();
			// A null or empty service playlist is replaced by the screen's own. A non-empty one
			// that isSameAs the screen's is adopted by the screen and adapter, and a differing one
			// is left untouched.
			if (servicePlaylist != null && (servicePlaylist.size() != 0)) {
				if (screen.playlist.isSameAs(servicePlaylist)) {
					screen.playlist = servicePlaylist;
					screen.audioService.reset();
					screen.audioService.setAutoPlay(false);
					final PlaylistAdapter adapter = (PlaylistAdapter)screen.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			}
			else {
				screen.audioService.setPlaylist(screen.playlist);
				screen.audioService.reset();
				screen.audioService.setAutoPlay(false);
			}
			// firstLaunch makes only the first connection with a playlist start track 0.
			if (screen.firstLaunch) {
				screen.playTrack(0);
				screen.firstLaunch = false;
			}
		}
		screen.updateIndicators();
	}
	
	final public void onServiceDisconnected(ComponentName name) {
		screen.serviceBound = false;
	}
	
	final Audio95497 screen;
	
}
