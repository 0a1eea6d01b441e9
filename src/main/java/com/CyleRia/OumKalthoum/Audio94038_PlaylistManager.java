/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. Every step records a PlaylistStatus both in a field and
 * in private SharedPreferences, so the static readStatus helpers can report progress from any
 * ContextWrapper. A loaded or expanded playlist is kept in the static currentPlaylist, which is
 * assigned before the broadcast goes out, and the broadcasts carry only a filename or playlist id,
 * so receivers fetch the playlist through getCurrentPlaylist. A cancel intent is intercepted in
 * onStartCommand on the main thread, which flags the worker and cancels the active store or
 * expander while a job is still running.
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

public class Audio94038_PlaylistManager extends IntentService {
	public static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_LOADED"; 
	public static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_SAVED"; 
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"; 
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_EXPANDED"; 
	public static final String BROADCAST_ERROR = "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.ERROR"; 
	
	public static final String ACTION_LOAD = "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.action.LOAD"; 
	public static final String ACTION_SAVE = "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.action.SAVE"; 
	public static final String ACTION_EXPAND = "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.action.EXPAND"; 
	public static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.action.CANCEL"; 
	
	
	public static final String EXTRA_FILENAME = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
		
	
    private static final String PREF_FILE_KEY = "com.CyleRia.OumKalthoum.Audio94038.PlaylistManager";	
	private static final String PREF_STATUS_KEY = "STATUS";
	
	/**
	 * Mirrors the last value written by setStatus; broadcastError and the NOT_LOADED broadcast
	 * read it, so the status must be set before those are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Replaced by a new PlaylistStore on every load and save, so cancel and onDestroy only reach
	 * the most recent one.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;

	/**
	 * Static, so it outlives this service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist; an expand reads it as its source.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Only ever set to true, so once a cancel arrives every later load or expand handled by this
	 * instance takes its cancelled branch.
	 */
	private volatile boolean cancelled;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is loading, or saving while the status is anything but SAVING, is marked
		// cancelled; a save running under the SAVING status is left to complete.
		if ((status != PlaylistStatus.SAVING) && (storage != null)) {
			if (storage.isLoading() || storage.isSaving())
				storage.state = TaskState.CANCELLED;
		}
				
