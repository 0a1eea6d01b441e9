/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast with the file name or playlist id as extras. Each step
 * writes a PlaylistStatus both to a field and to shared preferences, so other components can poll
 * it through the static readers without binding. The loaded or expanded playlist is kept in a
 * static field that receivers fetch after a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast. EXPAND
 * builds on whatever that field holds, so a LOAD must come first. A CANCEL is caught in
 * onStartCommand, ahead of the queue, and flags the running store or expander.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The PlaylistManager service manages loading, saving, and expanding of playlists.
 */

public class Audio94056_PlaylistManager extends IntentService
{	
	/**
	 * Shared by every caller and outlives the service instance. It is set only after a successful
	 * load or expand, and it is both the base for expansion and the source for saving.
	 */
	private static Playlist currentPlaylist =  null;
	/**
	 * The volatile fields are written on the worker thread and read from onStartCommand and
	 * onDestroy on the main thread. storage and expander hold the task in progress so that a
	 * cancel can reach it.
	 */
	private volatile PlaylistStore storage = null;
	private volatile PlaylistExpander expander = null;
	/**
	 * Mirrors the last status written by setStatus. broadcastError copies it into its STATUS
	 * extra, so setStatus must run before broadcastError.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL in onStartCommand, and checked after loading and before expanding.
	 */
	private volatile boolean cancelled = false;
	
	
	/****************************************************************************************
	 * Constructor *
	 ***************/
	public Audio94056_PlaylistManager()
	{
		// The name labels the worker thread.
		super("Audio94056_PlaylistManager");
	}
	
	
	/****************************************************************************************
	 * Busines Logic Implementation *
	 *******************************/
	private Playlist loadPlaylist(String fileName, long maxPlaylistAge)
	{
		// Returns null for every outcome except FRESH; the reason is left in the status.
		Playlist playlist = null;
		
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Captured before loading, so the time spent reading the file does not count
				// toward the playlist's age.
				long now = System.currentTimeMillis();
				storage.load(this, fileName);
				// A cancelled load sets no status here; onHandleIntent sees the cancel flag and
				// reports CANCELLED_LOADING instead.
				if (storage.isCancelled() || storage.hasFailed()) {
					if (!storage.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else {
					// Example with the default limit of 86400000 ms: a file stamped 90000000 ms
					// before now is older than the limit and becomes STALE. A negative age,
					// meaning a stamp in the future, is stale too. A limit of zero or less turns
					// the check off.
					long playlistAge = now - storage.timestamp;
					if (maxPlaylistAge > 0 && (playlistAge < 0 || playlistAge > maxPlaylistAge)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// before the general one for a missing file to get NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String fileName)
	{
		// A null playlist, a null name or an empty name skips the save and drops to the
		// ERROR_SAVING report below.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(playlist);
			if (storage != null) {
				try {
					storage.save(this, fileName);
					// SAVED is written before the broadcast goes out. The early return keeps the
					// success path from reaching the error report.
					setStatus(PlaylistStatus.SAVED);
					Intent resultIntent = new Intent();
					resultIntent.setAction("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_SAVED");
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					resultIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(resultIntent);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on a rejected argument or on an IOException from the store.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	
	/****************************************************************************************
	 * Static Operations *
	 *********************/
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	
	/****************************************************************************************
	 * Readers/Writers *
	 *******************/
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * True while a LOAD or EXPAND request is being handled; a settled status such as FRESH or
	 * ERROR_LOADING counts as idle.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// Reads the value setStatus stored under the key STATUS, and gives UNKNOWN when nothing
		// was written. A stored string that is not a PlaylistStatus name makes valueOf throw.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager", 0);
	    if (prefs != null) {
	    	if (prefs.contains("STATUS")) {
				String statusValue = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusValue);
			}
	    }
		return status;
	}
	
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		// Mode 0 is MODE_PRIVATE. commit writes synchronously, so once setStatus returns,
		// readStatus from any component in the process sees the new value.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	
	/****************************************************************************************
	 * Broadcasting *
	 ****************/
	private void broadcastError(String fileName, String playlistId)
	{
		// Carries the current status as the reason. The file name and playlist id extras are added
		// only when known, so receivers must allow for their absence.
		Intent intent = new Intent();
		intent.setAction("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	

	/****************************************************************************************
	 * Override IntentService Operations *
	 *************************************/
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// While the status is SAVING the store is left unflagged; otherwise a loading or saving
		// store is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isLoading() || storage.isSaving())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		// A waiting or running expander is cancelled; a finished one is left alone.
		if (expander != null && (expander.isWaiting() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Playlist result = null;
		if (intent != null) {
			String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is written before the file name is checked, so pollers see the request
				// as busy from the start.
				setStatus(PlaylistStatus.LOADING);

				String fileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// Without a MAX_AGE extra the limit is 86400000 ms, which is 24 hours. Passing
				// zero or less accepts a playlist of any age.
				long maxPlaylistAge = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				else {
					result = loadPlaylist(fileName, maxPlaylistAge);
					// Any cancel flag wins over the load result, even when a playlist was read.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (result != null) {
						if (result != null) {
							Intent resultIntent = new Intent();
							resultIntent.setAction("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_LOADED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static is set before broadcasting, so a receiver that calls
							// getCurrentPlaylist gets the new playlist.
							currentPlaylist = result;
							resultIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(resultIntent);
						}
					}
					else {
						// PLAYLIST_NOT_LOADED carries the status loadPlaylist left behind, such as
						// STALE, NOT_FOUND or ERROR_LOADING.
						Intent resultIntent = new Intent();
						resultIntent.setAction("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						resultIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
						resultIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(resultIntent);
					}
				}
			}
			else if ("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion starts from the static playlist. With none loaded it fails at once
				// with ERROR_EXPANDING and no ids.
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist != null) {
					String playlistId = basePlaylist.getId();

					// Each id must name a string-array resource. The four arrays of files, titles,
					// descriptions and track types are handed together to addTracks.
					int filesResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					String fileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					boolean autoSave = false;
					// Auto-save is honored only when the name is not empty. A null name passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					if (!"".equals(fileName)) {
						autoSave = intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					Playlist playlist = null;
					// A cancel that arrived before expansion began stops here, before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					}
					else if (basePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
							if (expander != null) {
								String[] filesArray = resources.getStringArray(filesResourceId);
								String[] titlesArray = resources.getStringArray(titlesResourceId);
								String[] descriptionsArray = resources.getStringArray(descriptionsResourceId);
								String[] trackTypesArray = resources.getStringArray(trackTypesResourceId);
								
								// The base playlist's description, repeat mode, play order and
								// current item are copied onto the expander before the tracks are
								// added and expand builds the new playlist.
								playlist = expander
									.setDescription(basePlaylist.getDescription())
									.setRepeatMode(basePlaylist.getRepeatMode())
									.setPlayOrder(basePlaylist.getPlayOrder())
									.setCurrentTrack(basePlaylist.getCurrentItem())
									.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
									.expand();
							}
						}
					}
					
					// Cancellation is checked before the result, so a cancelled expander reports
					// CANCELLED_EXPANDING even if expand returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
							Intent resultIntent = new Intent();
							resultIntent.setAction("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the static before the broadcast. Any
							// auto-save runs afterward, so PLAYLIST_SAVED follows
							// PLAYLIST_EXPANDED.
							currentPlaylist = playlist;
							resultIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(resultIntent);
						}
						
						if (autoSave) {
							savePlaylist(playlist, fileName);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever the static holds; with nothing loaded, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				String fileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fileName);
			}
			else if ("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.action.CANCEL".equals(action)) {
				// CANCEL does its work in onStartCommand; its queued copy does nothing here.
				;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent joins the worker queue, so
			// a CANCEL can reach a load or expansion already running in onHandleIntent.
			if ("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Every intent, CANCEL included, is still passed on so that IntentService queues it.
		return super.onStartCommand(intent, flags, startId);
	}

}
