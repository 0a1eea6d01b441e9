/*
 * Runs playlist work on one background thread: LOAD, EXPAND and SAVE intents are handled in
 * arrival order by onHandleIntent, and each reports its outcome in a broadcast. LOAD reads a
 * cached file through a PlaylistStore and rejects it when it is older than a maximum age. EXPAND
 * builds a new playlist from four string-array resources, using the static current playlist as a
 * template. SAVE writes that current playlist back through a PlaylistStore. Each status change is
 * also persisted in shared preferences, so the static is* helpers can query progress without a
 * service instance, while CANCEL sets flags from the main thread that the worker checks.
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
 * Background service for loading, expanding and saving playlists.
 * 
 * Provides the following operations:
 * <ul>
 * <li><b>LOAD</b> - load a playlist from its cached file</li>
 * <li><b>EXPAND</b> - create a new playlist from resources</li>
 * <li><b>SAVE</b> - save the current playlist to cache</li>
 * <li><b>CANCEL</b> - cancel a LOAD, EXPAND, or SAVE operation then stop self</li>
 * </ul>
 * 
 * Incoming requests are handled sequentially on the IntentService worker thread.
 */
public class Audio95420_PlaylistManager extends IntentService {
	/**
	 * CANCEL is handled in onStartCommand before the intent is queued, so it can interrupt work
	 * already running on the worker thread.
	 */
	public static final String ACTION_LOAD = "com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.action.CANCEL"; 
	
	public static final String EXTRA_FILENAME = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE = "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	public static final String BROADCAST_ERROR = "com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_SAVED";

	
	/**
	 * Static, so it outlives any one service instance: LOAD and EXPAND replace it, EXPAND reads it
	 * as its template, and SAVE writes it out.
	 */
	private static Playlist currentPlaylist;	// in-memory "cache" for the most recently loaded playlist
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while the worker
	 * replaces these objects.
	 */
	private volatile PlaylistStore fileStore;	// file representation of Playlist objects
	private volatile PlaylistExpander expander;	// responsible for creating Playlist objects from resources
	
	private volatile PlaylistStatus status;
	/**
	 * Set by a CANCEL request and never cleared, so it stays true for every later intent this
	 * instance handles.
	 */
	private volatile boolean cancelled;

