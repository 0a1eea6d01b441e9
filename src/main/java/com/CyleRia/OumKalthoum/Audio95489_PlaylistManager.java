/*
 * Runs playlist load, expand and save requests on an IntentService worker thread and reports each
 * outcome by broadcast. A load reads a stored playlist through PlaylistStore and accepts it only
 * if its timestamp is within a maximum age. An expand rebuilds the shared current playlist with
 * PlaylistExpander from four string-array resources and can then save the result; a save writes
 * the current playlist through PlaylistStore. Each step records a PlaylistStatus both in a field
 * and in private shared preferences, so the static helpers can report progress to other
 * components. A cancel request is acted on in onStartCommand, which flags the running store or
 * expander.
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

public class Audio95489_PlaylistManager extends IntentService {
	// == CONSTANTS ==		
	// Actions
    public static final String ACTION_LOAD = "com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.action.CANCEL";
    
    // Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load produced no playlist; EXTRA_STATUS then tells why, such as NOT_FOUND, STALE
     * or ERROR_LOADING.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Carries EXTRA_STATUS with the status at the time of failure, plus the filename or playlist
     * id when the caller knows it.
     */
    public static final String BROADCAST_ERROR = "com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.ERROR";    
    
    // Extras
    public static final String EXTRA_FILENAME = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";                
    public static final String EXTRA_STATUS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS"; 
    public static final String EXTRA_FILES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Ignored when EXTRA_FILENAME is the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * A long in milliseconds; zero or less turns the age check off, and onHandleIntent uses 24
     * hours when it is absent.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    // == VARIABLES ==
    private static Playlist currentPlaylist = null;
        
    // PRIVATE
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store and expander of the request in progress, volatile because onStartCommand and onDestroy
     * run on the main thread and cancel through these references while onHandleIntent runs on the
     * worker thread.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;     
    /**
     * Set only by a cancel request; checked after a load and before an expand.
     */
    private volatile boolean cancelled;
    
    // == PRIVATE METHODS ==
    static PlaylistStatus readStatus(ContextWrapper sp) {
    	// Falls back to UNKNOWN when nothing is stored; a stored name that is not a PlaylistStatus
    	// constant makes valueOf throw IllegalArgumentException.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences p = sp.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95489.PlaylistManager", Context.MODE_PRIVATE);
		if (p != null && p.contains("STATUS")) {
			status = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));		
		} 

    	return status;
    }
    
    /**
     * Updates the field read by broadcastError and onDestroy, then persists the name synchronously
     * with commit, so a readStatus call made right after sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
    	status = newStatus;
		
		// Persist status
		SharedPreferences p = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95489.PlaylistManager", Context.MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor ed = p.edit();
			if (ed != null) {				
				ed.putString("STATUS", newStatus.name());
				ed.commit(); 
			}
		}	
    }
        
    /**
     * Receivers learn the failing stage from EXTRA_STATUS, so every caller sets the error status
     * before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
		// Notify 
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);		
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(intent);	
    }
    
	/**
	 * Returns a playlist only for a successful, fresh load; every other outcome returns null with
	 * the reason left in the status. Example with maxAgeMs 86400000: a file stamped 90000000 ms
	 * ago gives an age above the limit, so the status becomes STALE and null is returned; a
	 * timestamp in the future gives a negative age and is STALE as well.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		Playlist playlist = null;
		// Assigned to the field before loading so a cancel request arriving meanwhile can mark
		// this store cancelled.
		store = new PlaylistStore();
		if (store != null) {						
			try {
				long now = System.currentTimeMillis();
				long age = 0;					
				
				// Load tracks and metadata from file			
				store.load(this, filename);				
				// The store reports cancellation and failure through flags rather than exceptions;
				// a cancelled load sets no status here, leaving onHandleIntent to record
				// CANCELLED_LOADING.
				if (!store.isCancelled() && !store.hasFailed()) {					
					age = now - store.timestamp;
					if (maxAgeMs <= 0L || (age >= 0L && age <= maxAgeMs)) { 
						// Within allowable age
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {				
				// A missing file is reported apart from other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 		
		}

		return playlist;		
	}
	
	/**
	 * No playlist, or a null or empty filename, ends in ERROR_SAVING with an error broadcast;
	 * otherwise the status goes to SAVING, then to SAVED with a saved broadcast or to ERROR_SAVING
	 * with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {		
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Kept in the field so onDestroy can see it, though onDestroy leaves it alone while
			// the status is SAVING.
			store = new PlaylistStore(playlist);	
			if (store != null) {
				// Save to file				
				try {	        			
					store.save(this, filename);	        			
					setStatus(PlaylistStatus.SAVED);
					
					// Notify
					Intent intentBroadcast = new Intent();
					intentBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);		
			        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
			        intentBroadcast.putExtra(EXTRA_FILENAME, filename);					
			        sendBroadcast(intentBroadcast);					
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				} 
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
    
	// == PUBLIC METHODS ==
    public Audio95489_PlaylistManager() {
        // IntentService names its worker thread after this string.
        super(Audio95489_PlaylistManager.class.getSimpleName());
    }
    
    /**
     * Provide external access to this instance's current status
     * (or a reasonable facsimile thereof if not currently active)
     */
    static boolean isExpanding(ContextWrapper sp) {
    	// Reads only the persisted status, so it answers even when no instance is running.
    	return readStatus(sp) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(ContextWrapper sp) {
    	PlaylistStatus status = readStatus(sp);
    	// EXPANDING counts as loading here and as saving in isSaving.
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(ContextWrapper sp) {
    	PlaylistStatus status = readStatus(sp);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
            
    static Playlist getCurrentPlaylist() {
    	// Static, so this service and the receivers in the same process share it; onHandleIntent
    	// sets it before each success broadcast.
    	return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    @Override
	public void onCreate() {
    	super.onCreate();		    			
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {		
		// Manage cancelling
		if (intent != null) {
			String action = intent.getAction();
			// Runs on the main thread as the intent arrives, before it is queued, so a cancel
			// reaches a request still running on the worker thread.
			if (ACTION_CANCEL.equals(action)) {				
				cancelled = true;
				if (store != null) store.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				
				// stopSelf asks the system to stop the service, which leads to onDestroy; super
				// still passes the cancel intent on, and onHandleIntent ignores it.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

    @Override
	public void onDestroy() {
		// Manage cancelling
		if (status != PlaylistStatus.SAVING) {
			// Reached only when the status is not SAVING, so a save in progress is left to finish.
			if (store != null && (store.isLoading() || store.isSaving())) {
				store.state = TaskState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isWaiting() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	// Runs on the worker thread, one intent at a time, in arrival order.
    	if (intent != null) {    	    	    
			// Read request
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Persisted first so isLoading reports true while the file is read.
				setStatus(PlaylistStatus.LOADING);				
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	// Default maximum age: 24 hours
	        	final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);    	        			
        		
	        	// A missing or empty filename fails at once with ERROR_LOADING.
	        	if (filename != null && !"".equals(filename)) {
	        		// Process request
	        		Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
	        		// Cancelled while loading playlist?
	        		if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
	        			// Reached only when none of the three cancel signals is set; a null
	        			// playlist here is passed on with its status in EXTRA_STATUS.
	        			if (pl != null) {
	        				// Notify
	        				if (pl != null) {
	        					// Notify
	        					Intent intentBroadcast = new Intent();
	        					intentBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);		
	        					intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        					// Set before sending so receivers calling getCurrentPlaylist get
	        					// this playlist.
	        					setCurrentPlaylist(pl);	        					
	        					intentBroadcast.putExtra(EXTRA_FILENAME, filename);
	        					sendBroadcast(intentBroadcast);
	        				}
	        			} else {
	        				// Notify
        					Intent intentBroadcast = new Intent();
        					intentBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);		
        					intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);	    	
        			        intentBroadcast.putExtra(EXTRA_STATUS, status.name());        					
        					intentBroadcast.putExtra(EXTRA_FILENAME, filename);
        					sendBroadcast(intentBroadcast);	        					
	        			}
	        			
	        		} else {
	        			// Cancelled
	        			setStatus(PlaylistStatus.CANCELLED_LOADING);
						// Notify
						broadcastError(filename, null);
	        		}
	        	} else {
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(filename, null);
	        	}
	        	
			} else if (ACTION_EXPAND.equals(action)) {
				// Works on the current playlist left by an earlier load or expand; without one it
				// fails with ERROR_EXPANDING and neither id nor filename.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				Playlist expandedPlaylist = null;
				if (playlist != null) {					
					String playlistId = playlist.getId();
		        	// Absent ids default to 0; each must name a string-array resource, since
		        	// getStringArray throws Resources.NotFoundException for an id it cannot find.
		        	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
		        	// Example: a null filename with the flag true still gives true, and
		        	// savePlaylist then reports ERROR_SAVING; an empty filename gives false.
		        	final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Resources res = null;
					
					// A cancel that arrived before this point returns without building an
					// expander.
					if (cancelled) {
						// Cancelled before expanding
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null && (res = getResources()) != null) {
	        			// Stored in the field before expand runs so a cancel request can reach it.
	        			expander = new PlaylistExpander(playlist.getId(), playlist.getName());	        			
	        			if (expander != null) {	        			
		        			String[] filenames = res.getStringArray(filesResId);
		        			String[] titles = res.getStringArray(titlesResId);
		        			String[] descriptions = res.getStringArray(descriptionsResId);
		        			String[] trackTypes = res.getStringArray(trackTypesResId);
		        			
		        			// The expanded playlist keeps the description, repeat mode, order and
		        			// current track, and is built from the resource-backed tracks.
		        			expandedPlaylist = expander.setDescription(playlist.getDescription())
		        					                   .setRepeatMode(playlist.getRepeatMode())
					                                   .setPlayOrder(playlist.getPlayOrder())
					                                   .setCurrentTrack(playlist.getCurrentItem())
					                                   .addTracks(filenames, titles, descriptions, trackTypes)
					                                   .expand();		        			
		        		}		        						
					}
					
					// Cancelled while expanding playlist?	        			
	    			if (expander != null && expander.isCancelled()) {
	    				// Cancelled!
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Notify
						broadcastError(null, playlist.getId());
	    			} else if (expandedPlaylist != null) {
	    				// Expanded
	    				setStatus(PlaylistStatus.EXPANDED);	    				
	        			// Notify
	    				if (expandedPlaylist != null) {
	    					// Notify
	    					Intent intentBroadcast = new Intent();
	    					intentBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);		
	    					intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    					setCurrentPlaylist(expandedPlaylist);	    					
	    					intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
	    					sendBroadcast(intentBroadcast);	    					
	    				}
	    				
	    				// Saves the playlist just made current to the filename from the same
	    				// request.
	    				if (saveAfterExpanding) {
	    					savePlaylist(expandedPlaylist, filename);
	    				}	        				
	    			} else {
	    				// Reached when no expanded playlist was produced and no cancel was seen.
	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError(null, playlistId);
	    			}
	        	} else {
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
	        	}
	        	
			} else if (ACTION_SAVE.equals(action)) {	    			            
				setStatus(PlaylistStatus.SAVING);
				// Only the filename comes from the intent; the playlist saved is whichever one the
				// last load or expand made current.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
				
			} else if (ACTION_CANCEL.equals(action)) {
				// No-op - cancellation happens in onStartCommand
				
			}
		}
	}
}
