/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * The intent action picks the work, and each outcome is reported as a broadcast. A loaded or
 * expanded playlist is kept in a static field, and it is stored there before the success broadcast
 * is sent. Receivers then fetch it through getCurrentPlaylist rather than from the intent. Every
 * status change goes through setStatus, which writes it both to a field and to private shared
 * preferences, so the static getStatus helpers can check progress from any ContextWrapper. A
 * CANCEL intent is handled first in onStartCommand on the main thread: it sets a volatile flag and
 * cancels the current store or expander, and the worker checks these afterwards.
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

/**
 * Requests queue up and run in arrival order on a single worker thread, so a load, expand and save
 * never overlap inside one instance.
 */
public class Audio94055_PlaylistManager extends IntentService {
	
	// Class fields
	private static Playlist currentPlaylist = null;

	// Instance fields
	private volatile PlaylistStore store; 
	/**
	 * Replaced by each EXPAND request; onStartCommand and onDestroy read it from the main thread
	 * to cancel it, which is why it is volatile.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Last value passed to setStatus, starting as UNKNOWN; error and not-loaded broadcasts send
	 * its name as the STATUS extra.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Set only by a CANCEL intent in onStartCommand and not cleared anywhere here, so once set,
	 * later LOAD and EXPAND requests in this instance end as cancelled.
	 */
	private volatile boolean cancelled;
	
