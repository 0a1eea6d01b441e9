package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists.
 */
public class Audio95483_PlaylistManager extends IntentService {
	
	// Broadcast actions and extras
	private static final String PLAYLIST_SAVED = 
			"com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Receivers listening for these actions must match this exact string; the Audio95483 receivers
	 * compare against their own action strings, so a renamed action is silently missed.
	 */
	private static final String PLAYLIST_LOADED = 
			"com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = 
			"com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = 
			"com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ERROR =
			"com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Key under which the latest PlaylistStatus name is stored, so other components can read the
	 * status through getStatus() without binding to this service.
	 */
	private static final String SP_STATUS_KEY = "STATUS";
	
	// Current playlist at the app scope
	private static Playlist currentPlaylist = null;
	
	/**
	 * Volatile because onStartCommand() and onDestroy() run on the main thread while
	 * onHandleIntent() runs on the worker thread, and both reach this field to flag cancellation.
	 */
	private volatile PlaylistStore fileStore;
	
	private volatile PlaylistExpander expander;
	
	// Status of current operation
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// False until told to cancel operation
	private volatile boolean cancelled;
	
	
	public Audio95483_PlaylistManager() {
		// The name given here is used for the worker thread that runs onHandleIntent() one intent
		// at a time.
		super("Audio95483_PlaylistManager");
	}
	
	
	/**
	 * Allows other services and activities to access the current playlist without having
	 * to reload it from disk.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Called when a LOAD intent is received. Attempts to load a playlist from
	 * persistent storage.
	 * 
	 * @param filename the file name to load (without a path)
	 * @param maxAge the maximum number of milliseconds old the playlist can be before
	 * 			it is considered stale
	 * @return the Playlist that was loaded, or null if it could not be loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		long now;
		long lastModified;
		long age;
		Playlist playlist = null;
		
		
		// A fresh store per load, so a cancellation flagged on an earlier store does not carry
		// over to this read.
		this.fileStore = new PlaylistStore();
		
		if (this.fileStore != null) {
			try {
				// The time is taken before the read, so a slow read does not count toward the
				// playlist's age.
				now = System.currentTimeMillis();
				this.fileStore.load(this, filename);
				
				if (!this.fileStore.isCancelled() && !this.fileStore.hasFailed()) {
					
					lastModified = this.fileStore.timestamp;
					// Example: lastModified 1,000 and now 86,401,500 give an age of 86,400,500,
					// which is over the one-day default of 86,400,000, so the playlist is stale.
					age = now - lastModified;
					// A maxAge of zero or less disables the age check. A negative age means the
					// file is dated in the future, and it counts as stale too.
					if (maxAge > 0L && (age < 0L || age > maxAge)) {
						this.setStatus(PlaylistStatus.STALE);
					} else {
						playlist = this.fileStore.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND and not as an error; in that case the
				// caller broadcasts PLAYLIST_NOT_LOADED.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	/**
	 * Gets the status of the Playlist Manager from a persistent store.
	 * @return the status of the Playlist Manager, e.g. LOADING.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		SharedPreferences sp;
		String statusName;
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// This must be the same preferences name that setStatus() writes to, or every read returns
		// UNKNOWN.
		sp = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (sp != null && sp.contains(SP_STATUS_KEY)) {
			statusName = sp.getString(SP_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored name no longer matches a
			// PlaylistStatus constant, for example after an enum constant is renamed.
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	/**
	 * Shares the current playlist with other callers at app scope without having to reload
	 * it from disk.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio95483_PlaylistManager.currentPlaylist = playlist;
	}
	/**
	 * Save the contents of the Playlist Manager as a Player Queue.
	 * @param playlist the playlist to save
	 * @param filename name of the file to save to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		Intent broadcastIntent;
		
		// A null playlist or a null or empty file name is rejected before any file store is
		// created.
		if (playlist == null || filename == null || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			this.setStatus(PlaylistStatus.SAVING);
			this.fileStore = new PlaylistStore(playlist);
			if (this.fileStore != null) {
				try {
					this.fileStore.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					
					broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(filename, null);
				}
			}
		}
	}
	/**
	 * Set the status in link with the current operation and save it so other
	 * operations can detect it.
	 * @param status the status to set.
	 */
	private void setStatus(PlaylistStatus status) {
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		
		this.status = status;
		
		sp = this.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sp != null) {
			editor = sp.edit();
			if (editor != null) {
				editor.putString(SP_STATUS_KEY, status.name());
				// commit() writes synchronously, so the status is on disk before this worker goes
				// on to broadcast, and a receiver that calls getStatus() sees the new value.
				editor.commit();
			}
		}
	}
	
	
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra carries the status that was set just before the call, which is why callers
		// must call setStatus() before broadcastError().
		broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.sendBroadcast(broadcastIntent);
	}

	/**
	 * Gets whether the Playlist Manager is expanding audio file paths.
	 * @return true if expanding eligible playlist items, otherwise false.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	/**
	 * Gets whether the Playlist Manager is loading or expanding audio file
	 * paths.
	 * @return true if loading or expanding, otherwise false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Gets whether the Playlist Manager is saving or expanding audio file
	 * paths.
	 * @return true if saving or expanding, otherwise false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy() {
		// Flag the cancellation of any current reads or writes, unless a save is
		// in progress.
		if (this.status != PlaylistStatus.SAVING && this.fileStore != null &&
				(this.fileStore.isLoading() || this.fileStore.isSaving())) {
			this.fileStore.state = TaskState.CANCELLED;
		}
		
		// Flag the cancellation of any current expansion.
		if (this.expander != null && (this.expander.isRunning() || this.expander.isWaiting())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}



	/**
	 * Handles incoming requests to the Playlist Manager.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		String filename;
		long maxAge;
		Intent broadcastIntent;
		String action;
		String playlistID;
		int fileRes;
		int titleRes;
		int descriptionRes;
		int trackTypesRes;
		boolean savePlaylist = false;
		
		if (intent != null) {
			action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.action.LOAD".equals(action)) {
				// Load a playlist from storage.
				this.setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// Defaults to one day.
				maxAge = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						86400000L);
				
				if (filename != null && !"".equals(filename)) {
					playlist = this.loadPlaylist(filename, maxAge);
					
					// Cancellation is checked before the result, so a playlist loaded just before
					// a CANCEL is still reported as cancelled.
					if (this.cancelled || 
							(this.fileStore != null && this.fileStore.isCancelled()) || 
							(this.expander != null && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is set before the broadcast, because receivers
							// fetch it with getCurrentPlaylist() as soon as they get it.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(broadcastIntent);
						}
					} else {
						broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the reason, such as STALE, NOT_FOUND or ERROR_LOADING, taken
						// from the status that loadPlaylist() set.
						broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", this.status.name());
						broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(broadcastIntent);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the current playlist.
				this.setStatus(PlaylistStatus.EXPANDING);
				
				playlist = getCurrentPlaylist();
				
				
				if (playlist != null) {
					playlistID = playlist.getId();
					
					// Expand the playlist.
					fileRes = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					titleRes = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionRes = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesRes = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// A null file name also passes this test; savePlaylist() then rejects it with
					// ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
						savePlaylist = true;
					}
					if (this.cancelled) {
						// Cancelled before expanding.
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = this.getResources();
						
						if (resources != null) {
							this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (this.expander != null) {
								
								// The resource ids default to 0, and getStringArray throws
								// Resources.NotFoundException for an id that does not exist.
								String[] files = resources.getStringArray(fileRes);
								String[] titles = resources.getStringArray(titleRes);
								String[] descriptions = resources.getStringArray(descriptionRes);
								String[] trackTypes = resources.getStringArray(trackTypesRes);
								// The description and modes are copied from the current playlist before
								// expanding, so the expanded result keeps the repeat, shuffle and
								// position settings.
								playlist = this.expander.setDescription(playlist.getDescription()).setRepeatMode(
										playlist.getRepeatMode()).setPlayOrder(playlist.getPlayOrder()).setCurrentTrack(playlist.getCurrentItem())
										.addTracks(files, titles, descriptions, trackTypes).expand();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					if (this.expander != null && this.expander.isCancelled()) {
						// The expansion was cancelled while it ran.
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistID);
					} else if (playlist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so that receivers read the expanded
							// copy.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", 
									playlist.getId());
							this.sendBroadcast(broadcastIntent);
						}
						// The save runs only after the EXPANDED broadcast has been sent, and it
						// overwrites the status with SAVING and then SAVED.
						if (savePlaylist) {
							savePlaylist(playlist, filename);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistID);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.action.SAVE".equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				playlist = Audio95483_PlaylistManager.getCurrentPlaylist();
				filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				this.savePlaylist(playlist, filename);
			} else if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand().
			}
		}
	}
	/**
	 * Handles Intents handled by onHandleIntent() as well as other types of Intents. 
	 * If an Intent contains the CANCEL action, cancels loading or expanding operations.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		
		if (intent != null) {
			if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// CANCEL is handled here on the main thread. Going through onHandleIntent() would
				// queue it behind the very work it is meant to cancel.
				this.cancelled = true;
				
				// Flag cancellation of any current read, write or expansion.
				if (this.fileStore != null) {
					this.fileStore.state = TaskState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// Stop the service.
				this.stopSelf();
			}
		}
		
		
		
		// CANCEL intents are still passed on to the queue, where onHandleIntent() ignores them.
		return super.onStartCommand(intent, flags, startID);
	}
}
