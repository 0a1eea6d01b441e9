/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome by broadcast. Results pass through the static currentPlaylist field
 * rather than inside the intent: load and expand set it before broadcasting, while expand and save
 * read it as their input. Every step records a PlaylistStatus both in a volatile field and in
 * shared preferences, so other components can poll it through readStatus. Cancel intents are
 * caught in onStartCommand on the main thread, which sets a flag and cancels the running store or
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

/*
 * Asynchronously load a playlist; save or expand the current playlist, then save it.
 */
public class Audio94036_PlaylistManager extends IntentService {

	/**
	 * Broadcast actions sent back to listeners, each with CATEGORY_DEFAULT; they name their
	 * subject by FILENAME_TAG or PLAYLIST_ID_TAG instead of carrying the playlist.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_LOADED    = "com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED     = "com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED  = "com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR				= "com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.ERROR";

	/**
	 * Actions accepted by onHandleIntent; CANCEL is acted on in onStartCommand instead, since
	 * queued intents only run after the current one finishes.
	 */
	public static final String ACTION_SAVE   = "com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.action.SAVE";
	public static final String ACTION_LOAD   = "com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.action.CANCEL";

	/**
	 * Shared-preferences file that holds the last status under STATUS_TAG; setStatus writes it and
	 * readStatus reads it.
	 */
	public static final String PREFS = "com.CyleRia.OumKalthoum.Audio94036.PlaylistManager";
	public static final String STATUS_TAG = "STATUS";

	private static final String PLAYLIST_MANAGER_TAG = "PlaylistManager";

	/*
	 * Intent extra info keys
	 */
	public static final String FILENAME_TAG = "com.CyleRia.OumKalthoum."
	+ PLAYLIST_MANAGER_TAG
	+ ".extra.FILENAME";

	public static final String FILES_RES_ID_TAG = "com.CyleRia.OumKalthoum."
	+ PLAYLIST_MANAGER_TAG + ".extra.FILES_RES_ID";

	public static final String TITLES_RES_ID_TAG = "com.CyleRia.OumKalthoum."
	+ PLAYLIST_MANAGER_TAG + ".extra.TITLES_RES_ID";

	public static final String DESCRIPTIONS_RES_ID_TAG = "com.CyleRia.OumKalthoum."
	+ PLAYLIST_MANAGER_TAG + ".extra.DESCRIPTIONS_RES_ID";

	public static final String TRACK_TYPES_RES_ID_TAG = "com.CyleRia.OumKalthoum."
	+ PLAYLIST_MANAGER_TAG + ".extra.TRACK_TYPES_RES_ID";

	/**
	 * Long extra for ACTION_LOAD giving how old, in milliseconds, a stored playlist may be and
	 * still be used; zero or a negative value accepts any age.
	 */
	public static final String MAX_AGE_TAG = "com.CyleRia.OumKalthoum."
	+ PLAYLIST_MANAGER_TAG
	+ ".extra.MAX_AGE_MILLISECS";

	public static final String STATUS_EXTRA_TAG = "com.CyleRia.OumKalthoum." + PLAYLIST_MANAGER_TAG + ".extra.STATUS";

	public static final String PLAYLIST_ID_TAG = "com.CyleRia.OumKalthoum." + PLAYLIST_MANAGER_TAG + ".extra.PLAYLIST_ID";

	/**
	 * Boolean extra for ACTION_EXPAND; when the filename extra is an empty string it is ignored
	 * and treated as false.
	 */
	public static final String SAVE_AFTER_EXPANDING_TAG = "com.CyleRia.OumKalthoum." + PLAYLIST_MANAGER_TAG + ".extra.SAVE_AFTER_EXPANDING";

