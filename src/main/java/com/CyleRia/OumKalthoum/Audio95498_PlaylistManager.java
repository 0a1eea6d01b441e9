/*
 * An IntentService that loads a playlist from a file, builds an expanded playlist from
 * string-array resources, and saves a playlist, handling one request at a time on its worker
 * thread. Each step records a PlaylistStatus in a volatile field and in shared preferences, so the
 * static getStatus, isLoading, isSaving and isExpanding checks can read it from any context
 * without binding. The loaded or expanded playlist is kept in a static field, so EXPAND and SAVE
 * act on whatever an earlier LOAD or EXPAND left there. Results go out as broadcasts. CANCEL is
 * acted on in onStartCommand before queuing, by setting a flag and cancelling the current store or
 * expander.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95498_PlaylistManager extends IntentService {

	/**
	 * Mirrors the last status written to preferences; broadcastError and onDestroy read this copy
	 * instead of the preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand and onDestroy cancel these on the main thread while
	 * onHandleIntent is using them on the worker thread.
	 */
	private volatile PlaylistStore fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent in onStartCommand; nothing in this class resets it.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist stays available to getLoadedPlaylist after this service instance is
	 * destroyed.
	 */
	private static Playlist loadedPlaylist;

	public Audio95498_PlaylistManager() {
		super("Audio95498_PlaylistManager");
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Returns a playlist only if the load neither failed nor was cancelled and the file is young
	 * enough. With the one-day default of 86,400,000 ms, a file saved 2 hours ago gives fileAge
	 * 7,200,000 and FRESH. A file saved 25 hours ago gives STALE and null. A max age of 0 or less
	 * skips the check, and a negative age (timestamp ahead of now) counts as stale. A cancelled
	 * load leaves the status at LOADING and returns null.
	 */
	private Playlist loadPlaylist(String fileName, long maxLoadAgeMillis) {
		Playlist playlist = null;
		fileStore = new PlaylistStore();
		if (fileStore != null)
			try {
				// Taken before the load, so the time spent reading does not count toward the
				// file's age.
				long now = System.currentTimeMillis();
				fileStore.load(this, fileName);
				if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
					// if a max load age has been passed, check that the file is not too old
					long fileAge = now - fileStore.timestamp;
					if (maxLoadAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxLoadAgeMillis)) {
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else
						setStatus(PlaylistStatus.STALE);
				} else if (fileStore.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e){
				// Caught before IOException because it is a subclass, giving a missing file its
				// own status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; valueOf throws if the stored text is not
	 * a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager", 0);
		if (prefs != null) {
			if (prefs.contains("STATUS"))
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty file name with ERROR_SAVING and an error
	 * broadcast. Otherwise it moves through SAVING to SAVED and announces the file name, or falls
	 * back to ERROR_SAVING if the write throws.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStore(playlist);
			if (fileStore != null)
				try {
					fileStore.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					Intent newIntent = new Intent();
					newIntent.setAction("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.broadcast.PLAYLIST_SAVED");
					newIntent.addCategory(Intent.CATEGORY_DEFAULT);
					newIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(newIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
		}
	}

	/**
	 * commit() writes synchronously, so the new status is stored before any broadcast that
	 * follows, and receivers calling getStatus see it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reports the current status field, so callers set the status first; the file name and id
	 * extras are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent newIntent = new Intent();
		newIntent.setAction("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.broadcast.ERROR");
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		newIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
			newIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null)
			newIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(newIntent);
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as loading here, and in isSaving below.
	 */
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel everything
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null && (fileStore.isLoading() || fileStore.isSaving()))
				fileStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isWaiting() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Gets data from the incoming Intent
		if (intent != null) {
			String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// Defaults to one day in milliseconds when the sender gives no maximum age.
				long maxLoadAgeMillis = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(fileName, maxLoadAgeMillis);
					// Checked after the load because a CANCEL can arrive while it runs;
					// cancellation wins even if a playlist came back.
					boolean cancel = cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled());
					if (cancel) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (loadedPlaylist != null) {
						// Broadcast an Intent to indicate that a new playlist is available
						if (loadedPlaylist != null) {
							Intent newIntent = new Intent();
							newIntent.setAction("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.broadcast.PLAYLIST_LOADED");
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast, so receivers that call
							// getLoadedPlaylist get the new playlist.
							setLoadedPlaylist(loadedPlaylist);
							newIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(newIntent);
						}
					} else {
						// The STATUS extra tells receivers why nothing loaded: NOT_FOUND, STALE,
						// ERROR_LOADING, or LOADING if the load was cancelled inside the store.
						Intent newIntent = new Intent();
						newIntent.setAction("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						newIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
						newIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(newIntent);
					}
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the playlist left by a previous LOAD or EXPAND; with none it
				// reports ERROR_EXPANDING.
				Playlist orphanedPlaylist = getLoadedPlaylist();
				if (orphanedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String orphanedPlaylistId = orphanedPlaylist.getId();
					int builtInFilesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					int builtInTitlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					int builtInDescriptionsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int builtInTrackTypesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// A null file name passes this test ("".equals(null) is false), and
					// savePlaylist then turns it into ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, orphanedPlaylist.getId());
					} else if (orphanedPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(orphanedPlaylist.getId(), orphanedPlaylist.getName());
							if (expander != null) {
								String[] builtInFiles = res.getStringArray(builtInFilesResId);
								String[] buildInTitles = res.getStringArray(builtInTitlesResId);
								String[] builtInDescriptions = res.getStringArray(builtInDescriptionsResId);
								String[] builtInTrackTypes = res.getStringArray(builtInTrackTypesResId);
								// The new playlist keeps the old one's description, play order,
								// repeat mode and current item, and takes its tracks from the four
								// resource arrays.
								expandedPlaylist = expander.setDescription(orphanedPlaylist.getDescription()).setPlayOrder(orphanedPlaylist.getPlayOrder()).setRepeatMode(orphanedPlaylist.getRepeatMode()).setCurrentTrack(orphanedPlaylist.getCurrentItem())
										.addTracks(builtInFiles, buildInTitles, builtInDescriptions, builtInTrackTypes).expand();
							}
						}
					}
					boolean cancel = cancelled || (expander != null && expander.isCancelled());
					if (cancel) {
						// Skips a second error broadcast when the early cancelled check above
						// already reported it.
						if (status != PlaylistStatus.CANCELLED_EXPANDING) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, orphanedPlaylistId);
						}
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent newIntent = new Intent();
							newIntent.setAction("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = expandedPlaylist;
							newIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(newIntent);
						}
						// The save runs after the EXPANDED broadcast, so the status then moves on
						// to SAVING and SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, fileName);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, orphanedPlaylistId);
					}
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getLoadedPlaylist(), intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
			} else if ("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.action.CANCEL".equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so a CANCEL reaches the work in progress
	 * instead of waiting in the queue. It still passes to super, and onHandleIntent ignores
	 * CANCEL. stopSelf then asks the service to stop.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents are queued and sent in sequence to onHandleIntent
		// However, onHandleIntent must be interrupted by Intents with CANCEL action
		if (intent != null) {
			String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (fileStore != null)
					fileStore.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