		if ((expander != null) && (expander.isRunning() || expander.isWaiting())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	public Audio94038_PlaylistManager() {
		super("Audio94038_PlaylistManager");
	}

	/**
	 * With no stored entry this returns UNKNOWN; a stored name that matches no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_KEY,  Context.MODE_PRIVATE);
		if (pref != null) {
			if (pref.contains(PREF_STATUS_KEY)) {
				status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;	
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
		
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;	
	}

	
	
	/**
	 * Runs on the main thread when the intent arrives, before it is queued for onHandleIntent, so
	 * a cancel can reach a job still running on the worker thread.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Check whether the PlaylistManager is being cancelled
		if (intent != null) {
		    if (ACTION_CANCEL.equals(intent.getAction())) {
		    	cancelled = true;
		    	
		    	// The store is cancelled through its state field and the expander through
		    	// cancel(); the worker sees this through their isCancelled checks.
		    	if (storage != null)
		    		storage.state = TaskState.CANCELLED;
		    	if (expander != null)
		    		expander.cancel();
		    	
		    	stopSelf();
		    }
		}
	    
	    // The cancel intent is still queued, and onHandleIntent ignores it.
	    return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
		    final String action = intent.getAction();
		    if (ACTION_LOAD.equals(action)) {
		    	setStatus(PlaylistStatus.LOADING);
		    	String filename =  intent.getStringExtra(EXTRA_FILENAME);
		    	// Without the extra the limit is 1000*60*60*24 = 86,400,000 ms, one day;
		    	// loadPlaylist treats zero or a negative value as no limit.
		    	long maxAgeMillisecs =  intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24);

		    	Playlist playlist = null;
	    		if ((filename != null) && ("".equals(filename) == false)) {
	    			playlist = loadPlaylist(filename, maxAgeMillisecs);
	    			// The load counts only if neither the flag, the store nor a leftover expander
	    			// reports cancellation; otherwise the result is dropped and CANCELLED_LOADING
	    			// is broadcast.
	    			if (!cancelled && ((storage == null) || (storage.isCancelled() == false)) && ((expander == null) || (expander.isCancelled() == false))) {
	    				if (playlist != null) {
	    					// Signal to anyone listening that the playlist was loaded
	    	    			if(playlist != null) {
	    						Intent broadcastIntent = new Intent();
	    						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	    						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    						// Assigned before sending so a receiver calling getCurrentPlaylist
	    						// on this broadcast sees the new playlist.
	    						currentPlaylist = playlist;
	    						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	    						this.sendBroadcast(broadcastIntent);
	    	    			}
	    				}
	    				else {
	    	    			// Signal to anyone listening that the playlist was not loaded
	    					Intent broadcastIntent = new Intent();
	    					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    					// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
	    					// ERROR_LOADING, so listeners can tell why nothing was loaded.
	    					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	    					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	    					this.sendBroadcast(broadcastIntent);
	    				}
	    			} else {
	    				// Loading was cancelled
	    				setStatus(PlaylistStatus.CANCELLED_LOADING);
	    				broadcastError(filename, null);
	    			}
	    		} else {
	    			// Filename is missing or empty
	    			setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
	    		}
		    } else if (ACTION_EXPAND.equals(action)) {
		    	setStatus(PlaylistStatus.EXPANDING);
		    	
		    	Playlist playlist = null;
		    	// Copied once into a local so the whole expand works from one playlist even if the
		    	// static is replaced meanwhile.
		    	Playlist current = currentPlaylist;
		    	String playlistId = null;
		    	if (current != null) {
		    		playlistId = current.getId();
			    	// A missing resource extra defaults to 0, which getStringArray cannot resolve
			    	// and rejects with Resources.NotFoundException.
			    	int filesResId =  intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			    	int titlesResId =  intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			    	int descriptionsResId =  intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			    	int typesResId =  intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			    	String filename =  intent.getStringExtra(EXTRA_FILENAME);
			    	// An empty filename turns saving off; a null filename leaves the extra in
			    	// force, and savePlaylist then rejects it and broadcasts ERROR_SAVING after
			    	// EXPANDED.
			    	boolean saveAfterExpand = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			    	if (!cancelled) {
			    		if (current != null) {
				    		Resources res = getResources();
				    		if (res != null) {
					    		expander = new PlaylistExpander(current.getId(), current.getName());
					    		if (expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] types = res.getStringArray(typesResId);
					    			// The expanded playlist keeps the id, name, description,
					    			// repeat mode, play order and current track of the current one and
					    			// adds tracks from the four resource arrays.
					    			playlist = expander.setDescription(current.getDescription()).setRepeatMode(current.getRepeatMode()).setPlayOrder(current.getPlayOrder()).setCurrentTrack(current.getCurrentItem()).addTracks(files, titles, descriptions, types).expand();
					    		}
				    		}
			    		}
			    	} else {
				    	// Expanding was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Returning here skips the checks below so only this one error is
						// broadcast.
						broadcastError(null, current != null ? current.getId() : null);
						return;
			    	}
			    		    						
					// A cancel that reached the expander takes precedence over any playlist it
					// returned.
					if ((expander == null) || (expander.isCancelled() == false)) {
				    	if (playlist != null) {
					    	// Expanding was successful
							setStatus(PlaylistStatus.EXPANDED);
								    					
					    	// Signal to anyone listening that the playlist was expanded
			    			if(playlist != null) {
			    				Intent broadcastIntent = new Intent();
			    				broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    				currentPlaylist = playlist;
			    				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			    				this.sendBroadcast(broadcastIntent);
			    			}
			    			// The save runs after EXPANDED is broadcast, so listeners see EXPANDED
			    			// first and then SAVED or an error.
			    			if (saveAfterExpand) {
			    				savePlaylist(playlist, filename);
			    			}
				    	} else {
				    		// Expanding failed
				    		setStatus(PlaylistStatus.ERROR_EXPANDING);
				    		broadcastError(null, playlistId);
				    	}
					} else {
						// Expanding was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
		    	} else {
		    		// Playlist wasn't loaded
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
		    	}
		    } else if (ACTION_SAVE.equals(action)) {
		    	setStatus(PlaylistStatus.SAVING);
		    	String filename =  intent.getStringExtra(EXTRA_FILENAME);
		    	// Saves whatever the static holds at this moment, which is null if nothing was
		    	// loaded or expanded; savePlaylist then reports ERROR_SAVING.
		    	Playlist playlist = currentPlaylist;
		    	savePlaylist(playlist, filename);
		    } else if (ACTION_CANCEL.equals(action)) {
		    	// Cancelling is handled in onStartCommand
		    }
		}
	}

	/**
	 * Returns the stored playlist only when it loads without failure or cancellation and is no
	 * older than maxAgeMilliSecs; other outcomes return null with the reason written by setStatus,
	 * except cancellation, which leaves the status at LOADING for the caller to replace.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		
		storage = new PlaylistStore();
    	if (storage != null) {
    		try {
    			// Taken before loading so the time the load takes does not count toward the age.
    			long now = System.currentTimeMillis();
    			storage.load(this, filename);
    			if (storage.isCancelled() || storage.hasFailed()) {
    				// Nothing loaded
    				if (storage.hasFailed())
    					setStatus(PlaylistStatus.ERROR_LOADING);
    			} else {
        			long age = now - storage.timestamp;
        			// With the one-day default, a playlist saved two days earlier has age
        			// 172,800,000, above 86,400,000, so it is STALE; a timestamp in the future
        			// gives a negative age and is also stale.
        			if ((maxAgeMilliSecs > 0) && ((age < 0) || (age > maxAgeMilliSecs))) {
        		    	setStatus(PlaylistStatus.STALE);
        			} else {
        				playlist = storage.getPlaylist(this);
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
	 * Either broadcasts PLAYLIST_SAVED with status SAVED, or falls through to ERROR_SAVING when
	 * the playlist or filename is missing or the write throws IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && ("".equals(filename) == false)) {
	    	setStatus(PlaylistStatus.SAVING);

			// The new store replaces the field, so a cancel now targets this save.
			storage = new PlaylistStore(playlist);
	    	if (storage == null)
	    		return;
	    	
	    	try {
				storage.save(this, filename);
		    	setStatus(PlaylistStatus.SAVED);
		    	
		    	Intent broadcastIntent = new Intent();
		    	broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		    	this.sendBroadcast(broadcastIntent);
		    	return;
	    	} catch (IOException e) {
				e.printStackTrace();
	    	}
		} 
    	
    	// Set the status to error
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously on the calling thread, so the value is stored before the next
	 * step or broadcast.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences pref = this.getSharedPreferences(PREF_FILE_KEY,  Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS_KEY, newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The status extra comes from the field, so each caller sets its error status first; filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null)
    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	if (playlistId != null)
    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	this.sendBroadcast(broadcastIntent);
	}
}
