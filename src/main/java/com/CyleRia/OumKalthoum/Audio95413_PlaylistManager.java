package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService handling LOAD, EXPAND and SAVE one at a time on a worker thread; CANCEL is acted
 * on early in onStartCommand instead.
 */
public class Audio95413_PlaylistManager extends IntentService {
	private static final String PREFS_NAME = "com.CyleRia.OumKalthoum.Audio95413.PlaylistManager";

	/** The currently loaded or expanded playlist: */
	private static Playlist currentPlaylist = null;

	/**
	 * Static, so the playlist is shared with the activity's receivers, which read it here after a
	 * LOADED or EXPANDED broadcast.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist ;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist ;
	}

	/**
	 * @param filename
	 *            The name of the file to load the playlist from.
	 * @param maxAge
	 *            The maximum age of a saved playlist, in milliseconds, above
	 *            which it will be considered stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		// Stays null unless a fresh playlist was read, so a stale, missing, cancelled or failed
		// file all return null.
		Playlist loadedPlaylist = null ;

		// Try to load the saved playlist from storage:
		playlistStore = new PlaylistStore() ;
		if (playlistStore != null) {
			try {
				// Taken before the read, so time spent reading does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis(); ;
				playlistStore.load(this, filename) ;
				// A cancelled read sets no status here and returns null, leaving the status as
				// LOADING; a failed read sets ERROR_LOADING and returns null.
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					if (playlistStore.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING) ;
					}

				} else {
					boolean isStale ;
					long lastModified = playlistStore.timestamp ;
					long age = now - lastModified ;
					isStale = false ;
					// A maxAge of zero or less turns the age check off. A negative age (saved "in
					// the future", e.g. after a clock change) counts as stale when the check is
					// on. With maxAge 86400000, a file saved 90000000 ms ago is stale.
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
						isStale = true ;
					}
					if (isStale) {
						// The loaded playlist is stale.
						setStatus(PlaylistStatus.STALE) ;
					} else {
						// The loaded playlist is fresh.
						loadedPlaylist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Only the status is set; the caller broadcasts PLAYLIST_NOT_LOADED with this
				// status.
				setStatus(PlaylistStatus.NOT_FOUND) ;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} // if (playlistStore != null)
		return loadedPlaylist ;
	}

	/** Reads and returns the Playlist manager's current status from SharedPreferences. */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returned when nothing has been stored yet, e.g. on first run.
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN ;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS"))) {
			String currentStatusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()) ;
			// valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
			// constant, so renaming a constant breaks statuses already saved.
			currentStatus = PlaylistStatus.valueOf(currentStatusName);
		}
		return currentStatus ;
	}

	/**
	 * @param filenameString
	 *            The name of the file to save to; if this is null or empty,
	 *            an error is reported.
	 */
	private void savePlaylist(Playlist playlistToSave, String filenameString) {
		// A null playlist is caught here as well, which covers SAVE arriving before any load or
		// expansion.
		if ((playlistToSave == null) || (filenameString == null) || ("".equals(filenameString))) {
			setStatus(PlaylistStatus.ERROR_SAVING) ;
			broadcastError(filenameString, null) ;
		} else {
			// Set the status to saving.
			setStatus(PlaylistStatus.SAVING) ;

			// Write the playlist to the given file.
			playlistStore = new PlaylistStore(playlistToSave) ;
			try {
				if (playlistStore != null) {
					playlistStore.save(this, filenameString);
					// SAVED is set only after save returns without throwing.
					setStatus(PlaylistStatus.SAVED) ;

					// Send a broadcast to inform receivers that the playlist
					// was saved.
					Intent broadcastIntent = new Intent() ;
					broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_SAVED") ;
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filenameString) ;
					sendBroadcast(broadcastIntent) ;
				}
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING) ;
				broadcastError(filenameString, null) ;
			}
		}
	}

	/**
	 * Volatile because onDestroy and onStartCommand run on the main thread while onHandleIntent
	 * runs on the worker.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN ;

	/** Sets the current status and stores it in preferences so that it is preserved between activity instances. */
	private void setStatus(PlaylistStatus status) {
		// Persisted as well, so the static isXxx checks can read the status from any context
		// without this instance.
		this.status = status ;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// value at once.
				editor.commit();
			}
		}
	}

	/**
	 * The broadcast carries the status last set, so callers must call setStatus before this.
	 */
	private void broadcastError(String filenameString, String id) {
		Intent broadcastIntent = new Intent() ;
		broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.ERROR") ;
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers switch on this name with PlaylistStatus.valueOf.
		broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name()) ;
		if (filenameString != null)
			broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filenameString) ;
		if (id != null)
			broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", id) ;
		sendBroadcast(broadcastIntent) ;
	}

	/**
	 * @return
	 * 			True only if the status of playlist management actions is 'expanding', false if not.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context) ;
		return (status == PlaylistStatus.EXPANDING) ;
	}

	/**
	 * @return
	 * 			True only if the status of playlist management actions is 'loading' or 'expanding',
	 * 			false otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context) ;
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) ;
	}

	/**
	 * @return
	 * 			True only if the status of playlist management actions is 'saving' or 'expanding',
	 * 			false otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context) ;
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) ;
	}

	/**
	 * Set by a CANCEL in onStartCommand and never reset by this instance.
	 */
	private volatile boolean cancelled ;
	private volatile PlaylistStore playlistStore ;
	private volatile PlaylistExpander playlistExpander ;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is left to finish so a half-written file is not produced.
		if (status != PlaylistStatus.SAVING) {
		    if ((playlistStore != null) && (playlistStore.isLoading() || playlistStore.isSaving())) {
		        playlistStore.state = TaskState.CANCELLED ;
		    }
		}

        if ((playlistExpander != null) && (playlistExpander.isWaiting() || playlistExpander.isRunning())) {
            playlistExpander.cancel() ;
        }

		super.onDestroy();
	}

	public Audio95413_PlaylistManager() {
		super("Audio95413_PlaylistManager");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING) ;
				Playlist loadedPlaylist = null ;
				String filenameString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME") ;
				// Read the maximum age:
				long maxAge = 24 * 60 * 60 * 1000 ;
				long userSpecifiedMaxAge ;
				userSpecifiedMaxAge = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge) ;
				if ((filenameString == null) || ("".equals(filenameString))) {
					setStatus(PlaylistStatus.ERROR_LOADING) ;
					broadcastError(filenameString, null) ;
				} else {
					loadedPlaylist = loadPlaylist(filenameString, userSpecifiedMaxAge) ;
					// If the task hasn't been cancelled, broadcast a message to inform
					// receivers that the playlist was loaded.
					if (!cancelled && ((playlistStore == null) || !playlistStore.isCancelled()) && ((playlistExpander == null) || !playlistExpander.isCancelled())) {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent broadcastIntent = new Intent() ;
								broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_LOADED") ;
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so receivers calling getCurrentPlaylist
								// see the new playlist.
								currentPlaylist = loadedPlaylist ;
								broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filenameString) ;
								sendBroadcast(broadcastIntent) ;
							}
						} else {
							Intent broadcastIntent = new Intent() ;
							broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED") ;
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells receivers why nothing loaded: STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name()) ;
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filenameString) ;
							sendBroadcast(broadcastIntent) ;
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING) ;
						broadcastError(filenameString, null) ;
					}
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING) ;
				Playlist expandedPlaylist = null ;
				// Expansion uses the last loaded or expanded playlist as the template for its
				// settings.
				Playlist templatePlaylist = (Playlist) currentPlaylist ;
				if (templatePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING) ;
					broadcastError(null, null) ;
				} else {
					String id = templatePlaylist.getId() ;

					// A missing extra gives id 0, and getStringArray(0) throws
					// Resources.NotFoundException.
					int arraysResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0) ;
					int titlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0) ;
					int descriptionsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0) ;
					int trackTypesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0) ;

					String filenameString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME") ;
					boolean saveAfterExpanding ;
					// An empty filename turns saving off. A null filename leaves it on, and
					// savePlaylist then reports ERROR_SAVING.
					if ("".equals(filenameString)) {
						saveAfterExpanding = false ;
					} else {
						saveAfterExpanding = intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) ;
					}

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING) ;
						broadcastError(null, templatePlaylist.getId()) ;
						return;
					} else if (templatePlaylist != null) {
						Resources resources = getResources() ;
						if (resources != null) {
							// Expand the playlist:
							playlistExpander = new PlaylistExpander(templatePlaylist.getId(), templatePlaylist.getName()) ;
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(arraysResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expandedPlaylist = playlistExpander
										.setDescription(templatePlaylist.getDescription())
										.setRepeatMode(templatePlaylist.getRepeatMode())
										.setPlayOrder(templatePlaylist.getPlayOrder())
										.setCurrentTrack(templatePlaylist.getCurrentItem())
										.addTracks(files, titles, descriptions, trackTypes)
										.expand() ;
							}
						}
					}
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING) ;
						broadcastError(null, id) ;
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED) ;
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent() ;
							broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_EXPANDED") ;
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers read the expanded playlist.
							currentPlaylist = expandedPlaylist ;
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId()) ;
							sendBroadcast(broadcastIntent) ;
						}
					    if (saveAfterExpanding) {
					        // Runs only after a successful expansion, and its status replaces
					        // EXPANDED.
					        savePlaylist(expandedPlaylist, filenameString);
					    }
					} else {
					    setStatus(PlaylistStatus.ERROR_EXPANDING) ;
					    broadcastError(null, id) ;
					}
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING) ;
				savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME") ) ;
			} else if ("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	/**
	 * Handles a cancel request as soon as it arrives, rather than after the
	 * queued work, by stopping any running load or expansion and then
	 * invoking stopSelf().
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Handled here on the main thread because onHandleIntent would reach CANCEL only after
			// queued work had finished.
			if ("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true ;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED ;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel() ;
				}
				// stopSelf leads to onDestroy, which cancels any remaining store or expander work.
				stopSelf();
			}
		}
        // The super call queues the intent, so CANCEL also reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
	}
}
