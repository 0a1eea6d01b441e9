package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Utility class to help manage Playlist objects.
 * 
 */
public class Audio95414_PlaylistManager extends IntentService {
	
	/**
	 * Shared across instances so the receivers can read the result after a LOAD or EXPAND
	 * broadcast; a later LOAD or EXPAND overwrites it.
	 */
	private static Playlist currentPlaylist;
    
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStore playlistFile;
	
	private volatile PlaylistExpander playlistExpander;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a CANCEL intent in onStartCommand and never reset by this class.
	 */
	private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Reads the status of the playlist manager from the shared preferences.
	 */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	// UNKNOWN is returned when no status has been stored yet.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = context.getSharedPreferences(
    			"com.CyleRia.OumKalthoum.Audio95414.PlaylistManager", MODE_PRIVATE);
    	if (prefs != null && prefs.contains("STATUS")) {
    		// valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
    		// constant.
    		status = PlaylistStatus.valueOf(
    			prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	}
    	return status;
    }
	
    /**
     * Indicates whether the player is still expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper context) {
    	return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Indicates whether a playlist is being loaded or expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Indicates whether a playlist is being saved or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

	public Audio95414_PlaylistManager() {
		super("Audio95414_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A store that is saving is left to finish, so a write in progress is not cut short when
		// the service stops.
		if (status != PlaylistStatus.SAVING 
				&& playlistFile != null
				&& (playlistFile.isLoading() || playlistFile.isSaving())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isWaiting() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.action.LOAD".equals(action)) {
				// Status is persisted before any work so readStatus in other components sees
				// LOADING at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(
						"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// 86400000 ms is 24 h; a value of zero or less turns the age check off in
				// loadPlaylist.
				final long maxPlaylistAge = intent.getLongExtra(
						"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						86400000L); // Default is 24 hours
				Playlist playlist = null;
				// Try to load an existing playlist with the specified filename
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxPlaylistAge);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// If the task has been cancelled, return without anything else
				if (cancelled
						|| (playlistFile != null && playlistFile.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// The NOT_LOADED broadcast carries the status (STALE, NOT_FOUND, ERROR_LOADING) so
				// receivers can tell why.
				if (playlist == null) {
					// Send a broadcast message saying that the playlist could not be loaded.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(
							"com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", 
							status.name());
					broadcastIntent.putExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", 
							filename);
					sendBroadcast(broadcastIntent);
					return;
				} else {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is set before the broadcast so receivers calling
						// getCurrentPlaylist see the new value.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
					return;
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the assets info to a playlist.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// EXPAND needs a playlist already held in currentPlaylist, usually from a prior
				// LOAD.
				final Playlist partiallyExpandedPlaylist = currentPlaylist;
				if (partiallyExpandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Save this for use in the error broadcast messages
				final String playlistId = partiallyExpandedPlaylist.getId();
				// Zero is the default for each resource id; getStringArray then throws
				// Resources.NotFoundException.
				final int filesResourceId = 
						intent.getIntExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 
								0);
				final int titlesResourceId =
						intent.getIntExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 
								0);
				final int descriptionsResourceId =
						intent.getIntExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
								0);
				final int trackTypesResourceId =
						intent.getIntExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
								0);
				final String filename = 
						intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// An empty filename turns saving off; a null filename reaches savePlaylist and
				// ends in ERROR_SAVING.
				final boolean saveAfterExpanding = 
						"".equals(filename) == true ? false :
							intent.getBooleanExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
								false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, partiallyExpandedPlaylist.getId());
					return;
				} else if (partiallyExpandedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = 
									new PlaylistExpander(partiallyExpandedPlaylist.getId(), 
											partiallyExpandedPlaylist.getName());
							if (playlistExpander != null) {
								String[] files =
										resources.getStringArray(filesResourceId);
								String[] titles =
										resources.getStringArray(titlesResourceId);
								String[] descriptions =
										resources.getStringArray(descriptionsResourceId);
								String[] trackIds = 
										resources.getStringArray(trackTypesResourceId);
								// The mode, order and current track come from the earlier playlist
								// so the expanded one keeps them.
								playlist = playlistExpander
										.setDescription(partiallyExpandedPlaylist.getDescription())
										.setRepeatMode(partiallyExpandedPlaylist.getRepeatMode())
										.setPlayOrder(partiallyExpandedPlaylist.getPlayOrder())
										.setCurrentTrack(partiallyExpandedPlaylist.getCurrentItem())
										.addTracks(files, 
												titles, 
												descriptions, 
												trackIds)
										.expand();
							}
						}
				}
				
				// If the expansion has been cancelled, return without anything else
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Raise an event to say that the playlist has been expanded and is ready to use.
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast for the same reason as in LOAD.
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
								playlist.getId());
						sendBroadcast(broadcastIntent);
					}
					// Saving runs after the EXPANDED broadcast, so receivers may act before the
					// file is written.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is held at this moment; a null playlist ends in
				// ERROR_SAVING.
				final Playlist playlist = currentPlaylist;				
				final String filename = intent.getStringExtra(
						"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
            } else if ("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.action.CANCEL".equals(action)) {
            	// Cancellation is handled in onStartCommand()
            }
		} // if (intent != null)
	}
	
	/**
	 * Loads the playlist from the specified file. If the playlist is more recent than 
	 * the maximum age, it will be loaded; if the playlist is older, a null value will be returned.
	 * 
	 * @param filename The filename of the playlist.
	 * @param maxPlaylistAge The maximum playlist age, in milliseconds. 
	 * If the playlist is older than this age, a null value will be returned.
	 * @return The playlist, or null if it could not be loaded or if it is too old.
	 */
	private Playlist loadPlaylist(String filename, long maxPlaylistAge) {
		Playlist playlist = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// Time is read before open so slow file access does not add to the measured age.
				final long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					if (playlistFile.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				} else {
					final long playlistAge = now - playlistFile.timestamp;
					// A negative age means a timestamp in the future and is treated as stale, like
					// one older than the limit.
					if (maxPlaylistAge > 0 
							&& (playlistAge < 0 
								|| playlistAge > maxPlaylistAge)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					} else {
						// Status is FRESH only after readPlaylist returns; if it throws, the
						// IOException path sets ERROR_LOADING.
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Return a null playlist and set the status
				setStatus(PlaylistStatus.NOT_FOUND);
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
		}
		return playlist;
	}
	
	/**
	 * Saves the provided playlist to the specified filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) 
	{
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					Intent savedBroadcastIntent = new Intent();
					savedBroadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_SAVED");
					savedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedBroadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(savedBroadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Any failure, including bad arguments, sets ERROR_SAVING and sends an error broadcast.
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Sets the playlist manager status.
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Uses the same preferences file and key as readStatus; commit writes synchronously so the
		// status can be read at once.
		SharedPreferences prefs = this.getSharedPreferences(
				"com.CyleRia.OumKalthoum.Audio95414.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Sends a broadcast message about an error.
	 * 
	 * @param filename Use this parameter instead of playlistId if the error is loading, saving or opening the playlist
	 * @param playlistId Use this parameter instead of filename if the error is related to the settings of the playlist
	 */
	private void broadcastError(String filename, String playlistId) {
		// The status sent is the one set just before this call, so callers set the status first.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while
	 * onHandleIntent is still busy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				if (this.playlistFile != null) {
					this.playlistFile.state = TaskState.CANCELLED;
				}
				if (this.playlistExpander != null) {
					this.playlistExpander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels any pending expander again.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
