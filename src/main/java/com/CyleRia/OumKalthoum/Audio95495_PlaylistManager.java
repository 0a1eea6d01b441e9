/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. A load reads a stored playlist and accepts it only if
 * it is young enough. An expand rebuilds the current playlist from four string-array resources and
 * may then save it. Results pass through the static current playlist, which receivers read after
 * the broadcast. Each status is also written to shared preferences so other components can poll it
 * through getStatus, while cancel requests skip the queue in onStartCommand and set flags the
 * worker checks after its steps.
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
 * Implements background playlist loading, expanding, and saving.
 */
public class Audio95495_PlaylistManager extends IntentService {
	
	/**
	 * Shared hand-off slot: a successful load or expand stores its result here before
	 * broadcasting, and ACTION_EXPAND and ACTION_SAVE both work on whatever it holds.
	 */
	static private Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	// Delegate objects:
	private volatile PlaylistStore store;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel the store
	 * and expander that the worker thread created.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * In-memory copy of the last status set; broadcastError and the not-loaded broadcast send its
	 * name, so setStatus must run before them.
	 */
	private volatile PlaylistStatus status;

	// Set by onStartCommand() and read by the worker thread.
	private volatile boolean cancelled;

	/** Action values for Intent. */
	static final public String ACTION_PREFIX = "com.CyleRia.OumKalthoum.Audio95495.PlaylistManager";
	static final public String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
	static final public String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
	static final public String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
	static final public String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
	/** Intent extra names. */
	static final public String EXTRA_PREFIX = "com.CyleRia.OumKalthoum.PlaylistManager";
	static final public String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	static final public String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	static final public String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	static final public String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	static final public String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	static final public String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	static final public String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	static final public String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	static final public String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	/** Broadcast Action values. */
	static final public String BROADCAST_PREFIX = "com.CyleRia.OumKalthoum.Audio95495.PlaylistManager";
	static final public String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_LOADED";
	static final public String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	static final public String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	static final public String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_SAVED";
	static final public String BROADCAST_ERROR = BROADCAST_PREFIX + ".broadcast.ERROR";

	// Default MAX age (in milliseconds) for a still-valid playlist file
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 1000 * 60 * 60 * 24 = 24 hours

