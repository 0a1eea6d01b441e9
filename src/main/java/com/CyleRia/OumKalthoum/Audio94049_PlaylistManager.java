package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** An {@link android.app.IntentService} subclass for handling asynchronous playlist load, expand
 * and save requests on a worker thread. */
public class Audio94049_PlaylistManager extends IntentService {

	// Playlist status, shared between the service thread and the calling threads
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// Playlist store helper
	private volatile PlaylistStore storage;
	// Playlist expander helper
	private volatile PlaylistExpander expander;
	// Operation cancellation state
	private volatile boolean cancelled;

	// The current playlist, set by load and expand operations
	private static Playlist currentPlaylist;

	/** Creates the service, naming its worker thread after this class. */
	public Audio94049_PlaylistManager() {
		// IntentService runs every request one at a time on this single named worker thread, so
		// load, expand and save never overlap inside one instance.
		super(Audio94049_PlaylistManager.class.getSimpleName());
	}

	// If playlist is expanding
	static boolean isExpanding(ContextWrapper context) {
		return getStoredStatus(context) == PlaylistStatus.EXPANDING;
	}

	// If playlist is loading or expanding
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	// If playlist is saving or expanding
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// Gets the current playlist
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// Sets the current playlist
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Status is read from shared preferences, not the field, so other components see the last
	 * stored status even when no service instance is alive. Returns UNKNOWN when nothing has been
	 * stored yet.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Read the status from preferences
		SharedPreferences preferences = context.getSharedPreferences(
				"com.CyleRia.OumKalthoum.Audio94049.PlaylistManager", Context.MODE_PRIVATE);