	/**
	 * Written by setStatus on the worker thread and read by onDestroy on the main thread, hence
	 * volatile; broadcastError and the NOT_LOADED broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Shared hand-off slot. Load and expand fill it before broadcasting, so receivers can read it
	 * through getCurrentPlaylist, and expand and save read it as their input; being static, it
	 * outlives this service instance.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	/**
	 * The store and expander of the running task, kept so that onStartCommand and onDestroy can
	 * cancel them from the main thread.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared, so later load and expand requests handled by
	 * this same instance also report cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public Audio94036_PlaylistManager() {
		super("Audio94036_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN when no status was ever committed; valueOf throws IllegalArgumentException
	 * if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextw.getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_TAG)) {
			String savedStatus = prefs.getString(STATUS_TAG, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(savedStatus);
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper contextw) {
		return readStatus(contextw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextw) {
		PlaylistStatus status = readStatus(contextw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextw) {
		PlaylistStatus status = readStatus(contextw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancels an unfinished load, but not a save in progress, so destroying the service does
		// not interrupt a playlist write.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
			playlistFile.state = TaskState.CANCELLED;
		}

		if (expander != null && (expander.isRunning() || expander.isWaiting())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Handle the intent in the service's worker thread. Performs a long-running operation using
	 * a parameter passed in the intent. When the work is done, the next queued intent is handled.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist pl = null;

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(FILENAME_TAG);
				// Defaults to 86,400,000 ms, that is 24 hours, when the caller gives no age limit.
				final long maxAge = intent.getLongExtra(MAX_AGE_TAG, 86400000L);

				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {

					pl = loadPlaylist(filename, maxAge);

					// Any cancellation, by the flag, the store or the expander, wins over the
					// result, so a playlist read just before a cancel is dropped.
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled())
						&& (expander == null || !expander.isCancelled())) {
						if (pl != null) {
							if (pl != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Pass the loaded playlist via a static field instead of via the intent.
								currentPlaylist = pl;
								broadcastIntent.putExtra(FILENAME_TAG, filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// The playlist is null.
							Intent broadcastIntent = new Intent();
							// A null result covers stale, missing and failed loads; the status
							// extra tells the receiver which one it was.
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(STATUS_EXTRA_TAG, status.name());
							broadcastIntent.putExtra(FILENAME_TAG, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works on whatever playlist the last load or expand left in the static
				// field; if there is none, it reports ERROR_EXPANDING with no playlist ID.
				pl = currentPlaylist;
				String playlistId = null;

				if (pl != null) {
					playlistId = pl.getId();
					// All four array IDs are required: a missing extra yields 0, which is not a
					// valid resource ID, so getStringArray would throw
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(FILES_RES_ID_TAG, 0);
					final int titlesResId = intent.getIntExtra(TITLES_RES_ID_TAG, 0);
					final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_TAG, 0);
					final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_TAG, 0);
					String filename = intent.getStringExtra(FILENAME_TAG);
					// A null filename still reads the flag; savePlaylist then rejects the null
					// name and reports ERROR_SAVING.
					boolean saveAfter = "".equals(filename)? false:
										intent.getBooleanExtra(SAVE_AFTER_EXPANDING_TAG, false);

					// Checked before any expander is built, so an earlier cancel returns here with
					// CANCELLED_EXPANDING and currentPlaylist unchanged.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, pl.getId());
						return;
					} else if (pl != null) {
						final Resources res = this.getResources();
						if (res != null) {
							// Build the expanded playlist from the base playlist and the resource arrays.
							expander = new PlaylistExpander(pl.getId(), pl.getName());
							if (expander != null) {
								String [] files = res.getStringArray(filesResId);
								String [] titles = res.getStringArray(titlesResId);
								String [] descriptions = res.getStringArray(descriptionsResId);
								String [] trackTypes = res.getStringArray(trackTypesResId);

								// Carries over the base playlist's description, repeat mode, play
								// order and current track, then appends tracks from the four
								// parallel arrays.
								pl = expander.setDescription(pl.getDescription()).setRepeatMode(pl.getRepeatMode())
									.setPlayOrder(pl.getPlayOrder()).setCurrentTrack(pl.getCurrentItem())
									.addTracks(files, titles, descriptions, trackTypes).expand();
							} else {
								pl = null;
							}
						} else {
							pl = null;
						}
					}

					// Cancellation is tested before the result, so an expansion cancelled part-way
					// reports CANCELLED_EXPANDING even if expand() returned a playlist, and
					// currentPlaylist keeps the unexpanded one.
					if ( expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlistId);
					} else if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (pl != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Pass the expanded playlist via a static field instead of via the intent.
							currentPlaylist = pl;
							broadcastIntent.putExtra(PLAYLIST_ID_TAG, pl.getId());
							sendBroadcast(broadcastIntent);
						}

						// Saving after the EXPANDED broadcast means listeners get EXPANDED first,
						// then SAVED or an ERROR_SAVING error.
						if (saveAfter) {
							savePlaylist(pl, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String) null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Setting SAVING first lets savePlaylist's final check report ERROR_SAVING when
				// currentPlaylist or the filename is missing.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME_TAG));

			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// Runs on the main thread as each intent arrives, unlike onHandleIntent, so a cancel
			// reaches a task that is still running instead of waiting in the queue behind it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}

		// The cancel intent still goes to the superclass, which queues it; onHandleIntent does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String filename, long maxAge) {

		Playlist pl = null;

		playlistFile = new PlaylistStore();
		if (playlistFile != null) {

			try {
				// The clock is read before loading, so time spent reading the file does not count
				// toward the playlist's age.
				long now = System.currentTimeMillis();

				playlistFile.load(this, filename);

				// A cancelled load leaves status at LOADING and returns null; the caller then sees
				// the cancel and reports CANCELLED_LOADING.
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					if (playlistFile.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Example: with maxAge 86,400,000 and a timestamp 3,600,000 ms before now, age
					// is 3,600,000 and the playlist is FRESH; a timestamp 90,000,000 ms old, or
					// one later than now (negative age), gives STALE and a null result.
					long age = now - playlistFile.timestamp;

					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						pl = playlistFile.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);

					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before the general IOException, so a missing
				// file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return pl;
	}

	private void savePlaylist(Playlist pl, String filename) {
		// Only a non-null playlist and a non-empty filename are written; otherwise status is left
		// alone and the check below reports ERROR_SAVING.
		if (pl != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStore(pl);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(FILENAME_TAG, filename);
					sendBroadcast(broadcastIntent);

				} catch (IOException e) {
					// A failed write leaves status at SAVING, which the final check turns into
					// ERROR_SAVING.
					e.printStackTrace();
				}
			}
		}

		// SAVED can only come from the successful write above, because status is SAVING or
		// EXPANDED when this method is entered.
		if (status != PlaylistStatus.SAVED) {
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);
		}
	}

	/**
	 * Commits synchronously, so readStatus in other components sees the new value as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(STATUS_TAG, status.name());
				ed.commit();
			}
		}
	}

	/**
	 * Sends the current status name, so callers must set the status first; filename and playlist
	 * ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(STATUS_EXTRA_TAG, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(FILENAME_TAG, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(PLAYLIST_ID_TAG, playlistId);
		}

		sendBroadcast(broadcastIntent);
	}
}
