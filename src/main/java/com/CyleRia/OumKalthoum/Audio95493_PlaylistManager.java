/*
 * Performs playlist load, expand and save requests one at a time on a background thread and
 * reports each outcome by broadcast. Loading reads a stored playlist and rejects it when it is
 * older than a maximum age. Expanding builds a new playlist from four resource string arrays and
 * can save it afterwards, while saving writes the current playlist to a named file. The current
 * playlist lives in a static field, and each status change is persisted to private preferences for
 * the static query helpers. A cancel handled on the main thread marks the active store and
 * expander cancelled, and the worker checks for this once loading or expanding returns.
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

public class Audio95493_PlaylistManager extends IntentService {
	/**
	 * Private preferences file holding the persisted status, written by setStatus and read by
	 * getStatus without needing a service instance.
	 */
	private static final String PLAYLIST_MANAGER = "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager";

	private static final String ACTION_LOAD = "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.action.CANCEL";

	/**
	 * Result broadcasts; ACTION_ERROR always carries the status name so receivers can tell what
	 * failed or was cancelled.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_PLAYLIST_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MSECS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * One day is 24 * 60 * 60 = 86,400 seconds, which gives a default maximum age of 86,400,000
	 * ms.
	 */
	private static final long DEFAULT_MAX_AGE_SECS = 24 * 60 * 60L;
	private static final long DEFAULT_MAX_AGE_MSECS = DEFAULT_MAX_AGE_SECS * 1000L;

	private static final String PREF_STATUS = "STATUS";

	/**
	 * Shared by all instances and by static callers; set by a fresh load, a successful expansion
	 * or setCurrentPlaylist, and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Never reset within an instance, so once it is set every later load or expand handled by the
	 * same instance reports cancellation.
	 */
	private volatile boolean cancelRequested;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	/**
	 * Works with no service running and returns UNKNOWN when nothing is stored; valueOf throws
	 * IllegalArgumentException for a stored name that is not a PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences sp = context.getSharedPreferences(Audio95493_PlaylistManager.PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if ((sp != null) && sp.contains(PREF_STATUS))
			savedStatus = PlaylistStatus.valueOf(sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return savedStatus;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus savedStatus = getStatus(context);

		return (savedStatus == PlaylistStatus.LOADING) || (savedStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus savedStatus = getStatus(context);
		return (savedStatus == PlaylistStatus.SAVING) || (savedStatus == PlaylistStatus.EXPANDING);
	}

	public Audio95493_PlaylistManager() {
		super("Audio95493_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread, possibly while onHandleIntent is still working; while status is
	 * SAVING the store is left alone, otherwise a loading or saving store is marked cancelled for
	 * the worker to notice.
	 */
	@Override
	public void onDestroy() {
		// Try to cancel any active playlist file operations
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null)) {
			if (playlistFile.isLoading() || playlistFile.isSaving())
				playlistFile.state = TaskState.CANCELLED;
		}
		// Try to cancel any active playlist expander operations
		if ((expander != null) && (expander.isWaiting() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the main thread before IntentService queues the intent, so a cancel reaches the
	 * store and expander of a request already in progress; the queued cancel intent later does
	 * nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelRequested = true;
				// Try to cancel any active playlist file loading operations
				if (playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				// Try to cancel any active playlist expander operations
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handles one queued request at a time: each branch records an in-progress status, then sets a
	 * final status and sends a broadcast, and an expansion with saving requested adds a second
	 * status and broadcast from savePlaylist.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Playlist playlist = null;
			String playlistId = null, filename = "";
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A zero or negative age turns off the staleness check in loadPlaylist.
				final long maxAgeMsecs =
						intent.getLongExtra(EXTRA_MAX_AGE_MSECS, DEFAULT_MAX_AGE_MSECS);
				if ((filename != null) && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMsecs);
					// Checked after loadPlaylist returns because the flag, the store or the
					// expander can be cancelled from the main thread meanwhile; a cancelled load
					// is reported as an error even if a playlist came back.
					if (cancelRequested || ((playlistFile != null) && playlistFile.isCancelled()) ||
							((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, playlistId);
					} else if (playlist != null) {
						// Only a fresh playlist reaches here, since loadPlaylist returns null when
						// the file is stale, missing, failed or cancelled.
						currentPlaylist = playlist;
						broadcastPlaylistEvent(ACTION_PLAYLIST_LOADED, filename, null);
					} else {
						// Nothing usable was loaded; report the current status
						final Intent broadcastIntent = new Intent();

						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {

					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, playlistId);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// A missing id extra becomes 0, which getStringArray rejects with
				// Resources.NotFoundException.
				int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
				final Playlist tempPlaylist = currentPlaylist;
				if (tempPlaylist != null) {
					playlistId = tempPlaylist.getId();
					filesResId =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so with the flag set
					// savePlaylist still runs and then reports ERROR_SAVING.
					final boolean saveAfterExpanding =
							(!"".equals(filename) &&
									intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, tempPlaylist.getId());
						return;
					} else if (tempPlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							// Kept in a field rather than a local so the main thread can cancel it
							// while expand runs.
							expander = new PlaylistExpander(tempPlaylist.getId(), tempPlaylist.getName());
							if (expander != null) {
								final String[] playlistFiles = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								// The result keeps the current playlist's id, name, repeat mode,
								// play order and description, with tracks built from the four
								// resource arrays.
								playlist = expander.setRepeatMode(tempPlaylist.getRepeatMode())
										.setPlayOrder(tempPlaylist.getPlayOrder())
										.setDescription(tempPlaylist.getDescription())
										.addTracks(playlistFiles, titles, descriptions, trackTypes).expand();
							}
						}
					}
					// The expander may be cancelled from onStartCommand or onDestroy while expand
					// runs, so its state is checked before the result is used.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						currentPlaylist = playlist;
						broadcastPlaylistEvent(ACTION_PLAYLIST_EXPANDED, null,
								playlist.getId());
						// Saving follows the EXPANDED broadcast, so receivers hear of the
						// expansion before SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds at this moment; a null playlist ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMsecs) {
		Playlist tempPlaylist = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				final long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					// Track preparation has been cancelled or an error occurred
					if (!playlistFile.isCancelled())
						setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// now was taken before load, so the age includes the load time. With the
					// default 86,400,000 ms, a timestamp 90,000,000 ms before now is STALE, and a
					// future timestamp gives a negative age and is stale too. With maxAgeMsecs 0
					// or less, any timestamp is FRESH.
					final long age = now - playlistFile.timestamp;
					if ((maxAgeMsecs > 0) && ((age < 0) || (age > maxAgeMsecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						tempPlaylist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// Caught before its superclass IOException, so a missing file is reported as
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return tempPlaylist;
	}

	/**
	 * Replaces playlistFile with a store built from playlist, so a cancel in onStartCommand marks
	 * this store. A null playlist, a null or empty filename, or an IOException ends in
	 * ERROR_SAVING with ACTION_ERROR, and success ends in SAVED with ACTION_PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			// Set again because the expand path arrives here with status EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					success = true;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		if (success) {
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistEvent(ACTION_PLAYLIST_SAVED, filename, null);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the copy used by broadcasts and onDestroy, then persists the name with the
	 * synchronous commit, so getStatus sees it once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;

		SharedPreferences sp = getSharedPreferences(Audio95493_PlaylistManager.PLAYLIST_MANAGER,
				Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString(PREF_STATUS, newStatus.name());
				ed.commit();
			}
		}
	}

	private void broadcastPlaylistEvent(String action, String filename, String playlistId) {
		final Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(action);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Sends the current status, so callers set the final status before calling.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcastIntent);
	}

}
