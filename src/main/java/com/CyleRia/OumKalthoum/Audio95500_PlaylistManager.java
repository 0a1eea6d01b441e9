/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action. Each step records a PlaylistStatus in the volatile status
 * field and in shared preferences, so static helpers such as readStatus and isExpanding can report
 * progress to other components without binding. Results go out as broadcasts. A loaded or expanded
 * playlist is first stored in the static currentPlaylist and then announced, so receivers fetch it
 * through getCurrentPlaylist. A CANCEL intent is handled in onStartCommand on the main thread,
 * which flags the store or expander still in use by onHandleIntent.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95500_PlaylistManager extends IntentService {
	/**
	 * Static so receivers can read the playlist after the service has stopped. LOAD and EXPAND
	 * write it before their success broadcasts, and EXPAND and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Set only by a CANCEL intent in onStartCommand and never reset here. It is volatile because
	 * it is written on the main thread and read on the worker thread.
	 */
	private volatile boolean cancelled;
	/**
	 * Latest status, mirrored to shared preferences by updateStatus. broadcastError and the
	 * not-loaded broadcast copy its name into the STATUS extra, so it must be updated before those
	 * broadcasts are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The store and expander of the request in progress are kept in fields so onStartCommand and
	 * onDestroy can mark them cancelled from the main thread.
	 */
	private volatile PlaylistStore cache;
	private volatile PlaylistExpander expander;

	public Audio95500_PlaylistManager() {
		super("Audio95500_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	/**
	 * Returns the cached playlist only when the read succeeded and the file is fresh. Otherwise it
	 * returns null and leaves the reason in status: ERROR_LOADING, STALE or NOT_FOUND, or the
	 * status is left unchanged after a plain cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		cache = new PlaylistStore();
		if (cache != null) {
			try {
				// now is taken before load, so the time spent reading does not count toward the
				// file's age.
				final long now = System.currentTimeMillis();
				cache.load(this, filename);
				if ((cache.isCancelled() == true) || (cache.hasFailed() == true)) {
					/*
					 * Reading the playlist cache file was cancelled or failed.
					 */
					if (cache.hasFailed() == true) {
						updateStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					final long age = now - cache.timestamp;
					// A maxAgeMillis of zero or less turns the check off, and a negative age (a
					// timestamp in the future) counts as stale. Example: with the default 86400000
					// ms and a file written 25 hours ago, the age is 90000000, which exceeds the
					// limit, so STALE is set and null is returned.
					if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
						updateStatus(PlaylistStatus.STALE);	// Playlist is stale.
					} else { // Playlist is fresh.
						playlist = cache.getPlaylist(this /* context */);
						updateStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	/**
	 * Returns UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
	 * if the stored name matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	/**
	 * A null playlist, a null or empty filename, or an IOException during the write sets
	 * ERROR_SAVING and sends the error broadcast instead of PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			cache = new PlaylistStore(playlist);
			if (cache != null) {
				try {
					cache.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					/*
					 * Broadcast an intent saying that the playlist has been saved.
					 */
					Intent intent = new Intent();
					intent.setAction("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					error = true;
					e.printStackTrace();
				}
			}
		} else {
			error = true;
		}
		if (error) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null /* playlistId */);
		}
	}
	/**
	 * commit writes synchronously on the worker thread, so the stored status is in place before
	 * any broadcast that follows this call.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		/*
		 * Persist the latest status so that other components can read it.
		 */
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	/**
	 * Carries the current status name, so callers set status first. Filename and playlist id are
	 * added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	/**
	 * These checks read the persisted status, so they reflect the last step recorded, even after
	 * the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		// A load still running when the service is torn down is marked cancelled, but nothing is
		// cancelled while the status is SAVING.
		if ((status != PlaylistStatus.SAVING) && (cache != null) && ((cache.isLoading() == true) || (cache.isSaving() == true))) {
			cache.state = TaskState.CANCELLED;
		}
		if ((expander != null) && ((expander.isWaiting() == true) || (expander.isRunning() == true))) {
			expander.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// The default of 86400000 ms is 24 hours.
				long max_age = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, max_age);
					// Cancellation is checked before the result, so a CANCEL that arrived during
					// the read reports CANCELLED_LOADING even if a playlist came back.
					if ((cancelled == true)
							|| ((cache != null) && (cache.isCancelled() == true))
							|| ((expander != null) && (expander.isCancelled() == true))) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null /* playlistId */);
					} else if (playlist != null) {
						/*
						 * The playlist was loaded successfully.
						 */
						if (playlist != null) {
							/*
							 * Broadcast an intent saying that the playlist has been loaded.
							 */
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							/*
							 * Save the current playlist so that clients receiving the
							 * broadcast can access it.
							 */
							currentPlaylist = playlist;
							playlistLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlistLoadedIntent);
						}
					} else {
						/*
						 * Broadcast an intent saying that the playlist could not be loaded.
						 */
						Intent playlistNotLoadedIntent = new Intent();
						// Sent for stale, missing and unreadable files alike. The STATUS extra set
						// by loadPlaylist tells receivers which case applied.
						playlistNotLoadedIntent.setAction("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						playlistNotLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
						playlistNotLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(playlistNotLoadedIntent);
					}
				} else {
					// A missing or empty filename fails before any file is opened.
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null /* playlistId */);
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.action.EXPAND".equals(action)) {
				// Rebuilds the current playlist from four string-array resources whose ids come
				// from intent extras. A missing extra yields id 0, which getStringArray rejects
				// with Resources.NotFoundException.
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.getId();
					int filesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// Saving afterwards needs the flag and a filename that is not the empty
					// string. A null filename passes this test and is then rejected by
					// savePlaylist with ERROR_SAVING.
					final boolean saveAfterExpanding = (("".equals(filename) == false)
							&& intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false /* default */));
					Playlist expanded_playlist = null;
					
					// A CANCEL received before expansion starts ends the request without building
					// anything.
					if (cancelled == true) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null /* filename */, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The builder copies description, repeat mode, play order and
								// current item from the old playlist, then adds tracks from the
								// four arrays.
								expanded_playlist = (expander.setDescription(playlist.getDescription())
										.setRepeatMode(playlist.getRepeatMode())
										.setPlayOrder(playlist.getPlayOrder())
										.setCurrentTrack(playlist.getCurrentItem())
										.addTracks(files, titles, descriptions, trackTypes)
										.expand());
							}
						}
					}
					// Cancellation of the expander takes priority over any result it returned.
					if ((expander != null) && (expander.isCancelled() == true)) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null /* filename */, playlistId);
					} else if (expanded_playlist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						/*
						 * The playlist was expanded successfully.
						 */
						if (expanded_playlist != null) {
							/*
							 * Broadcast an intent saying that the playlist has been expanded.
							 */
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							/*
							 * Save the current playlist so that clients receiving the
							 * broadcast can access it.
							 */
							currentPlaylist = expanded_playlist;
							playlistExpandedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expanded_playlist.getId());
							sendBroadcast(playlistExpandedIntent);
						}
						// Runs after currentPlaylist is set and the EXPANDED broadcast is sent, so
						// receivers get the expanded playlist even if the save then fails.
						// savePlaylist then replaces the EXPANDED status.
						if (saveAfterExpanding == true) {
							savePlaylist(expanded_playlist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null /* filename */, playlistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries no
					// id.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null /* filename */, null /* playlistId */);
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist LOAD or EXPAND last stored in currentPlaylist.
				updateStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled here on the main thread because onHandleIntent runs queued intents one after
		// another and would only reach CANCEL after the current request ended. The CANCEL intent
		// is still queued by the superclass, and onHandleIntent ignores it there.
		if ((intent != null) && "com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (cache != null) {
				cache.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
	    return super.onStartCommand(intent, flags, startId);
	}
}
