/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a stored playlist and accepts
 * it only while it is younger than a maximum age, EXPAND builds a fuller playlist from the current
 * one plus four string-array resources, and SAVE writes the current playlist to a file. Each
 * outcome becomes a PlaylistStatus, which is kept in a field, persisted to shared preferences so
 * that static helpers can read it from any ContextWrapper, and then announced by broadcast. A
 * loaded or expanded playlist is stored in a static field before its broadcast is sent, so
 * receivers fetch it with getCurrentPlaylist. CANCEL is caught in onStartCommand on the calling
 * thread, where it raises flags that the queued work checks.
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

public class Audio94045_PlaylistManager extends IntentService {
	private static final String PREFS_NAME 
		= "com.CyleRia.OumKalthoum.Audio94045.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";

	/**
	 * Shared by every instance in the process. EXPAND reads it, and it is replaced only after a
	 * successful load or expansion or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Written on the worker thread and read by onDestroy and broadcastError; volatile so that
	 * other threads see the latest value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL request in onStartCommand and never reset, so any later LOAD or EXPAND on
	 * this instance reports itself as cancelled.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Hold the store and expander of the latest task so that onStartCommand and onDestroy can
	 * cancel them from another thread.
	 */
	private volatile PlaylistStore fileStore;
	private volatile PlaylistExpander expander;
	
	public Audio94045_PlaylistManager() {
		super("Audio94045_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when the load succeeds and the file is fresh. Every other
	 * outcome returns null and leaves its reason in status: CANCELLED_LOADING, ERROR_LOADING,
	 * STALE or NOT_FOUND.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			try {
				// The clock is read before loading, so the time the read takes does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				if (fileStore.isCancelled() || fileStore.hasFailed()) {
					// it was cancelled or empty
					setStatus(fileStore.isCancelled()
						? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
				else {
					long age = now - fileStore.timestamp;
					// A maxAge of zero or less turns the age check off. With the one-day default
					// of 86400000 ms, a file stamped 90000000 ms ago has age 90000000 and is
					// STALE. A timestamp in the future gives a negative age and is also STALE.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Reads the persisted status rather than the field, so it works without a service instance. A
	 * missing key yields UNKNOWN, and valueOf throws if the stored text names no PlaylistStatus
	 * constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = 
			ctxWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
			String name = prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio94045_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Rejects a null playlist, or a null or empty filename, with ERROR_SAVING and an error
	 * broadcast. Otherwise it marks SAVING, writes the file and broadcasts PLAYLIST_SAVED with the
	 * filename, or sets ERROR_SAVING on an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		Intent intent;
		
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			
			// The new store wraps the playlist and replaces the field, so a later CANCEL or
			// onDestroy acts on this save.
			fileStore = new PlaylistStore(playlist);
			if (fileStore == null) {
				return;
			}
			
			try {
				fileStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				// Broadcast that the playlist was saved
				intent = new Intent();
				intent.setAction("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
				
				sendBroadcast(intent);
				
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * commit writes synchronously, so once this returns the static status helpers already see the
	 * new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// save the status to prefs
		SharedPreferences prefs
			= getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reports the current status field, so callers must set the status first. The filename and
	 * playlist id are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent;
		
		// Broadcast an error via intent
		intent = new Intent();
		intent.setAction("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.ERROR");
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
	
	static boolean isExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		return 
			(status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts as loading here, and isSaving below also counts it as saving.
	 */
	static boolean isLoading(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		return 
			(status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		return 
			(status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The store is marked cancelled only when the status is not SAVING, so a save under way is
		// left to finish. A running or waiting expander is always cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null 
			&&  (fileStore.isLoading() || fileStore.isSaving())) {
				fileStore.state = TaskState.CANCELLED;
			}
		}
		if (expander != null 
			&& (expander.isRunning() || expander.isWaiting())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename 
					= intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				final long maxAge 
					= intent.getLongExtra(
						"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						86400000L);
				
				// A missing filename fails at once. Otherwise the load runs and its result is
				// judged with the cancel checks first, so a cancel wins even over a playlist that
				// did load.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					
					if (cancelled
						|| (fileStore != null && fileStore.isCancelled())
						|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist == null) {
						// Broadcast a PLAYLIST_NOT_LOADED status via intent
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS carries the reason that loadPlaylist left, such as STALE or
						// NOT_FOUND.
						notLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
						notLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoadedIntent);
					}
					else {
						if (playlist != null) {
							// Publish the playlist and broadcast that it was loaded
							Intent loadedIntent = new Intent();
							loadedIntent.setAction("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast is sent, so a receiver calling
							// getCurrentPlaylist sees the new playlist.
							currentPlaylist = playlist;
							loadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loadedIntent);
						}
					}
				}
			}
			else if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Takes a local copy of the shared reference, so a concurrent setCurrentPlaylist
				// cannot change what is expanded; its id is kept for error broadcasts.
				final Playlist playlist0 = currentPlaylist;
				if (playlist0 != null) {
					final String playlistId0 = playlist0.getId();
					final int filenamesResId 
						= intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId
						= intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId
						= intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId
						= intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename =
						intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing filename with the flag set still
					// gives true, and savePlaylist then fails it with ERROR_SAVING.
					final boolean shouldSave =
						(!"".equals(filename)
						&&  intent.getBooleanExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
							false));
					
					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist0.getId());
						return;
					}
					else {
						final Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(
									playlist0.getId(),
									playlist0.getName());
							if (expander != null) {
								String[] filenames
									= res.getStringArray(filenamesResId);
								String[] titles 
									= res.getStringArray(titlesResId);
								String[] descriptions 
									= res.getStringArray(descriptionsResId);
								String[] trackTypes
									= res.getStringArray(trackTypesResId);
									
								// The new playlist keeps the current description, repeat mode,
								// play order and current item, and takes its tracks from the four
								// resource arrays, passed to addTracks in this order.
								playlist = 
									expander
									.setDescription(playlist0.getDescription())
									.setRepeatMode(playlist0.getRepeatMode())
									.setPlayOrder(playlist0.getPlayOrder())
									.setCurrentTrack(playlist0.getCurrentItem())
									.addTracks(filenames, titles, descriptions,
										trackTypes)
									.expand();
							}
						}
					}
					
					// A cancelled expander wins over any result, and a null result is an error.
					// Otherwise the playlist is published and broadcast, then saved under the
					// given filename when asked.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId0);
					}
					else if (playlist == null) {
						// Error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId0);
					}
					else {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
							// Publish the playlist and broadcast that it was expanded
							final Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							expandedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", 
									playlist.getId());
							sendBroadcast(expandedIntent);
						}
						
						if (shouldSave) {
							savePlaylist(playlist, filename);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			}
			else if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set here and again inside savePlaylist; a null current playlist or
				// filename ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist playlist = currentPlaylist;
				final String filename =
					intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				
				savePlaylist(playlist, filename);
			}
			else if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so CANCEL can reach work
			// already running in onHandleIntent. The intent still goes to super, which queues it,
			// and onHandleIntent then does nothing with it.
			if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