	/**
	 * The UNKNOWN status set here is only in memory and is not written to preferences.
	 */
	public Audio95420_PlaylistManager() {
		super("Audio95420_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Get the most recently loaded/expanded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the cached playlist or null and records why in the status: FRESH, STALE, NOT_FOUND
	 * or ERROR_LOADING. If the store is still loading or saving when load returns, null is
	 * returned and the status is left as the caller set it. Replacing the field lets
	 * onStartCommand and onDestroy reach the store in use.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;
		fileStore = new PlaylistStore();
		if (fileStore != null) { 
			try {
				long now = System.currentTimeMillis();
				fileStore.load(this, fileName);
				if (fileStore.isLoading() || fileStore.isSaving()) {
					// store is still busy; nothing is returned
				}
				else {
					long age = now - fileStore.timestamp;
					// A maxAge of zero or less turns the check off. Example: maxAge 86400000 and a
					// timestamp two days old give age 172800000, so the result is STALE. A
					// timestamp in the future gives a negative age and is also STALE.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		return playlist;
	}
	
	/**
	 * Falls back to UNKNOWN when nothing is stored. The preference file name and key must match
	 * those in setStatus, and valueOf throws IllegalArgumentException if the stored text is not a
	 * PlaylistStatus name.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())); 
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	/**
	 * A null playlist, a null or empty name, or an IOException all fall through to ERROR_SAVING
	 * and an error broadcast carrying the file name.
	 */
	private void savePlaylist(Playlist p, String fileName) {
		if (p != null && fileName != null && ! "".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStore(p);
			if (fileStore == null) {
				return;
			}
			try {
				fileStore.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				// notify that the playlist was saved
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FILENAME, fileName);
				sendBroadcast(broadcast);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * commit writes synchronously, so a readStoredStatus call made right after sees the new value.
	 * Callers must set the status before broadcastError, which sends the current value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", newStatus.name());
				edit.commit();
			}
		}
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) broadcast.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcast);
	}
	
	/**
	 * These helpers read the persisted status, not the field, so any component holding a
	 * ContextWrapper can call them.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStoredStatus(context); 
		if (status == PlaylistStatus.EXPANDING) result = true;
		return result;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStoredStatus(context); 
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) result = true;
		return result;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStoredStatus(context); 
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) result = true;
		return result;
	}	


	@Override public void onCreate() {
		super.onCreate();
	}

	@Override public void onDestroy() {
		// While the status is SAVING the store is left alone; otherwise a busy store is marked
		// CANCELLED.
		if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isLoading() || fileStore.isSaving())) {
			fileStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isWaiting())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */	
	@Override protected void onHandleIntent(Intent intent) {
	    if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_LOAD.equals(action)) {	// Load a playlist from cache 
	        	setStatus(PlaylistStatus.LOADING);
	    		String fileName = intent.getStringExtra(EXTRA_FILENAME);
	    		long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);	// default: one day
	    		if (fileName != null && ! "".equals(fileName)) {
	    			Playlist p = loadPlaylist(fileName, maxAge);
	    			// Treated as cancelled if a CANCEL arrived, or if the store still reports
	    			// loading (the case where loadPlaylist left the status at LOADING), or if an
	    			// earlier expander on this instance was cancelled. Cancellation wins over any
	    			// loaded playlist.
	    			if (cancelled || (fileStore != null && fileStore.isLoading()) || (expander != null && expander.isCancelled())) {
	    				setStatus(PlaylistStatus.CANCELLED_LOADING);
	    				broadcastError(fileName, null);
	    			}
	    			else {
	        			if (p != null) {
	        				// notify that the playlist was loaded
	    					Intent broadcast = new Intent();
	    					broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
	    					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    					// Set before the broadcast so receivers calling getCurrentPlaylist
	    					// find the new playlist.
	    					setCurrentPlaylist(p);	// Store playlist in current
	    					broadcast.putExtra(EXTRA_FILENAME, fileName);
	    					sendBroadcast(broadcast);
        				}
	    				else {
	    					// notify that the playlist wasn't loaded, expansion will be necessary
	    					Intent broadcast = new Intent();
	    					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	    					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    					// The status tells receivers why nothing was loaded, such as STALE,
	    					// NOT_FOUND or ERROR_LOADING.
	    					broadcast.putExtra(EXTRA_STATUS, status.name());
        					broadcast.putExtra(EXTRA_FILENAME, fileName);
	    					sendBroadcast(broadcast);
	    				}
	    			}
	    		} else {
    				setStatus(PlaylistStatus.ERROR_LOADING);
	    			broadcastError(fileName, null);
	    		}
	        }
	        else if (ACTION_EXPAND.equals(action)) {	// Create a new playlist from resource file  
	        	setStatus(PlaylistStatus.EXPANDING);
	    		// Without a current playlist to use as a template, expansion fails at once with
	    		// ERROR_EXPANDING and no playlist id.
	    		Playlist playlist = currentPlaylist;
	    		if (playlist != null) {
	    			String playlistId = playlist.getId();
		    		// Callers must supply all four array resource ids, since the default 0 is not
		    		// a valid resource id.
		    		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    		int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    		String fileName = intent.getStringExtra(EXTRA_FILENAME);
		    		// An empty file name turns saving off. A null name still reads the flag, and
		    		// savePlaylist then reports ERROR_SAVING.
		    		boolean saveAfterExpanding = (!"".equals(fileName) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);
		    		Playlist p = null;
		    		if (cancelled) {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlist.getId());
	    				return;
		    		}
		    		else if (playlist != null) { 
		    			Resources r = getResources();
			    		if (r != null) {
				    		expander = new PlaylistExpander(playlist.getId(), playlist.getName());
				    		if (expander != null) {
					    		String[] files = r.getStringArray(filesResId);
					    		String[] titles = r.getStringArray(titlesResId);
					    		String[] descriptions = r.getStringArray(descriptionsResId);
					    		String[] trackTypes = r.getStringArray(trackTypesResId);
					    		// The new playlist takes the template's id, name, source,
					    		// description, repeat mode and play order, with tracks built from
					    		// the four arrays.
					    		p = expander.withSource(playlist.getSource()).setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode()).setPlayOrder(playlist.getPlayOrder()).addTracks(files, titles, descriptions, trackTypes).expand();
				    		}
			    		}
		    		}
		    		// This is checked after expand returns, so a cancel during expansion overrides
		    		// any result.
		    		if (expander != null && expander.isCancelled()) {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlistId);
		    		}
		    		else if (p != null) {
	    				setStatus(PlaylistStatus.EXPANDED);
	    				if (p != null) {
		        			// notify that the playlist was expanded
		    				Intent broadcast = new Intent();
		    				broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
		    				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    				setCurrentPlaylist(p);
		    				broadcast.putExtra(EXTRA_PLAYLIST_ID, p.getId());
		    				sendBroadcast(broadcast);
	    				}
		    			// Saving follows the EXPANDED broadcast, so the status moves from EXPANDED
		    			// to SAVING, then to SAVED or ERROR_SAVING.
		    			if (saveAfterExpanding) {
		    				savePlaylist(p, fileName);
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
	        else if (ACTION_SAVE.equals(action)) {	// Save current playlist to cached file
	        	setStatus(PlaylistStatus.SAVING);
	        	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
	        } 
	        else if (ACTION_CANCEL.equals(action)) {
	        	// cancellation is handled in onStartCommand
	        }
	    }
	}

	/**
	 * Runs on the main thread, so a CANCEL takes effect even while the worker is busy. The intent
	 * still goes to super and later reaches onHandleIntent, which does nothing with it.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
	    	if (ACTION_CANCEL.equals(action)) {
	    		cancelled = true;
	    		if (fileStore != null) fileStore.state = TaskState.CANCELLED;
	    		if (expander != null) expander.cancel();
	    		stopSelf();
	    	}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
