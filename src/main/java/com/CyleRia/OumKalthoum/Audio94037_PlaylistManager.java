package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages the playlist: loading it from a saved file, expanding it from
 * string array resources, and saving the expanded playlist so that it
 * only has to be expanded again once the saved copy is too old.
 */
public class Audio94037_PlaylistManager extends IntentService {

	// Actions this service responds to
	private static final String ACTION_LOAD =
			"com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			"com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			"com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.action.CANCEL";

	// Names of the extras that might be passed in an intent
	private static final String EXTRA_FILES_RES_ID =
			"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
				"com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
				"com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME =
			"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE =
			"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID =
				"com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS =
			"com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Names of the broadcasts that may be sent out:
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR =
			"com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.ERROR";


	private static final String SHARED_PREFS =
				"com.CyleRia.OumKalthoum.Audio94037.PlaylistManager";
	private static final String SHARED_PREFS_STATUS = "STATUS";

	// 24 hours in millisecs
	private static final long EXPIRY_TIME_MILLISECS = 24 * 60 * 60 * 1000;

	/**
	 * Static so that the playlist survives the service being destroyed once its queue empties; the
	 * activity's receivers read it through getCurrentPlaylist after a LOADED or EXPANDED
	 * broadcast.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never reset, so every later LOAD or EXPAND in this service
	 * instance reports as cancelled.
	 */
	private volatile boolean cancelled;

