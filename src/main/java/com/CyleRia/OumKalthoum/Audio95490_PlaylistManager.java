/*
 * Runs playlist loading, expansion and saving as queued background work, chosen by the intent
 * action LOAD, EXPAND, SAVE or CANCEL. Each step records a PlaylistStatus in a field and in
 * private shared preferences, so other components can poll progress through the static readers
 * without binding to the service. Outcomes go out as broadcasts. The Playlist itself is handed
 * over through the static currentPlaylist, which is assigned before the success broadcast is sent.
 * CANCEL is caught as soon as it arrives and sets flags on the running PlaylistStore or
 * PlaylistExpander, which the worker checks after each long call.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95490_PlaylistManager extends IntentService {

	// This class's own private data
	private static Playlist currentPlaylist = null;
	/**
	 * Written on the worker thread by setStatus but read in onDestroy on the main thread, hence
	 * volatile; broadcastError also copies its name into every error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by onStartCommand and read by the worker in onHandleIntent.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Kept in a field, not a local, so onStartCommand and onDestroy can cancel an expansion that
	 * is still in progress.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Replaced by each load and each save, so a cancel always targets the most recent store
	 * operation.
	 */
	private volatile PlaylistStore store;
	
	
	public Audio95490_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Audio95490_PlaylistManager");
	}

	/**
	 * Receivers read the loaded or expanded playlist here after a success broadcast, because the
	 * broadcast carries only the filename or ID.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	
	/**
	 * These three checks read the last status that setStatus committed to preferences, not the
	 * live field, so they work from any context without a service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return 
				status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return 
				status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING;
	}
	
	
	/**
	 * The preferences file name must match the one setStatus writes; if no STATUS key exists yet
	 * the result is UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences pref = 
			contextWrapper.getSharedPreferences(
				"com.CyleRia.OumKalthoum.Audio95490.PlaylistManager", 
				MODE_PRIVATE);
		if (pref != null)
		{
			if (pref.contains("STATUS"))
			{
				// The stored string must be a PlaylistStatus constant name, since valueOf throws
				// on any other value.
				status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	
	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while a LOAD
	 * or EXPAND is still blocking the worker.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// If a CANCEL command was received in the Intent, set the cancelled 
		// flag, and stop the service.
		if (intent != null)
		{
			if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.action.CANCEL".equals(intent.getAction()))
			{
				cancelled = true;
				if (store != null) store.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		// CANCEL is still passed on and queued; onHandleIntent then reaches the empty CANCEL
		// branch for it.
		return super.onStartCommand(intent, flags, startId);
	}

	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.action.LOAD".equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// Defaults to one day
				final long maxAge = 
					intent.getLongExtra(
						"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						86400000L);
				// A null or empty filename skips the load and reports ERROR_LOADING instead.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = 
							loadPlaylist(filename, maxAge);

					// Cancellation is checked before the null-playlist case, so a cancelled load
					// is reported as an error rather than as not loaded.
					if (cancelled || 
						(store != null && store.isCancelled()) ||
						(expander != null && expander.isCancelled())) 
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null)
						{
							Intent fin = new Intent();
							fin.setAction("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_LOADED");
							fin.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before sendBroadcast so a receiver calling
							// getCurrentPlaylist already sees the new playlist.
							currentPlaylist = playlist;
							fin.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(fin);
						}
					} else {
						// Reached when loadPlaylist returned null; the STATUS extra tells
						// receivers whether the file was STALE, NOT_FOUND or failed.
						Intent fin = new Intent();
						fin.setAction("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						fin.addCategory(Intent.CATEGORY_DEFAULT);
						fin.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
						fin.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(fin);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
					
			}
			else if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Take a snapshot of the current playlist, which another thread
				// may replace or clear while this runs.
				Playlist playlist = currentPlaylist;

				if (playlist != null)
				{
					// The ID is captured early so every error broadcast below can name the
					// playlist that failed.
					String idToExpand = playlist.getId();
					// All four resource IDs must be supplied, because getStringArray cannot
					// resolve the default of 0.
					final int filesResId = 
						intent.getIntExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = 
						intent.getIntExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = 
						intent.getIntExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = 
						intent.getIntExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					boolean saveExpandedPlaylist = false;
					if (!"".equals(filename))
					{
						saveExpandedPlaylist = 
							intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					Playlist expandedPlaylist = null;
					if (cancelled)
					{
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, idToExpand);
						return;
					}
					else if (playlist != null) {
						Resources res = getResources();
						if (res != null)
						{
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null)
							{
								// The four arrays come from separate resources and are passed in
								// parallel; the expander copies the source playlist's description,
								// modes and current item before expand runs.
								expandedPlaylist = 
									expander
										.setDescription(playlist.getDescription())
										.setRepeatMode(playlist.getRepeatMode())
										.setPlayOrder(playlist.getPlayOrder())
										.setCurrentTrack(playlist.getCurrentItem())
										.addTracks(
											res.getStringArray(filesResId),
											res.getStringArray(titlesResId),
											res.getStringArray(descriptionsResId),
											res.getStringArray(trackTypesResId))
										.expand();
							}
						}
					}

					// Checked before the result, so a cancelled run reports CANCELLED_EXPANDING
					// even if expand returned something.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, idToExpand);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null)
						{
							Intent fin = new Intent();
							fin.setAction("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							fin.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							fin.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(fin);
						}
						// The EXPANDED broadcast has already gone out, so the later save sets its
						// own SAVING and SAVED status and sends its own broadcast.
						if (saveExpandedPlaylist)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, idToExpand);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			}
			else if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Whatever playlist is current when this job is dequeued gets saved; savePlaylist
				// rejects a null playlist with ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.action.CANCEL".equals(action))
			{
				// Handled in onStartCommand
			}
		}
	}

	
	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish, while a load or a save that is not marked SAVING
		// gets its store flagged as cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (store != null && (store.isLoading() || store.isSaving()))
			{
				store.state = TaskState.CANCELLED;
			}
		}
		// Only a running or waiting expander is cancelled; a finished one is left alone.
		if (expander != null && (expander.isRunning() || expander.isWaiting()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Returns a playlist only when the load succeeds and is fresh enough. Otherwise it returns
	 * null and leaves the reason in status, and a cancelled load leaves status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null)
		{
			try {
				long timeLoadStarted = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed())
				{
					// The age is measured from when this load started. For example, with the
					// default maxAge of 86400000 a file stamped 90000000 ms earlier is STALE.
					long playlistAge = timeLoadStarted - store.timestamp;
					// A maxAge of zero or less turns the age check off, and a negative age
					// (timestamp in the future) also counts as stale.
					if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) { 
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	
	/**
	 * A null playlist or a null or empty filename sends an ERROR broadcast with ERROR_SAVING and
	 * writes nothing.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			// Set here as well because this method is also reached after expansion, where the
			// status is still EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			
			// Save the playlist
			store = new PlaylistStore(playlist);
			// The new store is visible through the field, so a CANCEL or onDestroy arriving
			// mid-save can flag it.
			if (store != null)
			{
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent fin = new Intent();
					fin.setAction("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_SAVED");
					fin.addCategory(Intent.CATEGORY_DEFAULT);
					fin.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(fin);
				} catch (IOException ex) {
					ex.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	
	/**
	 * Both copies of the status must be updated: the field feeds broadcastError and onDestroy, and
	 * the preferences feed the static readers.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences pref = 
			this.getSharedPreferences(
				"com.CyleRia.OumKalthoum.Audio95490.PlaylistManager", 
				MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null)
			{
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so a reader polling right after this call already
				// sees the new status.
				editor.commit();
			}
		}
	}

	
	/**
	 * Callers set the status first, because the STATUS extra is read from the field; filename and
	 * playlist ID are attached only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent error = new Intent();
		error.setAction("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) error.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) error.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(error);
	}
	
}
