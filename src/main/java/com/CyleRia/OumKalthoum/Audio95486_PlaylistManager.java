/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast. A LOAD reads a stored playlist and rejects it when it is
 * older than a maximum age. An EXPAND builds a playlist from four string-array resources, keeping
 * the current playlist's settings, and can save the result; a SAVE writes the current playlist to
 * a file. The result goes into the static currentPlaylist, because the broadcasts carry only a
 * filename or playlist ID and receivers read the playlist through getCurrentPlaylist. Each status
 * change is also written to shared preferences for readStatus and the is* helpers, while a CANCEL
 * is handled on the main thread in onStartCommand by flagging the store and expander that the
 * worker is using.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95486_PlaylistManager extends IntentService {
	/**
	 * Written by the worker thread and read on the main thread in onDestroy; volatile so either
	 * thread sees the latest value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The store and expander of the running request, replaced for each request; onStartCommand and
	 * onDestroy reach into them from the main thread to cancel work in progress.
	 */
	private volatile PlaylistStore fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL and never cleared in this class, so any later LOAD or EXPAND handled by the
	 * same instance also ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Shared across service instances and with the activity's receivers; replaced after a
	 * successful load or expand, and read by SAVE and EXPAND.
	 */
	private static Playlist currentPlaylist;

	//
	// Public actions and Extras
	//
	public static final String ACTION_LOAD = "com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.action.CANCEL";
	public static final String EXTRA_FILENAME = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";

	//
	// Public broadcasts and extras
	//
	public static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = "com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.broadcast.ERROR";

	//
	// State
	//
	public static final String PLAYLIST_PREFS_NAME = "com.CyleRia.OumKalthoum.Audio95486.PlaylistManager";
	/**
	 * Key under which setStatus stores the status enum name in the PLAYLIST_PREFS_NAME
	 * preferences.
	 */
	public static final String PREF_STATUS = "STATUS";

	public Audio95486_PlaylistManager() {
		super("Audio95486_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					// onHandleIntent checks fileStore.isCancelled() after the load returns and
					// reports CANCELLED_LOADING.
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The CANCEL intent is still passed to super below, and onHandleIntent does
				// nothing with it.
				stopSelf();
			}
		}
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null
					&& (fileStore.isLoading()
							|| fileStore.isSaving())) {
				fileStore.state = TaskState.CANCELLED;
			}
		}
		if (expander != null
				&& (expander.isWaiting()
						|| expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day, 1000*60*60*24 = 86,400,000 ms, which loadPlaylist uses as
				// its maximum age in milliseconds.
				final long maxSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24);
				// A missing or empty filename is reported as ERROR_LOADING without creating a
				// store.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxSecs);
					// Cancellation takes priority over the load result: even a playlist that did
					// load is discarded once any cancel flag is set.
					if (cancelled
							|| (fileStore != null && fileStore.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist == null) {
						final Intent bcast = new Intent();
						bcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						bcast.addCategory(Intent.CATEGORY_DEFAULT);
						bcast.putExtra(EXTRA_STATUS, status.name());
						bcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(bcast);
					} else {
						if (loadedPlaylist != null) {
							final Intent bcast = new Intent();
							bcast.setAction(BROADCAST_PLAYLIST_LOADED);
							bcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored in the static field before the broadcast goes
							// out, so a receiver calling getCurrentPlaylist sees it.
							currentPlaylist = loadedPlaylist;
							bcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(bcast);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the playlist left by an earlier load or expand; with none,
				// it ends as ERROR_EXPANDING with no filename or ID in the error broadcast.
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				Playlist expanded = null;
				if (playlist != null) {
					playlistId = playlist.getId();
					// The four extras are resource IDs of string arrays for files, titles,
					// descriptions and track types, passed to addTracks in that order.
					final int fileResourcesId = intent
							.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titleResourcesId = intent
							.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResourcesId = intent
							.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResourcesId = intent
							.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null filename still passes this test, so the save flag is read and
					// savePlaylist then reports ERROR_SAVING; only an empty string turns saving
					// off here.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent
								.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
	
					// Checked before any resources are read, so a cancel that arrived earlier
					// skips building the expander.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else {
						if (playlist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								expander = new PlaylistExpander(playlist.getId(),
										playlist.getName());
								if (expander != null) {
									final String[] files = resources.getStringArray(fileResourcesId);
									final String[] titleResources = resources.getStringArray(titleResourcesId);
									final String[] descriptionsResources = resources
											.getStringArray(descriptionsResourcesId);
									final String[] trackTypesResources = resources
											.getStringArray(trackTypesResourcesId);
			
									// Copies description, repeat mode, play order and current
									// track from the existing playlist, then adds the tracks and
									// builds the new playlist.
									expanded = expander
											.setDescription(playlist.getDescription())
											.setRepeatMode(playlist.getRepeatMode())
											.setPlayOrder(playlist.getPlayOrder())
											.setCurrentTrack(playlist.getCurrentItem())
											.addTracks(files,
												titleResources,
												descriptionsResources,	
												trackTypesResources)
											.expand();
								}
							}
						}
					}
					// Checked after expand() because a cancel from onStartCommand can stop the
					// expander while it runs.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							final Intent bcast = new Intent();
							bcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							bcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast, as in a load; the broadcast carries
							// only the new playlist's ID.
							currentPlaylist = expanded;
							bcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
									expanded.getId());
							sendBroadcast(bcast);
						}
						// Saving follows the EXPANDED broadcast, so receivers get the new playlist
						// before the SAVED or error broadcast from savePlaylist.
						if (saveAfterExpanding) {
							savePlaylist(expanded, filename);
						}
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
				// Saves whatever playlist is current; a null playlist or a missing filename ends
				// as ERROR_SAVING inside savePlaylist.
				Playlist playlist = currentPlaylist;
				String filename = intent
					.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Returns the stored playlist only when the store loaded it without cancelling or failing and
	 * it is fresh enough; in every other case it returns null, and the status says why, except
	 * that a failed or cancelled store leaves the status unchanged.
	 */
	private Playlist loadPlaylist(final String filename,
			final long maxAgeMillis) {
		Playlist loaded = null;
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			try {
				// The time is taken before loading, so a slow load does not add to the measured
				// age.
				final long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				if (!(fileStore.isCancelled()
						|| fileStore.hasFailed())) {
					final long ageMillis = now
						- fileStore.timestamp;
					// A maximum age of zero or less turns the check off. Otherwise a timestamp in
					// the future (negative age) or one older than the limit is stale: with the
					// one-day default, a file saved 36 hours ago has an age of 129,600,000 ms,
					// which is more than 86,400,000, so it is rejected.
					if (maxAgeMillis > 0
							&& (ageMillis < 0
									|| ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loaded = fileStore
								.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (final FileNotFoundException ex) {
				// Caught before IOException, of which it is a subclass, so a missing file becomes
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loaded;
	}

	/**
	 * Writes through a new store that replaces fileStore, so onStartCommand and onDestroy see the
	 * save in progress; success sends PLAYLIST_SAVED, while bad input or an IOException sends an
	 * error broadcast with ERROR_SAVING.
	 */
	private void savePlaylist(final Playlist playlist,
			final String filename) {
		if (playlist == null
				|| filename == null
				|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Set again because an EXPAND arrives here with status EXPANDED; SAVING also keeps
			// onDestroy from cancelling this store.
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent bcast = new Intent();
					bcast.setAction(BROADCAST_PLAYLIST_SAVED);
					bcast.addCategory(Intent.CATEGORY_DEFAULT);
					bcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(bcast);
				} catch (IOException ex) {
					ex.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Updates the field and stores the enum name with commit(), which writes synchronously, so a
	 * readStatus call right afterwards sees the new value.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PREF_STATUS, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; a stored name goes back through valueOf,
	 * which throws IllegalArgumentException for a name that matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				String name = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(name);
			}
		}
		return result;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Sends the current status field, so callers call setStatus first; the filename and playlist
	 * ID extras are added only when non-null.
	 */
	private void broadcastError(final String filename,
			final String playlistId) {
		Intent bcast = new Intent();
		bcast.setAction(BROADCAST_ERROR);
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		sendBroadcast(bcast);
	}

	/**
	 * These helpers read the stored status, so they reflect the last setStatus of any service
	 * instance, including one that has since stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return Audio95486_PlaylistManager.readStatus(context) 
				== PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audio95486_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.LOADING 
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audio95486_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
}
