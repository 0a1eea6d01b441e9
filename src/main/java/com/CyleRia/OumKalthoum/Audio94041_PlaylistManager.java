package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for managing the loading and saving of
 * playlists and for expanding playlists from track data. The service
 * has only one thread and thus does only 1 task at a time; queueing any
 * additional actions requested while running. The service provides limited
 * progress feedback via broadcasts or through its status property.
 * 
 * @see Playlist
 * @see PlaylistExpander
 */
public class Audio94041_PlaylistManager extends IntentService {

	/**
	 * The playlist most recently loaded or expanded by this service.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Class used to store and retrieve a {@link Playlist} to or from a file.
	 * 
	 * @see PlaylistStore 
	 */
	private volatile PlaylistStore fileStore;


	/**
	 * Class used to expand a {@link Playlist} with track data read from
	 * resource arrays.
	 * 
	 * @see PlaylistExpander 
	 */
	private volatile PlaylistExpander expander;
	
	/** Whether or not this service has been cancelled by the application.
	 * If true, short-circuits any and all task processing.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Status of the most recent playlist activity. Set to one of the
	 * {@link PlaylistStatus} values.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Constructor - passes the name of the service to the supertype.
	 */
	public Audio94041_PlaylistManager() {
		super("Audio94041_PlaylistManager");
	}
	
