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
 * PlaylistManager loads, saves, or expands a playlist in a service thread separate from the UI Thread.
 * If an existing playlist gets loaded and the file date is not too old,
 * it only loads the existing playlist without expanding it.
 * The UI is supposed to listen to specific broadcasts indicating the playlist 
 * has been loaded and will then use the PlaylistManager.getCurrentPlaylist() to get the loaded
 * playlist.
 *
 */
public class Audio95416_PlaylistManager extends IntentService {
    // Broadcast actions for PlaylistLoaded
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent after a load that produced no playlist: on a stale or missing file, or a load error,
     * with the persisted status in EXTRA_STATUS.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Broadcast action for PlaylistExpanded. This intent carries the id of the expanded playlist.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent after a successful save; carries EXTRA_FILENAME.
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent on any failure or cancellation; carries EXTRA_STATUS and, when known, EXTRA_FILENAME or
     * EXTRA_PLAYLIST_ID.
     */
    public static final String BROADCAST_ERROR =
            "com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.ERROR";
    public static final String ACTION_LOAD = 
            "com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = 
            "com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
            "com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = 
            "com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.action.CANCEL";

    public static final String EXTRA_FILENAME =
    		"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
    		"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID =
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = 
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID =
    		"com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = 
    		"com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
    		"com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
    
    /**
     * Status is persisted here so other components can query it through readStatus without binding
     * to the service.
     */
    private static final String PLAYLIST_MANAGER_PREFS = 
    		"com.CyleRia.OumKalthoum.Audio95416.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    
    // Default max age for a playlist file is one day
    protected static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
    /**
     * Static, so the playlist outlives the service instance and receivers can fetch it after a
     * broadcast; it is not synchronized with the worker thread.
     */
    private static Playlist currentPlaylist = null;
    
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;
    
    /*
     * Helper functions
     */

    /**
     * Loads the playlist store and expands it into a playlist unless is no longer valid.
     * @param playlistFileName Name of the playlist file
     * @param maxAge Maximum playlist file age in milliseconds before it is considered stale.
     * A value of 0 or less means that the playlist never gets stale.
     * @return null in case of any error or there was no preexisting playlist name,
     * or if this action or other actions got cancelled 
     * 
     * In the latter case, it is important for the caller to verify that Cancelled is false. 
     */
	private Playlist loadPlaylist(String playlistFileName, long maxAge) {
    	Playlist playlist = null;
 
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Taken before loading so time spent reading the file does not add to the computed
				// age.
				long now = System.currentTimeMillis();
				
				playlistStore.load(this, playlistFileName);
				// A cancelled store returns null without changing the status, so the caller must
				// check the cancel flags; a failed store sets an error status.
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					if (!playlistStore.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				
				// Determine whether to update the playlist file by checking its date 
				long age = now - playlistStore.timestamp;
			
				// A negative age means a timestamp in the future, which is also treated as stale.
				// For example, with maxAge 86400000 (one day), a file 90000000 ms old is stale.
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				}
				else {
					// We can now expand the playlist store back into a playlist
					playlist = playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				
			} catch (FileNotFoundException e) {
				// A missing file is an expected case on first run, so no stack trace is printed.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }	
			
		return playlist;
	}

	/**
     * @param context
     * @return Playlist status from the last save into persistent storage.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = 
    			context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
    	
    	if (prefs != null && prefs.contains(KEY_STATUS)) {
    		// valueOf throws IllegalArgumentException if the stored name no longer matches an enum
    		// constant.
    		result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
    				PlaylistStatus.UNKNOWN.name()));
    	}
    	
    	return result;
	}

	/**
     * Set the Playlist Manager's current playlist.
     * @param playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
		Audio95416_PlaylistManager.currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
    	// A null or empty file name is reported as a save error and no store is created.
    	boolean error = playlist == null || filename == null || "".equals(filename);
    	
    	if (!error) {
    		setStatus(PlaylistStatus.SAVING);
    		playlistStore = new PlaylistStore(playlist);
    		if (playlistStore != null) {
    			// Stays true unless save returns normally, so an IOException falls through to the
    			// error path below.
    			error = true;
    	    	try {
    				playlistStore.save(this, filename); {
    					error = false;
    					setStatus(PlaylistStatus.SAVED);
    					Intent savedIntent = new Intent();
    					savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
    					savedIntent.putExtra(EXTRA_FILENAME,  filename);
    					sendBroadcast(savedIntent);    					
    				} 						
    			} catch (IOException e) {
    				e.printStackTrace();
    			}      	    		
    		}			
    	}
    	
    	if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
    		// The broadcast carries the filename, which may be null here.
    		broadcastError(filename, null);
    	}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit() writes synchronously on the worker thread, so readStatus on other threads sees
		// the new value once this returns.
		SharedPreferences prefs = this.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reads the status field, so setStatus must be called before this to report the right state.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent errorIntent = new Intent();

		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME,  filename);
		}
		if (playlistID != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID,  playlistID);
		}
		
		sendBroadcast(errorIntent);		
	}

	public Audio95416_PlaylistManager() {
        super("Audio95416_PlaylistManager");
    }

    /**
     * Checks if a playlist is being expanded.
     * @return true if expanding a playlist
     */
    static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.EXPANDING;
	}