		// Read the current status
		if (preferences != null && preferences.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored text is not an exact
			// PlaylistStatus constant name.
			status = PlaylistStatus.valueOf(preferences.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	// Cleanup service - called on its destruction
	@Override
	public void onDestroy() {
		// A save in progress is left to finish when the service is destroyed; only loads are
		// cancelled here.
		if (status != PlaylistStatus.SAVING) {
			// If not saving, cancel a running load
			if (storage != null && (storage.isLoading() || storage.isSaving())) {
				storage.state = TaskState.CANCELLED;
			}
		}

		// Cancel a running expansion
		if (expander != null && (expander.isRunning() || expander.isWaiting())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			String action = intent.getAction();

			// Load
			if ("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.action.LOAD".equals(action)) {
				// set status to loading
				setStatus(PlaylistStatus.LOADING);

				// extract params: filename, and max-age in millisecs
				String filename = intent
						.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, which is 24 hours, when the caller gives no max age.
				long maxAge = intent.getLongExtra(
						"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				Playlist loadedPlaylist = null;

				// Both a missing and an empty filename are rejected before any storage object is
				// created.
				if (filename == null || "".equals(filename)) {
					// Playlist filename is required
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Perform the load operation
					loadedPlaylist = loadPlaylist(filename, maxAge);

					// After loading, check if load or expand have been cancelled.
					if (cancelled
							|| (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						// The CANCELLED_LOADING status replaces whatever status the load itself
						// set, so the error broadcast reports the cancellation.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (loadedPlaylist != null) {
							// If a playlist was loaded
							if (loadedPlaylist != null) {
								// Send play list loaded intent
								Intent statusIntent = new Intent();
								statusIntent
										.setAction("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_LOADED");
								statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// set the current playlist
								currentPlaylist = loadedPlaylist;
								statusIntent.putExtra(
										"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
										filename);
								sendBroadcast(statusIntent);
							}
						} else {
							// Send play list not loaded intent
							Intent statusIntent = new Intent();
							statusIntent
									.setAction("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							statusIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// send the status and filename
							statusIntent.putExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS",
									status.name());
							statusIntent.putExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(statusIntent);
						}

					}
				}

			}
			// Expand
			else if ("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.action.EXPAND".equals(action)) {
				// Set status to expanding
				setStatus(PlaylistStatus.EXPANDING);

				// Read once into a local, so a concurrent setCurrentPlaylist cannot change the
				// playlist part way through the expansion.
				Playlist current = currentPlaylist;

				String playlistId = null;

				if (current != null) {
					playlistId = current.getId();

					// Get parameters from intent
					int iFileResId = intent
							.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					int iTitleResId = intent
							.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					int iDescrResId = intent
							.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int iTypeResId = intent
							.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String iFilename = intent
							.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// A null filename passes this test; savePlaylist then rejects it and
					// broadcasts ERROR_SAVING.
					boolean iSave = !"".equals(iFilename)
							&& intent.getBooleanExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// Start expanding the playlist
					Playlist expandedPlaylist = null;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
						return;
					} else if (current != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(current.getId(), current.getName());
							if (expander != null) {
								// Get string arrays from resources
								String fileNames[] = res.getStringArray(iFileResId);
								String titles[] = res.getStringArray(iTitleResId);
								String descrs[] = res.getStringArray(iDescrResId);
								String types[] = res.getStringArray(iTypeResId);

								// Expand the playlist from current
								expandedPlaylist = expander
										.setDescription(current.getDescription())
										.setRepeatMode(current.getRepeatMode())
										.setPlayOrder(current.getPlayOrder())
										.setCurrentTrack(current.getCurrentItem())
										.addTracks(fileNames, titles, descrs, types).expand();
							}
						}
					}

					// After expanding, check if cancelled and notify user
					if (expander != null && expander.isCancelled()) {
						// Cancelled - set status, notify user that operation has been cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// Expanded - set status, set current playlist, notify
						setStatus(PlaylistStatus.EXPANDED);

						// If a playlist was expanded
						if (expandedPlaylist != null) {
							// Send play list expanded intent
							Intent statusIntent = new Intent();
							statusIntent
									.setAction("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// set the current playlist
							currentPlaylist = expandedPlaylist;
							statusIntent.putExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.getId());
							sendBroadcast(statusIntent);
						}

						// If requested to save the expanded play list
						if (iSave) {
							// Runs on the same worker thread right after the expanded broadcast,
							// so the status moves on from EXPANDED to SAVING and then to SAVED or
							// ERROR_SAVING.
							savePlaylist(expandedPlaylist, iFilename);
						}
					} else {
						// Error expanding
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Error expanding, set status and notify user
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			// Save
			else if ("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				String filename = intent
						.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");

				// currentPlaylist may be null here; savePlaylist then reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			// Cancel
			else if ("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	// Save playlist
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if (playlistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(playlistToSave);

			if (storage != null) {
				try {
					storage.save(Audio94049_PlaylistManager.this, filename);

					setStatus(PlaylistStatus.SAVED);

					// Playlist saved broadcast
					Intent statusIntent = new Intent();
					statusIntent.setAction("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_SAVED");
					statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
					statusIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(statusIntent);

					// Returns early so that only the failure paths fall through to the error
					// broadcast below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Error saving
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	// Set status for this service
	// The stored status is also read by other components through the shared preferences
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// Get preferences
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager",
				Context.MODE_PRIVATE);

		// Store the current status
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the status is in storage before any broadcast
				// that follows it.
				editor.commit();
			}
		}
	}

	// Broadcast error notification, when last operation was not successful
	// filename may be null, when playlist is not being loaded or saved, or expanding an
	// in-memory one
	private void broadcastError(String filename, String playlistId) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.ERROR");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status field as it is at this moment, so setStatus must be called before this
		// method.
		statusIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			statusIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			statusIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(statusIntent);
	}

	// Load playlist
	private Playlist loadPlaylist(String filename, long maxAge) {

		Playlist playlist = null;

		// Create load helper
		storage = new PlaylistStore();

		if (storage != null) {
			// Load playlist
			try {
				// Load playlist
				long ts = System.currentTimeMillis();
				storage.load(Audio94049_PlaylistManager.this, filename);

				// If not cancelled and successful
				if (!storage.isCancelled() && !storage.hasFailed()) {
					// Check if stale
					long age = ts - storage.timestamp;
					// A playlist is stale when its timestamp lies in the future or is older than
					// maxAge. For example, maxAge 86400000 and age 90000000 gives stale. A maxAge
					// of 0 or less turns the check off.
					boolean isStale = maxAge > 0 && (age < 0 || age > maxAge) ? true : false;

					if (isStale) {
						// This won't be a fresh playlist set
						setStatus(PlaylistStatus.STALE);
					} else {
						// Return the loaded play list
						playlist = storage.getPlaylist(Audio94049_PlaylistManager.this);

						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.hasFailed()) {
					// Failed without an exception
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is allowed here, since the system may redeliver a restarted service
		// without one.
		String action = intent == null ? "" : intent.getAction();

		// Action cancel
		if (intent != null && "com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.action.CANCEL".equals(action)) {
			// Set the cancelled flag
			cancelled = true;

			// Call cancel on the storage and expander helper instances
			// to stop any ongoing parsing
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}

			// stopSelf leads to onDestroy, which also cancels any running load or expansion.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