	// Default constructor
	public Audio94055_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Audio94055_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	// Class methods
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Reads the value last written by setStatus from the same preferences file, so any component
	 * can query it; returns UNKNOWN when nothing has been stored. valueOf throws
	 * IllegalArgumentException if the stored string is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = wrapper.getSharedPreferences(
			"com.CyleRia.OumKalthoum.Audio94055.PlaylistManager", 
			Context.MODE_PRIVATE
		);
		if (sharedPref != null) {
			if (sharedPref.contains("STATUS")) {
				status = PlaylistStatus.valueOf(
					sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name())
				);
			}
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper wrapper) {
		boolean isExpanding = false;
		PlaylistStatus status = getStatus(wrapper);
		if (status == PlaylistStatus.EXPANDING) {
			isExpanding = true;
		}
		return isExpanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		boolean isLoading = false;
		PlaylistStatus status = getStatus(wrapper);
		if (status == PlaylistStatus.LOADING || 
			status == PlaylistStatus.EXPANDING) {
			isLoading = true;
		}
		return isLoading;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		boolean isSaving = false;
		PlaylistStatus status = getStatus(wrapper);
		if (status == PlaylistStatus.SAVING || 
			status == PlaylistStatus.EXPANDING) {
			isSaving = true;
		}
		return isSaving;
	}
	
	/**
	 * Shared by all instances; written on the worker thread after a successful load or expand, and
	 * read by receivers once the matching broadcast arrives.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
		// Cancel ongoing tasks (if any)
		if (status!= PlaylistStatus.SAVING) {
			if (store != null) {
				if (store.isLoading() 
					|| store.isSaving()) {
					store.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isWaiting() 
				|| expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.action.LOAD".equals(action)) {
				// Set status
				setStatus(PlaylistStatus.LOADING);
				// Get filename
				String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// Maximum age of a stored playlist, defaulting to 86400000 ms (24 hours); a value
				// of 0 or less turns off the age check in loadPlaylist.
				long timeoutMillisecs = intent.getLongExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 
					86400000L
				);
				// A missing or empty filename fails at once with ERROR_LOADING and never creates a
				// store.
				if (filename == null 
					|| "".equals(filename)) {
					// Set status
					setStatus(PlaylistStatus.ERROR_LOADING);
					// Broadcast error
					broadcastError(filename, null);
				} else {
					Playlist playlist = null;
					// Load playlist
					playlist = loadPlaylist(filename, timeoutMillisecs);
					// Cancellation is checked only after loading returns, so a CANCEL that arrives
					// during the load turns any result into CANCELLED_LOADING and the playlist is
					// dropped.
					if (cancelled 
						|| (store != null && store.isCancelled())
						|| (expander != null && expander.isCancelled())) {
						// Set status
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// Broadcast error and terminate
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							// Broadcast success & playlist
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// The playlist is not put in the intent, so it is stored in the static
							// field before the broadcast goes out.
							Audio94055_PlaylistManager.setCurrentPlaylist(playlist);
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						} else {
							// Broadcast message
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is whatever loadPlaylist set, such as NOT_FOUND,
							// STALE or ERROR_LOADING, so receivers can tell a missing file from an
							// outdated one.
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if ("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.action.EXPAND".equals(action)) {
				// Set status
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND builds on the playlist left by an earlier load or expand; when there is
				// none, it ends in ERROR_EXPANDING with no filename or id.
				final Playlist playlist = Audio94055_PlaylistManager.getCurrentPlaylist();
				Playlist newPlaylist = null;
				if (playlist != null) {
					final String playlistID = playlist.getId();
					// Resource ids of four string arrays that are passed together to addTracks; 0
					// is used when an extra is absent.
					int filesResId = intent.getIntExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// Only an empty filename blocks saving; a null filename passes this test, and
					// savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							false
						);
					}
					// A CANCEL seen before expansion starts ends the request here, without
					// creating an expander.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Broadcast error
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources res;
						res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// The new playlist takes its description, play order, repeat mode
								// and current item from the old one, plus the tracks from the
								// resource arrays; the result of expand is checked for null below.
								newPlaylist = expander.setDescription(playlist.getDescription())
									.setPlayOrder(playlist.getPlayOrder())
									.setRepeatMode(playlist.getRepeatMode())
									.setCurrentTrack(playlist.getCurrentItem())
									.addTracks(files, titles, descriptions, trackTypes)
									.expand();
							} 
						} 
					}
					// Cancellation is tested first, then a null result; only a non-null,
					// uncancelled result is marked EXPANDED.
					if (expander != null 
						&& expander.isCancelled()) {
						// Set status
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Broadcast error
						broadcastError(null, playlistID);
					} else if (newPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// Broadcast error
						broadcastError(null, playlistID);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							// Broadcast message appropriately
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							Audio94055_PlaylistManager.setCurrentPlaylist(newPlaylist);
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", 
								newPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving runs on the same worker thread after the EXPANDED broadcast, so
						// the status moves on to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					}
				} else {
					// Set status
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Broadcast error and terminate
					broadcastError(null, null);
				}
			} else if ("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.action.SAVE".equals(action)) {
				// Set status
				setStatus(PlaylistStatus.SAVING);
				// Save playlist
				savePlaylist(Audio94055_PlaylistManager.getCurrentPlaylist(), 
					intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
			} else if ("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.action.CANCEL".equals(action)) {
				// Currently do nothing
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL can act while an earlier
	 * request is still running on the worker thread; the intent still goes to super and later
	 * reaches onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.action.CANCEL".equals(action)) {
				// Set cancelled flag
				cancelled = true;
				// Cancel ongoing tasks (if any)
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stop service immediately
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**** Private methods ****/
	
	private Playlist loadPlaylist(String filename, long timeoutMillisecs) {
		// Creates a new store on each call and keeps it in the field so the cancel paths can reach
		// it; returns a playlist only when the load succeeds and is fresh enough.
		Playlist playlist = null;
		// Create playlist store
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The age is measured from the moment loading started.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// When the load is cancelled without failing, the status is left unchanged and
				// null is returned; onHandleIntent then reports the cancellation.
				if (store.isCancelled() 
					|| store.hasFailed()) {
					// Loading was cancelled or failed
					if (store.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Example: with a timeout of 86400000 and a stored timestamp 90000000 ms
					// before now, dt is 90000000, which is over the limit, so the status becomes
					// STALE and no playlist is returned. A timestamp in the future gives dt < 0
					// and is also STALE.
					long dt = now - store.timestamp;
					if (timeoutMillisecs > 0 
						&& (dt < 0 || dt > timeoutMillisecs)) {
						// Result too old
						setStatus(PlaylistStatus.STALE);
					} else {
						// Result is fresh. Create playlist and load data
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND, separately from other IO errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Invalid input ends in ERROR_SAVING, and the broadcast carries the filename even when it
		// is empty.
		if (playlist == null 
			|| filename == null 
			|| "".equals(filename)) {
			// No playlist to save
			// Set status to ERROR_SAVING. Broadcast error message and terminate
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Set status to SAVING. Create PlaylistStore and start saving
			setStatus(PlaylistStatus.SAVING);
			// Keeping the new store in the field lets a CANCEL in onStartCommand mark this save as
			// cancelled.
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					// Set status to SAVED. Broadcast message & terminate
					setStatus(PlaylistStatus.SAVED);
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(
						"com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					// The return skips the shared error report below, which is reached when save
					// throws IOException.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Set status to ERROR_SAVING. Broadcast message & terminate			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		// Set instance variable and store in shared preferences
		this.status = status;
		SharedPreferences sharedPref = this.getSharedPreferences(
			"com.CyleRia.OumKalthoum.Audio94055.PlaylistManager", 
			MODE_PRIVATE
		);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so a getStatus call made right after this one sees
				// the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status name so receivers can tell which phase failed; filename and
	 * playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(broadcastIntent);
	}

}