	/**
	 * Returns the most recently successfully loaded and/or expanded playlist.
	 * 
	 * @return Returns the playlist stored whenever a playlist is successfully
	 * expanded or loaded.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads the previously saved {@link Playlist} from the given file and
	 * returns it.
	 * <p>
	 * Uses a {@link PlaylistStore} to read the playlist saved locally as
	 * <code>filename</code>.
	 * <p>
	 * If the file was saved more than <code>maxAge</code> milliseconds before
	 * the current time, or its save time lies after the current time, the
	 * file is deemed STALE and not loaded. If <code>maxAge</code> is zero or
	 * less, then the fresh check is bypassed and the file will be loaded no
	 * matter how old it is.
	 * 
	 * @param filename
	 *            Location of the saved playlist.
	 * @param maxAge
	 *            Maximum allowable milliseconds since the file was last saved.
	 * 
	 * @return The resulting playlist loaded from the file. Returns
	 *         <b>null</b> if the file was not found or could not be read,
	 *         or the maximum age was exceeded.
	 * 
	 * @see Playlist
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		// Stays null unless the file is read without error or cancellation and passes the age
		// check, so every failure path returns null.
		Playlist newPlaylist = null;
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			try {
				// The clock is sampled before the read, so time spent reading the file does not
				// count toward its age.
				long nowMilliseconds = System.currentTimeMillis();
		        fileStore.load(this, filename);
				if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
					// Example: saved at 1,000 and now 87,401,000 gives an age of 87,400,000 ms,
					// which exceeds the one-day default of 86,400,000 and marks the file STALE.
					long fileAgeMilliseconds = nowMilliseconds - fileStore.timestamp;
					// A negative age means the save time lies in the future; with a positive
					// maxAge such a file is treated as stale rather than trusted.
					if (maxAge > 0 && (fileAgeMilliseconds < 0 || fileAgeMilliseconds > maxAge)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						newPlaylist = fileStore.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				} else if (!fileStore.isCancelled()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file is its own status so the caller can tell "never saved" apart from
				// a read failure.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return newPlaylist;
	}
	
	/**
	 * Reads the sharedPreferences for the class and if previously
	 * set, returns the PlaylistStatus saved there. Otherwise, returns the default
	 * value of {@link PlaylistStatus#UNKNOWN UNKNOWN}.
	 * 
	 * @param ctx
	 *            Context to use to retrieve the shared preferences, such as a
	 *            class derived from {@link ContextWrapper ContextWrapper}
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus stat = PlaylistStatus.UNKNOWN;
		// Same preferences name and mode as updateStatus; the two must match or the static status
		// checks read a different store.
		SharedPreferences prefs = ctx.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager", 0);
		if (prefs != null && prefs.contains("STATUS")){
			String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws if the stored name no longer matches a PlaylistStatus constant, for
			// example after a constant is renamed.
			stat = PlaylistStatus.valueOf(statusName);
		}
		return stat;
	}
	
	/**
	 * Sets the most recently successfully loaded and/or expanded playlist.
	 * 
	 * @param playlist
	 *            Playlist to store following a successful
	 *            expansion or load of a saved playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves the given playlist into the given file.
	 * <p>
	 * Uses a {@link PlaylistStore} to save the playlist as 
	 * <code>filename</code>.
	 * <p>
	 * If the playlist is null, or the filename is null or empty, or saving
	 * fails, the status is set to <code>ERROR_SAVING</code>, and an ERROR
	 * action is broadcast.
	 * 
	 * @param playlist
	 *            Playlist to be saved. Must not be <code>null</code>.
	 * @param filename
	 *            Location of the saved playlist.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// An empty filename is rejected like null; both fall through to ERROR_SAVING and an ERROR
		// broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);

			fileStore = new PlaylistStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					// Returning here keeps the success path from reaching the error status and
					// broadcast below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on invalid arguments or on an IOException from writeFile.
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Retrieves the service's {@link SharedPreferences} and stores
	 * the given status value.
	 * 
	 * @param stat
	 *            PlaylistStatus value to update
	 */
	private void updateStatus(PlaylistStatus stat) {
		status = stat;
		// The status is persisted so other components can query it through readStatus without
		// binding to the service.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager", 0);
		if (prefs != null){
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null){
				prefsEditor.putString("STATUS", status.name());
				// commit writes synchronously, so a readStatus call made right after sees the new
				// value.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Broadcast an error.
	 * 
	 * @param filename
	 *            Filename to add as the <code>FILENAME</code> extra; skipped if
	 *            filename is <code>null</code>.
	 * @param playlistID
	 *            If the error pertains to a playlist expansion, the 
	 *            ID of the playlist the service was attempting to expand;
	 *            skipped if <code>null</code>.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status must be set before this call, because receivers switch on this extra to
		// decide their cleanup.
		broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		if (playlistID != null)
			broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		sendBroadcast(broadcastIntent);
	}
	
	/** 
	 * Tests whether this service is currently expanding a playlist.
	 * 
	 * @param ctx
	 *            Context to use to retrieve the shared preferences, such as a
	 *            class derived from {@link ContextWrapper ContextWrapper}
	 * 
	 * @return true if the current status is set to EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus stat = readStatus(ctx);
		return stat == PlaylistStatus.EXPANDING;
	}

	/** 
	 * Tests whether this service is currently expanding and/or loading a playlist.
	 * 
	 * @param ctx
	 *            Context to use to retrieve the shared preferences, such as a
	 *            class derived from {@link ContextWrapper ContextWrapper}
	 * 
	 * @return true if the current status is set to EXPANDING or LOADING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus stat = readStatus(ctx);
		return (stat == PlaylistStatus.EXPANDING || stat == PlaylistStatus.LOADING);
	}
	
	/** 
	 * Tests whether this service is currently expanding and/or saving a playlist.
	 * 
	 * @param ctx
	 *            Context to use to retrieve the shared preferences, such as a
	 *            class derived from {@link ContextWrapper ContextWrapper}
	 * 
	 * @return true if the current status is set to SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus stat = readStatus(ctx);
		return (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Constructs the {@link Audio94041_PlaylistManager} service.
	 * <p>
	 * Not much to do here right now other than call the superclass.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Destroys the {@link Audio94041_PlaylistManager} service, cancelling
	 * any load or expansion still in progress.
	 */
	@Override
	public void onDestroy() {
		//If a task is presently being processed and the task can Cancel and/or its task object still exists
		if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isLoading() || fileStore.isSaving())) {
			//Mark cancelled.
			fileStore.state = TaskState.CANCELLED;
		}
		//If a task is presently being processed and the task can Cancel and/or its task object still exists
		if (expander != null && (expander.isWaiting() || expander.isRunning())) {
			//Cancel it.
			expander.cancel();
		}
		// Cancellation is flagged before the superclass tears down; a save in progress is left to
		// finish so the file is not cut short.
		super.onDestroy();
	}

	/**
	 * Service work itself, done when instance of this
	 * {@link Audio94041_PlaylistManager} service is started.
	 * 
	 * @param inttnt
	 *            The intent, which may specify either LOAD, EXPAND, SAVE or
	 *            CANCEL actions.
	 */
	@Override
	protected void onHandleIntent(Intent inttnt) {

		if (inttnt != null) {
			
		// Intents with an unknown action fall through to the final return without touching the
		// status.
		final String action = inttnt.getAction();
		//If loading a Playlist from a saved file
		if ("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.action.LOAD".equals(action)) {
			updateStatus(PlaylistStatus.LOADING);
			final String filename = inttnt.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
			// Defaults to one day: 1000 * 60 * 60 * 24 = 86,400,000 ms. The product is computed in
			// int, which holds it without overflow.
			final long maxAge = inttnt.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", (1000 * 60 * 60 * 24));
			Playlist newPlaylist = null;
			if (filename != null && !"".equals(filename)) {
				newPlaylist = loadPlaylist(filename, maxAge);
				//If cancelled during, don't even bother broadcasting results.
				if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (newPlaylist != null) {
					if (newPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is replaced before the broadcast, so receivers
						// calling getCurrentPlaylist see the new one.
						currentPlaylist = newPlaylist;
						broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
					return;
				} else {
					//Not loaded; broadcast new playlist is needed.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status (STALE, NOT_FOUND or ERROR_LOADING) tells the receiver why no
					// playlist was loaded; receivers answer by requesting an expansion.
					broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					return;
				}
			}
			// Reached only when the filename is null or empty.
			updateStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
			return;
		} else
		//If expanding the current Playlist with track data from resource arrays
		if ("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.action.EXPAND".equals(action)) {
			updateStatus(PlaylistStatus.EXPANDING);
			// Expansion builds on whatever playlist a previous LOAD or setCurrentPlaylist left in
			// place; without one it reports ERROR_EXPANDING with no ID.
			Playlist initialPlaylist = currentPlaylist;
			//There must be an original playlist to expand.
			Playlist newPlaylist = null;
			if (initialPlaylist != null) {
				final String id = initialPlaylist.getId();
				// Resource IDs default to 0 when missing; getStringArray throws
				// Resources.NotFoundException for an ID of 0.
				final int artistsResID = inttnt.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
				final int genresResID = inttnt.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int collectionsResID = inttnt.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int albumsResID = inttnt.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename = inttnt.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// An empty filename turns off saving after expansion; a null filename does not,
				// and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = ("".equals(filename)) ? (false) : (inttnt.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
				String[] artistFiles = null;
				String[] genres = null;
				String[] collectionDescriptions = null;
				String[] albums = null;
				//Skip if cancelled.
				if (!cancelled) {
					if (initialPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(initialPlaylist.getId(), initialPlaylist.getName());
							if (expander != null) {
								artistFiles = resources.getStringArray(artistsResID);
								genres = resources.getStringArray(genresResID);
								collectionDescriptions = resources.getStringArray(collectionsResID);
								albums = resources.getStringArray(albumsResID);
								newPlaylist = expander.
									setDescription(initialPlaylist.getDescription()).
									setRepeatMode(initialPlaylist.getRepeatMode()).
									setPlayOrder(initialPlaylist.getPlayOrder()).
									setCurrentTrack(initialPlaylist.getCurrentItem()).
									addTracks(artistFiles, genres, collectionDescriptions, albums). 
									expand();
	
							}
						}
					}
				//Else if cancelled
				} else {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, initialPlaylist.getId());
					return;
				}
				
				//If cancelled during expansion, don't even bother broadcasting results.
				if (expander != null && expander.isCancelled()) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				}
				
				if (newPlaylist != null) {
					updateStatus(PlaylistStatus.EXPANDED);
					if (newPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is set before the broadcast so receivers read the
						// expanded playlist.
						currentPlaylist = newPlaylist;
						broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
						sendBroadcast(broadcastIntent);

					}
					// The save runs in the same task after the EXPANDED broadcast, so receivers
					// may see EXPANDED before SAVED.
					if (saveAfterExpanding)
						savePlaylist(newPlaylist, filename);
					return;
				}
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
				return;
			}
			updateStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;

		} else
			//If saving the current Playlist to a file
				if ("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.action.SAVE".equals(action)) {
					updateStatus(PlaylistStatus.SAVING);
					final String filename = inttnt.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// Saves the static current playlist, which is null if nothing was loaded or
					// expanded yet, giving ERROR_SAVING.
					savePlaylist(currentPlaylist, filename);
					return;
			} else
				//If an existing load or expansion is to be cancelled
				if ("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.action.CANCEL".equals(action)) {
					//Nothing to do here; onStartCommand handles cancellation
					return;
				}
		}
		//No status update; don't notify the  main app
		return;
	}

	/**
	 * Cancellation is handled here, on the calling thread, because onHandleIntent runs queued
	 * tasks one at a time and would reach a CANCEL only after the running task finished.
	 */
	@Override
	public int onStartCommand(Intent inttnt, int flags, int startId) {
		
		//If a cancel request was received
		if (inttnt != null && "com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.action.CANCEL".equals(inttnt.getAction())) {
			//Assume cancelled mode
			cancelled = true;
			
			//If a task object still exists
			if (fileStore != null) {
				//Mark cancelled to short-circuit any background work still in process.
				fileStore.state = TaskState.CANCELLED;
			}
			
			//If a task object still exists
			if (expander != null) {
				//Cancel to short-circuit any background work still in process.
				expander.cancel();
			}
			
			// stopSelf leads to onDestroy, which cancels pending work again; the CANCEL intent
			// itself still gets queued below.
			stopSelf();
		}
		return super.onStartCommand(inttnt, flags, startId);
	}
	
}