	/**
	 * Required no-argument constructor; names the worker thread.
	 */
	public Audio95495_PlaylistManager() {
		super("Audio95495_PlaylistManager");
		
		// Starts as UNKNOWN so broadcastError has a name to send even before any setStatus call.
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Loads the playlist file and builds up the status.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		
		Playlist playlist = null;
		// A new store is made for each load and kept in the field, so onStartCommand and onDestroy
		// can cancel this load through it.
		store = new PlaylistStore();
		
		if (store != null) {
			try {
				
				// The clock is read before loading, so the time spent reading the file does not
				// count toward its age.
				long dateTimeMilliSecsNow = System.currentTimeMillis();
				
				store.load(this, filename);
				
				// Skip all steps if the task was cancelled or failed.
				if (!store.isCancelled() && !store.hasFailed()) {
					
					long playlistFileAge = dateTimeMilliSecsNow - store.timestamp;
					
					// A zero or negative limit accepts any age; otherwise the age must lie in
					// 0..limit. With the default 86,400,000 ms, a file stamped two hours ago (age
					// 7,200,000) is FRESH, while one stamped 25 hours ago, or stamped in the
					// future (negative age), is STALE and the method returns null.
					if (maxAgeMilliSecs <= 0 || (playlistFileAge >= 0 && playlistFileAge <= maxAgeMilliSecs)) {
						
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (store.hasFailed()) {
					// Reached only when the store failed; a cancelled store that did not fail
					// leaves the status at LOADING for onHandleIntent to replace with
					// CANCELLED_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its parent IOException so a missing file
				// is reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			
		}
		return playlist;
	}
	
	/**
	 * Reads the last stored status, or UNKNOWN if none is stored.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// Same preferences file and key as setStatus, which lets a caller outside the service read
		// the worker's progress.
		SharedPreferences sharedPreferences = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				// setStatus only ever writes enum names, so valueOf can map them back; the default
				// argument is not reached because contains is checked first.
				status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		Audio95495_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Saves the file.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		
		// A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
		// broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			try {
				// Only a completed save reaches SAVED and the saved broadcast; an IOException
				// falls through to the shared error path below.
				store.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				// message to any interested BroadcastReceivers in the app...
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
				return;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Used to report status back to Activities.
	 */
	private void setStatus(final PlaylistStatus status) {
		
		this.status = status;

		SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the new status is stored before any following
				// broadcast goes out and a receiver calling getStatus sees it.
				editor.commit();
			}
		}
	}

	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status set by the caller just before this call.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * Detects the state of the background agent.
	 * @return True if the stored status is EXPANDING.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		
		PlaylistStatus status = getStatus(context);
		
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Detects the state of the background agent.
	 * @return True if the stored status is LOADING or EXPANDING.
	 */
	static boolean isLoading(final ContextWrapper context) {
		
		PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Detects the state of the background agent.
	 * @return True if the stored status is SAVING or EXPANDING.
	 */
	static boolean isSaving(final ContextWrapper context) {

		PlaylistStatus status = getStatus(context);
		
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		// Handle any ongoing background tasks.
		if (status != PlaylistStatus.SAVING && store != null) {
			if (store.isLoading() || store.isSaving()) {
				store.state = TaskState.CANCELLED;
			}
		}
		
		if (expander != null) {
			// An expander still waiting or running is cancelled so its expand() can stop.
			if (expander.isWaiting() ||
					expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before validation so pollers see the request as started; the
				// empty-name branch replaces it with ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, files older than 24 hours are treated as stale.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation wins over a loaded result: the service flag, a cancelled store,
					// or a cancelled expander left from an earlier expand all turn the outcome
					// into CANCELLED_LOADING.
					if (cancelled || (store != null && store.isCancelled())
							|| (expander != null && expander.isCancelled())) { // 'Stop' button
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// message to any interested BroadcastReceivers in the app...
							Intent messageIntent = new Intent();
							messageIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast so a receiver that calls
							// getCurrentPlaylist finds the new playlist.
							currentPlaylist = playlist;
							messageIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(messageIntent);
						}
					} else {
						// message to any interested BroadcastReceivers in the app...
						Intent messageIntent = new Intent();
						// Covers STALE, NOT_FOUND and ERROR_LOADING; the status extra lets the
						// receiver tell them apart.
						messageIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
						messageIntent.putExtra(EXTRA_STATUS, status.name());
						messageIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(messageIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expands whatever playlist a previous load or expand stored; with none, the
				// request fails at once with ERROR_EXPANDING and no ids.
				Playlist playlist = Audio95495_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Each resource id defaults to 0, so the sender must supply all four as
					// string-array ids for getStringArray to find them.
					int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int fileTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int fileDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int fileTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// Only an empty filename turns saving off outright; a null one still reads the
					// flag, and savePlaylist then rejects it with ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// Checks the service-wide flag set by a cancel request before any expansion
					// work starts.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] fileNames = resources.getStringArray(fileNamesResId);
								String[] fileTitles = resources.getStringArray(fileTitlesResId);
								String[] fileDescriptions = resources.getStringArray(fileDescriptionsResId);
								String[] fileTypes = resources.getStringArray(fileTrackTypesResId);
								// The new playlist keeps the old one's current track, repeat mode,
								// play order and source, and gets its tracks from the four
								// parallel arrays read above.
								playlist = expander
										.setCurrentTrack(playlist.getCurrentItem())
										.setRepeatMode(playlist.getRepeatMode())
										.setPlayOrder(playlist.getPlayOrder())
										.withSource(playlist.getSource())
										.addTracks(fileNames, fileTitles, fileDescriptions, fileTypes)
										.expand();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
					// Checked after expand() returns, so a cancel that arrives during expansion
					// discards the result even if one was produced.
					if ((expander != null && expander.isCancelled())) {// for 'Stop' button
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// message to any interested BroadcastReceivers in the app...
							Intent messageIntent = new Intent();
							messageIntent.setAction(BROADCAST_PLAYLIST_EXPANDED); 
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the shared playlist before broadcasting so receivers read
							// the expanded one.
							Audio95495_PlaylistManager.setCurrentPlaylist(playlist);
							messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(messageIntent);
						}
						// Saving runs after the expanded broadcast, so receivers hear of the
						// expansion before the status moves on to SAVING and SAVED.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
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
				Playlist playlist = Audio95495_PlaylistManager.getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves the shared current playlist; savePlaylist reports a missing playlist or
				// name as ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled by onStartCommand() because the IntentService waits for the current task to complete before it stops itself
			}
		}
	}

	/**
	 * Cancels running work as soon as a cancel request arrives.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread while onHandleIntent may be busy on the
				// worker, so these flags are how a running task learns of the cancel.
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED; // picked up by an operation in progress
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		
		// The CANCEL intent is still handed to super like any other intent; onHandleIntent treats
		// CANCEL as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}
}