	private volatile PlaylistExpander expander;
	private volatile PlaylistStore    store;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// Load playlist from file:
	private Playlist loadPlaylist(String Filename, long maxAgeMillisecs) {

		Playlist playlist = null;

		store = new PlaylistStore();
		if ( store != null ) {
			try {
				long now = System.currentTimeMillis();

				// Use the saved playlist unless a positive maximum age is
				// given and the playlist is older than that (or its
				// timestamp lies in the future):
				store.load(this, Filename);
				if ( !store.isCancelled() && !store.hasFailed() ) {
					// A negative difference means the saved timestamp is in the future. For
					// example, with a maximum age of 86400000 and a file written 90000000 ms ago,
					// the playlist is STALE.
					long difference = now - store.timestamp;
					// A maximum age of zero or less disables the age check entirely.
					if ( maxAgeMillisecs <= 0 ||
							( difference >= 0 && difference <= maxAgeMillisecs ) ) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch ( FileNotFoundException e ) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch ( IOException e ) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	public Audio94037_PlaylistManager() {
		super("Audio94037_PlaylistManager");
	}

	/**
	 * Read the state the service was last in from the shared preferences,
	 * which are used to provide this status to other components.
	 *
	 * @return  The status as a PlaylistStatus value.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs =
				wrapper.getSharedPreferences(SHARED_PREFS, 0);
		if ( prefs != null && prefs.contains(SHARED_PREFS_STATUS)) {
			// valueOf throws IllegalArgumentException if the stored name no longer matches a
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf(
					prefs.getString(SHARED_PREFS_STATUS,
							PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Replace the current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist ) {
		currentPlaylist = playlist;
	}

	/**
	 * Check if the status says we are expanding.
	 *
	 * @param wrapper	Context used to access shared preferences.
	 * @return			The boolean result of the comparison.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Check if the status says we are either loading or expanding,
	 * stages when the playlist is in an invalid state.
	 *
	 * @param wrapper	Context used to access shared preferences.
	 * @return			The boolean result of the comparison.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return  status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Check if the status says we are saving or expanding,
	 * stages when the playlist is in an invalid state.
	 *
	 * @param wrapper	Context used to access shared preferences.
	 * @return			The boolean result of the comparison.
	 */
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return  status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Save a playlist to a file and broadcast the result.
	 *
	 * @param playlist		The playlist to save.
	 * @param filename		The file to save it to.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		// Bad parameters
		if ( playlist == null || filename == null ||
				"".equals(filename) ) {

			// The error broadcast carries the status set just before it, since broadcastError
			// reads the status field.
			setStatus( PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// Other components can see SAVING through isSavingOrExpanding while the write is in
		// progress.
		setStatus( PlaylistStatus.SAVING);

		store = new PlaylistStore(playlist);
		if ( store == null ) {
			return;
		}

		try {
			store.save(this, filename);
			setStatus( PlaylistStatus.SAVED);

			//
			// Send broadcast that a playlist has been saved
			//
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}
		catch ( IOException e ) {
			e.printStackTrace();
			setStatus( PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}


	/**
	 * Status is kept both in the field and in shared preferences; commit writes synchronously, so
	 * readers in other components see the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;
		SharedPreferences prefs =
				getSharedPreferences(SHARED_PREFS, 0);
		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString(SHARED_PREFS_STATUS, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		// Create and send a broadcast carrying the current status
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Must follow a setStatus call, or receivers get whatever status was current before.
		intent.putExtra(EXTRA_STATUS,
				status.name());
		if ( filename != null ) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if ( playlistId != null ) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancels any loading or expanding still in progress.
	 */
	@Override
	public void onDestroy() {

		// An in-progress save is left to finish so that a partly written file is not abandoned;
		// loads and expansions are cancelled.
		if ( status != PlaylistStatus.SAVING &&
				store != null && ( store.isLoading() || store.isSaving() ) ) {
			store.state = TaskState.CANCELLED;
		}

		if ( expander != null &&
				( expander.isRunning() || expander.isWaiting() ) ) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Handles the LOAD, EXPAND and SAVE actions; CANCEL is handled
	 * in onStartCommand.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		boolean saveAfterExpanding = false;

		//
		// All ACTION_ constants are assumed to be non-null, so
		// only one null test on intent.
		//
		if ( intent != null ) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				Playlist playlist = null;
				setStatus( PlaylistStatus.LOADING);

				//
				// A missing or empty filename is an error.
				//
				final String filename =
						intent.getStringExtra(EXTRA_FILENAME);
				// Without a max age extra, the 24 hour expiry applies.
				final long age =
						intent.getLongExtra(EXTRA_MAX_AGE, EXPIRY_TIME_MILLISECS);

				if ( filename == null || "".equals(filename) ) {
					setStatus( PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					playlist = loadPlaylist(filename, age);

					// Checked after loading so that a CANCEL that arrived during the read is
					// reported as CANCELLED_LOADING rather than as a result.
					if ( cancelled ||
							( store != null && store.isCancelled() ) ||
							( expander != null && expander.isCancelled() ) ) {
						setStatus( PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					// No usable saved playlist
					else if ( playlist == null ) {

						//
						// Send broadcast: not loaded
						//
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries FRESH-less status such as STALE or NOT_FOUND so the receiver can
						// tell why nothing was loaded.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
					else {
						//
						// Send broadcast that a playlist has been loaded
						//
						if ( playlist != null ) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast is sent so that receivers reading
							// getCurrentPlaylist see the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {

				setStatus( PlaylistStatus.EXPANDING);

				Playlist playlist1 = currentPlaylist;
				Playlist expandedPlaylist = null;
				String playlistId = null;

				int filesResID = 0;
				int titlesResID = 0;
				int descriptionsResID = 0;
				int trackTypesResID = 0;
				String filename = null;

				// Expansion starts from the currently loaded playlist, copying its description,
				// repeat mode, order and current track; with none loaded it is an error.
				if ( playlist1 != null ) {

					playlistId = playlist1.getId();

					filesResID =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResID =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResID =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResID =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename also passes this test, so saving may be requested and then
					// fail in savePlaylist with ERROR_SAVING.
					if ( !"".equals(filename) ) {
						boolean keep =
								intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
										false);
						saveAfterExpanding = keep;
					}

					// Cancelled before expanding started
					if ( cancelled ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist1.getId());
						return;
					}
					else if ( playlist1 != null ) {
						Resources res = getResources();
						if ( res != null ) {
							expander = new PlaylistExpander(
									playlist1.getId(),
									playlist1.getName());
							if ( expander != null ) {
								// A resource ID of 0 from a missing extra makes getStringArray
								// throw Resources.NotFoundException.
								String[] files = res.getStringArray(filesResID);
								String[] titles = res.getStringArray(titlesResID);
								String[] descriptions = res.getStringArray(descriptionsResID);
								String[] trackTypes = res.getStringArray(trackTypesResID);

								expandedPlaylist = expander.setDescription(playlist1.getDescription())
										.setRepeatMode(playlist1.getRepeatMode())
										.setPlayOrder(playlist1.getPlayOrder())
										.setCurrentTrack(playlist1.getCurrentItem())
										.addTracks(files, titles, descriptions, trackTypes)
										.expand();
							}
						}
					}

					// If we were cancelled while we were expanding,
					// tell the user they failed to expand
					if ( expander != null && expander.isCancelled()) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					// Expanding failed
					else if ( expandedPlaylist == null ) {
						setStatus( PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						setStatus( PlaylistStatus.EXPANDED);

						//
						// Send broadcast that a playlist has been expanded
						//
						if ( expandedPlaylist != null ) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so that receivers fetching the current
							// playlist get the expanded one.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}

						// If we received an instruction to save it,
						// then save it
						if ( saveAfterExpanding ) {
							// Runs only after the EXPANDED broadcast, so listeners can update
							// before the file write finishes.
							savePlaylist(expandedPlaylist, filename);
						}
					} // end else playlist expanded OK
				}
				else {
					setStatus( PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus( PlaylistStatus.SAVING);
				String filename =
						intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Handles CANCEL as soon as it arrives, before any queued intents
	 * are processed in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent,
							  int flags, int startId) {

		//
		// All ACTION_ constants are assumed to be non-null, so
		// only one null test on intent.
		//
		if ( intent != null &&
				ACTION_CANCEL.equals(intent.getAction()) ) {

			// Runs on the main thread while a LOAD or EXPAND may be running on the worker, so the
			// running store and expander are cancelled directly rather than waiting in the queue.
			cancelled = true;
			if ( store != null ) {
				store.state = TaskState.CANCELLED;
			}
			if ( expander != null ) {
				expander.cancel();
			}

			// Stopping ends the service after its queue; onDestroy then cancels anything still
			// running.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