	/**
     * Checks if a playlist is being loaded or expanded.
     * @return true if loading or expanding a playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
 
    /**
     * Checks if a playlist is being saved or expanded.
     * @return true if saving or expanding a playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
   
    @Override
	public void onCreate() {
		super.onCreate();
    }

	@Override
    public void onDestroy() {
		// A store that is being saved is left running so the file is not cut off mid-write.
		if (
				status != PlaylistStatus.SAVING && playlistStore != null && 
				(playlistStore.isLoading() || playlistStore.isSaving())
				) {
			playlistStore.state = TaskState.CANCELLED;
		}
		
		if (playlistExpander != null && 
				(playlistExpander.isWaiting() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
    	
		super.onDestroy();
    }

	/**
     * Loads an existing playlist from the playlist store, expands the current playlist
     * or saves it, depending on the intent action.
     * The playlist status gets persisted for each step, and the outcome is broadcast.
     * 
     * Cancelling is done in onStartCommand, which sets the cancelled flag and cancels the
     * running store or expander tasks instead of interrupting their thread.
     */
	@Override
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_LOAD.equals(action)) {
	           	setStatus(PlaylistStatus.LOADING);
	
	           	final String fileName = intent.getStringExtra(EXTRA_FILENAME);
	           	final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist = null;

                if (fileName == null || "".equals(fileName)) {	           		
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(fileName, null);
                }
                else {
                    playlist = loadPlaylist(fileName, maxAge);
                    
                	// A playlist can be non-null while a cancel arrived, and the checks here make
                	// sure no loaded broadcast follows a cancel.
                	if (
                			!this.cancelled && 
                			(playlistStore == null || !playlistStore.isCancelled()) &&
                			(playlistExpander == null || !playlistExpander.isCancelled())
                			) {
	                    if (playlist == null) {
	                    	Intent notLoadedIntent = new Intent();
	    	        		notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	    	        		notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	        		notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
	                    	notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
	                    	sendBroadcast(notLoadedIntent);
	                    }
	                    else {
	                    	if (playlist != null) {
                        		Intent loadedIntent = new Intent();
        		        		loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        		        		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        		        		// Set before sending, so receivers calling getCurrentPlaylist see
        		        		// the new playlist.
        		        		currentPlaylist = playlist;
        		        		loadedIntent.putExtra(EXTRA_FILENAME, fileName);
        	                    sendBroadcast(loadedIntent);                	                			
	                    	}		                    		
	                    }                			
	                }
	                else {
	        			setStatus(PlaylistStatus.CANCELLED_LOADING);
	            		broadcastError(fileName, null);
	                }
                }
	        } else if (ACTION_EXPAND.equals(action)) {
	           	setStatus(PlaylistStatus.EXPANDING);
	
            	Playlist playlist = null;
                String playlistId = null;
	        	// Expanding reuses the directory, mode, order and album art of the current
	        	// playlist; with none loaded it fails at once.
	        	Playlist force = Audio95416_PlaylistManager.getCurrentPlaylist();
	        	
	        	if (force != null) {
	        		playlistId = force.getId();
	        		
		           	// Default 0 is not a valid resource id, and getStringArray would throw
		           	// Resources.NotFoundException for it.
		           	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		           	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		          	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		           	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		           	final String fileName = intent.getStringExtra(EXTRA_FILENAME);
		           	// A null file name still passes this check, and savePlaylist then reports an
		           	// error saving.
		           	final boolean saveAfterExpanding =
		           			!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    	        
		           	if (this.cancelled) {
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		           		broadcastError((String) null, force.getId());
	        			return;
		           	}
		        	else if (force != null) {
		        		Resources res = getResources();
		        		if (res != null) {
		    				playlistExpander = new PlaylistExpander(force.getId(), force.getName());
		    				if (playlistExpander != null) {
				        		String[] files = res.getStringArray(filesResId);
		    					String[] titles = res.getStringArray(titlesResId);
		    					String[] descriptions = res.getStringArray(descriptionsResId);
		    					String[] trackTypes = res.getStringArray(trackTypesResId);
				        		
		    					playlist = playlistExpander.
		    					        setDescription(force.getDescription()).
		    						    setRepeatMode(force.getRepeatMode()).
		    							setPlayOrder(force.getPlayOrder()).
		    							setCurrentTrack(force.getCurrentItem()).
                                        addTracks(files, titles, descriptions, trackTypes).
		    							expand();		    					
		    				}		        			
		        		}		        		
		           	}
		        	
		        	// Post-process the playlist
		           	if (playlistExpander != null && playlistExpander.isCancelled()) {
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError((String) null, playlistId);
	                }
		           	else if (playlist == null) {
	        			setStatus(PlaylistStatus.ERROR_EXPANDING);
	        			broadcastError((String) null, playlistId);
		           	}
		           	else { 
		               	setStatus(PlaylistStatus.EXPANDED);
		               	if (playlist != null) {
		            		Intent expandedIntent = new Intent();
                    		expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    		expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    		// Published before the broadcast, so receivers read the expanded
                    		// playlist.
                    		currentPlaylist = playlist;
                    		expandedIntent.putExtra(EXTRA_PLAYLIST_ID,  playlist.getId());
                            sendBroadcast(expandedIntent);
		            	}		               	
		           		// Saving happens after the expanded broadcast, so the UI updates before
		           		// the file write.
		           		if (saveAfterExpanding) {
			               	savePlaylist(playlist, fileName);
		               	}		           		
		           	}
	        	}
	        	else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError((String) null, (String) null);
	        	}
	        } else if (ACTION_SAVE.equals(action)) {
	        	setStatus(PlaylistStatus.SAVING);
	           	// A null file name or null current playlist ends in ERROR_SAVING.
	           	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
	        } else if (ACTION_CANCEL.equals(action)) {
	            // Cancelling is handled in onStartCommand
	        }    		
    	}
    } 
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is acted on here because this runs on the main thread at once, while
		// onHandleIntent would queue it behind the running work.
		if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
	            this.cancelled = true;
	            if (playlistStore != null) {
	            	playlistStore.state = TaskState.CANCELLED;
	            }
	            if (playlistExpander != null) {
		            playlistExpander.cancel();
	            }
	            // Stopping the service also triggers onDestroy, which cancels pending tasks again.
	            stopSelf();
	        }			
		}
		
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
