/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome by broadcast. onHandleIntent picks the work from the intent action. It
 * uses a PlaylistStore for file I/O or a PlaylistExpander to build a playlist from string-array
 * resources. The result goes into the static currentPlaylist, which other components read back
 * after a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast. Each stage is written to
 * SharedPreferences through updateStatus, so the static readStatus helpers can query progress from
 * any context, and a CANCEL action is caught in onStartCommand on the main thread to flag the
 * running worker.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95415_PlaylistManager extends IntentService {
	
	public Audio95415_PlaylistManager() {
		super("Audio95415_PlaylistManager");
	}

	/**
	 * Last status set by updateStatus, whose name broadcastError copies into the STATUS extra. The
	 * mutable fields are volatile because onStartCommand and onDestroy run on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Store and expander of the most recent operation; each load, save or expand replaces one of
	 * them, and they are checked for cancellation afterwards.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Shared across instances: a successful load or expand sets it, EXPAND and SAVE read it, and
	 * receivers read it through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	//READ
	
	static PlaylistStatus readStatus(ContextWrapper parent) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		// Reads the value updateStatus writes, giving UNKNOWN when no status was ever stored;
		// valueOf throws IllegalArgumentException if the stored name matches no constant.
		SharedPreferences prefs = parent.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager", 0);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				s = PlaylistStatus.valueOf(prefs.getString("STATUS",
																PlaylistStatus.UNKNOWN.name()));
			}
		}
		return s;
	}
	
	static boolean isExpanding(ContextWrapper parent) {
		return readStatus(parent) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper parent) {
		PlaylistStatus s = readStatus(parent);
    	return s == PlaylistStatus.LOADING || 
    		   s == PlaylistStatus.EXPANDING;
    }
	
	static boolean isSavingOrExpanding(ContextWrapper parent) {
		PlaylistStatus s = readStatus(parent);
    	return s == PlaylistStatus.SAVING || 
    		   s == PlaylistStatus.EXPANDING;
    }

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
    public void onDestroy() {
		// A store that is saving is not cancelled while status is SAVING, so stopping the service
		// does not abort a write in progress; loads and a waiting or running expansion are
		// cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null
			&& (playlistStore.isLoading() || playlistStore.isSaving())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isWaiting() || expander.isRunning())) {
			expander.cancel();
		}
    	super.onDestroy();
    }
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		String action = intent.getAction();
    		// Handled here because onStartCommand runs on the main thread as the intent arrives,
    		// so it can flag work that onHandleIntent is already running; the CANCEL intent still
    		// goes on to the queue through the super call.
    		if ("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.action.CANCEL".equals(action)) {
    			cancelled = true;
    			if (playlistStore != null) {
    				playlistStore.state = TaskState.CANCELLED;
    			}
    			if (expander != null) {
    				expander.cancel();
    			}
    			stopSelf();
    		}
    	}
    	return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				String filename =
						intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, one day; a value of zero or less turns
				// off the staleness check in loadPlaylist.
				long maxAgeMS = intent.getLongExtra(
						"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist p = loadPlaylist(filename, maxAgeMS);
					// Cancellation is checked after loading, so a CANCEL that arrived during the
					// load turns any result into CANCELLED_LOADING.
					if (cancelled
							|| (playlistStore != null && playlistStore.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (p == null) {
						// Reached when loadPlaylist returned null without cancellation; the STATUS
						// extra carries the reason set there, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent mIntent = new Intent();
						mIntent.setAction("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						mIntent.addCategory(Intent.CATEGORY_DEFAULT);
						mIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS",
								status.name());
						mIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(mIntent);
					}
					else {
						Intent mIntent = new Intent();
						mIntent.setAction("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_LOADED");
						mIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast is sent, so receivers calling
						// getCurrentPlaylist see the new playlist.
						currentPlaylist = p;
						mIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(mIntent);
					}
				}
			}
			else if ("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist p = null;
				String playlistID = null;
				Resources res = null;
				// EXPAND builds on the playlist already held in currentPlaylist, so a load or
				// setCurrentPlaylist must have supplied one; without it the request ends with
				// ERROR_EXPANDING.
				p = getCurrentPlaylist();
				if (p != null) {
					playlistID = p.getId();
				}
				else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// All four resource IDs must name string arrays; each defaults to 0 when its extra
				// is absent.
				int filesResID =
						intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResID =
						intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descsResID =
						intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int typesResID =
						intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// Saving after expansion needs both the flag and a filename that is not empty.
				boolean save =
						!"".equals(filename) &&
						intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false);
				if (cancelled) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, p.getId());
					return;
				}
				else if (p != null) {
					res = this.getResources();
					if (res != null) {
						// A new expander is made for each request from the current playlist's id
						// and name. The chained setters copy its description, repeat mode, play
						// order and current item, and addTracks takes the four parallel arrays
						// before expand builds the result.
						expander = new PlaylistExpander(p.getId(),
								p.getName());
						if (expander != null) {
							String[] files = res.getStringArray(filesResID);
							String[] titles = res.getStringArray(titlesResID);
							String[] descs = res.getStringArray(descsResID);
							String[] types = res.getStringArray(typesResID);
							p = expander
								.setDescription(p.getDescription())
								.setRepeatMode(p.getRepeatMode())
								.setPlayOrder(p.getPlayOrder())
								.setCurrentTrack(p.getCurrentItem())
								.addTracks(files, titles, descs, types)
								.expand();
						}
						else
							p = null;
					}
					else
						p = null;
				}
				// A cancelled expander overrides any result it produced, so a cancelled expansion
				// never replaces currentPlaylist.
				if (expander != null && expander.isCancelled()) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
				}
				else if (p != null) {
					updateStatus(PlaylistStatus.EXPANDED);
					if (p != null) {
						Intent mIntent = new Intent();
						mIntent.setAction("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						mIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = p;
						mIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", p.getId());
						sendBroadcast(mIntent);
					}
					// The save runs on this same worker thread after the EXPANDED broadcast, so
					// listeners may act on the new playlist before it is written.
					if (save) {
						savePlaylist(p, filename);
					}
				}
				else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			}
			else if ("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.action.SAVE".equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// SAVE writes whatever currentPlaylist holds; with none, savePlaylist ends in
				// ERROR_SAVING.
				Playlist p = getCurrentPlaylist();
				String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				savePlaylist(p, filename);
			}
			else if ("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Returns the stored playlist only when the load finished, was not cancelled, did not fail and
	 * is fresh; every other path returns null after recording why in the status.
	 */
	private Playlist loadPlaylist(final String filename,
								  final long maxAgeMS) {
		Playlist retval = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The time is taken before loading, so the time spent loading does not count
				// toward the age.
				long nowMS = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					long ageMS =
						nowMS - playlistStore.timestamp;
					// Example: with the one-day default, a file stamped two days ago gives ageMS
					// 172800000 > 86400000 and is STALE; a timestamp in the future gives a
					// negative age and is also STALE.
					if (maxAgeMS > 0 && (ageMS < 0 || ageMS > maxAgeMS)) {
						updateStatus(PlaylistStatus.STALE);
					}
					else {
						retval = playlistStore.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistStore.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is its subclass, so a
				// missing file is reported as NOT_FOUND rather than ERROR_LOADING.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return retval;
	}

	/**
	 * Success sets SAVED, broadcasts PLAYLIST_SAVED and returns early; a null playlist, a null or
	 * empty filename or an IOException all fall through to ERROR_SAVING and the error broadcast.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(p);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);
				Intent mIntent = new Intent();
				mIntent.setAction("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_SAVED");
				mIntent.addCategory(Intent.CATEGORY_DEFAULT);
				mIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(mIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the in-memory status and its SharedPreferences copy in step; commit writes
	 * synchronously, so readStatus in another component sees the new value once this returns.
	 */
	private void updateStatus(PlaylistStatus s) {
		status = s;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS",
						s.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the current status, so callers set the error status with
	 * updateStatus before calling this.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent mIntent = new Intent();
		mIntent.setAction("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.ERROR");
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) mIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		if (playlistID != null) mIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		sendBroadcast(mIntent);
	}
}
