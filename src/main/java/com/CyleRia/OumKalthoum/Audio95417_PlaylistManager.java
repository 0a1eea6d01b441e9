/*
 * Runs playlist load, expand and save jobs one intent at a time on a background worker, and
 * reports each outcome by broadcast. A LOAD reads a stored playlist and accepts it only if it is
 * young enough. An EXPAND rebuilds the current playlist from four string-array resources, and a
 * SAVE writes the current playlist to a file. Results reach other components through the static
 * current playlist, which is set before each success broadcast, and through a status kept both in
 * a field and in private preferences, where the static helpers read it. A CANCEL is caught in
 * onStartCommand, ahead of the worker queue, and flags the running store and expander.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95417_PlaylistManager extends IntentService {
	/**
	 * Shared with other components through the static accessors; this class replaces it only after
	 * a successful load or expansion, so it holds the last good playlist for as long as the
	 * process lives.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set on the main thread by a CANCEL and read on the worker thread, hence volatile; this class
	 * only ever sets it to true, so later intents handled by the same service instance also see
	 * it.
	 */
	private volatile boolean cancelled;
	/**
	 * The expander and the file store are kept in fields rather than locals so onStartCommand and
	 * onDestroy can reach the job in progress from the main thread and cancel it.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Mirrors the last value passed to saveStatus; broadcast extras read this field, so it must be
	 * set before any error or not-loaded broadcast is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore fileStore;
	
	public Audio95417_PlaylistManager() {
		super("Audio95417_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Reads the last status stored in the preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		// UNKNOWN is returned when the preferences hold no STATUS key, for example before
		// saveStatus has ever run.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs =
			ctx.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// The stored string must be the name of a PlaylistStatus constant; saveStatus
				// writes only ps.name(), so every value it stores can be read back here.
				result = PlaylistStatus.valueOf(statusName);
			}
		}
		
		return result;
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		// These checks read the persisted value, not the instance field, so they work from
		// components that have no reference to the running service.
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		boolean result = false;
		
		PlaylistStatus status = readStatus(ctx);
		result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		boolean result = false;
		
		PlaylistStatus status = readStatus(ctx);
		result = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		/*
		cancelling the load ASAP */
		if (status != PlaylistStatus.SAVING && fileStore != null
			&& (fileStore.isLoading() || fileStore.isSaving())) {
			// The store is left alone while the recorded status is SAVING, so destroying the
			// service does not interrupt a save; a load in progress is flagged as cancelled.
			fileStore.state = TaskState.CANCELLED;
		}
		
		/*
		cancelling the expansion ASAP */
		if (expander != null && (expander.isWaiting() || expander.isRunning())) {
			// Only a waiting or running expander is cancelled; a finished one is left untouched.
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, one queued intent at a time, so the LOAD,
		// EXPAND and SAVE branches never overlap within one instance.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.action.LOAD".equals(action)) {
				// The status is recorded before any work, so readStatus reports LOADING while the
				// file is read.
				saveStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				/* defaults to one day */
				final long maxAgeMillis = intent.getLongExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// The max-age default of 86400000 ms is one day (24 × 60 × 60 × 1000), and 0 or
				// less accepts any age. A null or empty filename skips loading and reports
				// ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					// loadPlaylist returns a playlist only on its FRESH path. Otherwise it returns
					// null, leaving the status STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
					// if the store was cancelled or failed.
					Playlist pl = loadPlaylist(filename, maxAgeMillis);
					// Any of three cancellation signals (the service flag, the store's state or a
					// leftover expander's state) diverts to CANCELLED_LOADING instead of a result
					// broadcast.
					if (!cancelled &&
						(fileStore == null || !fileStore.isCancelled()) &&
						(expander == null || !expander.isCancelled())) {
						
						final boolean broadcast = (pl != null);
						if (broadcast) {
							if (pl != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Published before sendBroadcast so a receiver that reads
								// getCurrentPlaylist on arrival sees the new playlist.
								currentPlaylist = pl;
								broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status extra tells receivers why nothing loaded, for example
							// STALE when the file is older than the max age, or NOT_FOUND.
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						saveStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					saveStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.action.EXPAND".equals(action)) {
				// Expansion works from currentPlaylist, so a successful LOAD or a
				// setCurrentPlaylist call must come first; with none, ERROR_EXPANDING is reported
				// with no filename or id.
				saveStatus(PlaylistStatus.EXPANDING);
				
				/*
				get the currently loaded playlist */
				final Playlist pl = currentPlaylist;
				if (pl != null) {
					final String pl_id = pl.getId();
					
					/*
					the resources' IDs to expand with... */
					final int fileNameRsrcId =
						intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titleRsrcId =
						intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descRsrcId =
						intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesRsrcId =
						intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					/*
					filename to save the expanded playlist in */
					final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// An empty filename forces saveAfter off. A null one does not, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfter = "".equals(filename) ? false
						: intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					Playlist expandedPlaylist;
					// A CANCEL that arrived before this point stops the expansion before any
					// resource is read.
					if (cancelled) {
						saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.getId());
						return;
					} else if (pl != null) {
						/*
						Retrieve resources for the playlist... */
						final Resources rsrcs = getResources();
						if (rsrcs != null) {
							// Stored in the field before it runs so a CANCEL handled on the main
							// thread can reach it.
							expander = new PlaylistExpander(pl.getId(), pl.getName());
							if (expander != null) {
								// Each ID must name a string-array resource; getStringArray throws
								// Resources.NotFoundException for an unknown ID, including the
								// default 0. The loaded playlist's description, repeat mode, play
								// order and current item are copied onto the expander before these
								// tracks are added and expand() builds the result.
								final String[] files = rsrcs.getStringArray(fileNameRsrcId);
								final String[] titles = rsrcs.getStringArray(titleRsrcId);
								final String[] descs = rsrcs.getStringArray(descRsrcId);
								final String[] trackTypes = rsrcs.getStringArray(trackTypesRsrcId);
								
								/*
								expand the loaded playlist */
								expandedPlaylist = expander
									.setDescription(pl.getDescription())
									.setRepeatMode(pl.getRepeatMode())
									.setPlayOrder(pl.getPlayOrder())
									.setCurrentTrack(pl.getCurrentItem())
									.addTracks(files, titles, descs, trackTypes)
									.expand();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
					
					// Cancellation is checked before the result, so a playlist returned by a
					// cancelled expander is dropped.
					if (expander != null && expander.isCancelled()) {
						/*
						we were cancelled - not seriously an error... */
						saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl_id);
					} else if (expandedPlaylist != null) {
						saveStatus(PlaylistStatus.EXPANDED);
						
						/*
						broadcast the expanded playlist */
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							/*
							keep the expanded playlist as the current one */
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
								expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						/*
						save the expanded playlist if requested */
						if (saveAfter) {
							// Saving rewrites the status to SAVING and then to SAVED or
							// ERROR_SAVING, so after a save-after expansion readStatus no longer
							// reports EXPANDED.
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						saveStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, pl_id);
					}
				} else {
					saveStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.action.SAVE".equals(action)) {
				// A null current playlist or a null or empty filename ends in ERROR_SAVING and an
				// error broadcast.
				saveStatus(PlaylistStatus.SAVING);
				
				/*
				get the currently loaded playlist */
				savePlaylist(currentPlaylist,
					intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
			} else if ("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.action.CANCEL".equals(action)) {
				
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			// CANCEL is handled here on the main thread because onHandleIntent would see it only
			// after the running job finished; stopSelf then leads to onDestroy. The intent still
			// goes to super, which queues it, and its onHandleIntent branch does nothing.
			if ("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.action.CANCEL".equals(action)) {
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
	
	/**
	 * Loads the playlist from the given file unless it is older than maxAgeMillis.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist plist = null;
		
		fileStore = new PlaylistStore(); /*
											create an empty store and try to fill it in from a file on local storage */
		if (fileStore != null) {
			try {
				// The time is taken before reading, so the time spent reading is not counted in
				// the file's age.
				final long now = System.currentTimeMillis();
				
				fileStore.load(this, filename);
				// A cancelled or failed store yields null without changing the status.
				if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
					final long age = now - fileStore.timestamp;
					// Example: now 10,000 and timestamp 4,000 give an age of 6,000, which is fresh
					// for the one-day default and stale for a max age of 5,000. A timestamp later
					// than now gives a negative age, which is stale unless maxAgeMillis is 0 or
					// less.
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						plist = fileStore.getPlaylist(this);
						saveStatus(PlaylistStatus.FRESH);
					} else {
						saveStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file reports NOT_FOUND rather than ERROR_LOADING.
				saveStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				saveStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return plist;
	}
	
	private void savePlaylist(Playlist plist, String filename) {
		if (plist != null && filename != null && !"".equals(filename)) {
			saveStatus(PlaylistStatus.SAVING);
			
			// Replacing fileStore lets onDestroy see that a save is in progress.
			fileStore = new PlaylistStore(plist);
			if (fileStore != null) {
				try {
					fileStore.save(this, filename);
					saveStatus(PlaylistStatus.SAVED);
					
					/*
					finished saving... broadcast that the playlist was saved */
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					// Returning here skips the shared error tail below, which every other path
					// through this method reaches.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		saveStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void saveStatus(PlaylistStatus ps) {
		// The field is set first because the broadcasts read status, not the argument.
		status = ps;
		
		SharedPreferences prefs =
			getSharedPreferences("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", ps.name());
				// commit writes synchronously, so a readStatus call made after this returns sees
				// the new value.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so each caller records its outcome with saveStatus
		// before calling this.
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
}
