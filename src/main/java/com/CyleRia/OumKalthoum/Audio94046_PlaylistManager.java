/*
 * Loads a playlist from a file, builds ("expands") one from string-array resources, or saves the
 * current one, and reports every outcome by broadcast. onHandleIntent runs each queued intent one
 * at a time on the IntentService worker thread. onStartCommand runs on the main thread first, so a
 * CANCEL can flag the store or expander that the worker is using. The result is kept in the static
 * currentPlaylist, which other code reads and writes. Each step also writes its status to a field
 * and to shared preferences, so readStatus and the static helpers can check progress from any
 * context.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class Audio94046_PlaylistManager extends IntentService {

	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile;
	 * nothing in this class clears it again.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced on every load and save, so a cancel only reaches the store of the most recent file
	 * task.
	 */
	private volatile PlaylistStore fileStore;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it is shared across the process: LOAD and EXPAND write it before broadcasting,
	 * and EXPAND and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist;
	
	public Audio94046_PlaylistManager() {
		super("Audio94046_PlaylistManager");		
	}
	
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;    		
    }
	
    public void onCreate() {		
		super.onCreate();
    }     

    /**
     * A CANCEL is handled here, at once and outside the worker queue, so it can interrupt a task
     * already running; the intent still goes to super, so it is also queued and later hits the
     * empty CANCEL branch in onHandleIntent.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
		    String action = intent.getAction();
		    if ("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.action.CANCEL".equals(action)) {
			    cancelled = true;
			    if (fileStore != null) {
				    fileStore.state = TaskState.CANCELLED;
			    }
                if (expander != null) {
	                expander.cancel();
                }
			    stopSelf();
		    }
	    }
        return super.onStartCommand(intent, flags, startId);       
    }
    
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {    		    	
	    	final String action = intent.getAction();
	    	
	    	if ("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.action.LOAD".equals(action)) {                
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
	            // Defaults to one day; a value of 0 or below turns the staleness check in
	            // loadPlaylist off.
	            long maxAge = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

	            Playlist playlist = null;

	            if (filename != null && !"".equals(filename)) {
		            playlist = loadPlaylist(filename, maxAge);

		            // Checked after the load returns, because a CANCEL may have arrived on the
		            // main thread while loadPlaylist was blocked.
		            if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
			            //Cancelled
			            setStatus(PlaylistStatus.CANCELLED_LOADING);
	                    broadcastError(filename, null);
	                } // if (cancelled)
	                else {
	                    if (playlist != null) {
	                        if (playlist != null) {
	                            Intent broadcast = new Intent();
	                            broadcast.setAction("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                            // Stored before sending, so receivers of PLAYLIST_LOADED find the
	                            // playlist through getCurrentPlaylist.
	                            currentPlaylist = playlist;
	                            broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
	                            sendBroadcast(broadcast);
	                        } // if (playlist != null)
	                    } //if (playlist != null)
	                    else {
	                        // The status extra tells receivers why no playlist came back, for
	                        // example STALE or NOT_FOUND as set by loadPlaylist; a stale file
	                        // yields null here rather than an old playlist.
	                        Intent broadcast = new Intent();
	                        broadcast.setAction("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                        broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
	                        broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
	                        sendBroadcast(broadcast);
	                    } //if (playlist == null)
	                } //if (!cancelled)
	            } //if (filename != null && !"".equals(filename))
	            else {
		            // Reached for a null or empty filename; the error broadcast then carries only
		            // the status.
		            setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
	            }
            } // if (LOAD)
	    	else if ("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.action.EXPAND".equals(action)) {	 
                setStatus(PlaylistStatus.EXPANDING);
                // The current playlist is the template: its id, name, description and modes are
                // copied into the freshly built one.
                Playlist playlist2exp = currentPlaylist;
                if (playlist2exp != null) {
				    String caption = null;
				    String playlistId = playlist2exp.getId();
			    	Playlist playlist = null;
			    	int filesResId;
			    	int titlesResId;
			    	int descriptionsResId;
			    	int trackTypesResId;
			    	String filename;
	                // All four ids default to 0, which is not a valid resource id; getStringArray
	                // throws Resources.NotFoundException for it, so callers must supply every id.
	                filesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
	                titlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
	                descriptionsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	                trackTypesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);	                
	                filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				    
		            boolean saveAfterExpand = false;
		            // A null filename passes this test, so saving can be requested; savePlaylist
		            // then rejects the null name and reports ERROR_SAVING.
		            if (!"".equals(filename)) {
		            	saveAfterExpand =  intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		            }
		            
		            if (cancelled) {
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                String pid = playlist2exp.getId();
		                broadcastError(null, pid);
		                return;
		            } //if (cancelled)
		            else {	            
						if (playlist2exp!=null) {
							Resources res = getResources();
					    	if (res != null) {												    		
								caption = playlist2exp.getDescription();
	                            playlistId = playlist2exp.getId();
	                            RepeatMode repeatMode = playlist2exp.getRepeatMode();	
								PlayOrder shuffleMode  = playlist2exp.getPlayOrder();
								// Stored in the field before any work starts, so a CANCEL in
								// onStartCommand can reach this expander while expand() runs.
								expander = new PlaylistExpander(playlistId, playlist2exp.getName());
	                            if (expander != null) {
	                                String[] files = res.getStringArray(filesResId);
	                                String[] titles = res.getStringArray(titlesResId);
	                                String[] descriptions = res.getStringArray(descriptionsResId);
	                                String[] trackTypes = res.getStringArray(trackTypesResId);                                
		                            // expand() gives the built playlist, or null, which leads to
		                            // ERROR_EXPANDING below.
		                            playlist = expander.setDescription(caption)
	                                        .setRepeatMode(repeatMode)
	                                        .setPlayOrder(shuffleMode)
	                                        .addTracks(files, titles, descriptions, trackTypes)
	                                        .expand();
	                            } //if (expander != null)
					    	} //if (res != null)	
						} //if (playlist2exp!=null)							
					} // if (!cancelled)	
	            	
					// Checked after expand() returns, since cancellation arrives from the main
					// thread during the build.
					if (expander != null && expander.isCancelled()) {
						//Cancelled
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} //(expander != null && expander.isCancelled())
					else if (playlist != null) {				
	                    setStatus(PlaylistStatus.EXPANDED);
	                    if (playlist != null) {
	                        Intent broadcast = new Intent();
	                        broadcast.setAction("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                        currentPlaylist = playlist;
	                        broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
	                        sendBroadcast(broadcast);
	                    } // if (playlist != null)
	                    // Saving comes after the PLAYLIST_EXPANDED broadcast, so receivers hear of
	                    // the new playlist before the status moves to SAVING.
	                    if (saveAfterExpand) {
	                        savePlaylist(playlist, filename);
	                    }
					} //if (playlist != null)
					else {
	                    setStatus(PlaylistStatus.ERROR_EXPANDING);
	                    broadcastError(null, playlistId);
					} //if (playlist == null)
                } //if (playlist2exp != null)
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } //if (playlist2exp == null)
	    	} //if (EXPAND)
	    	else if ("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist2save = currentPlaylist;
                String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");	
                savePlaylist(playlist2save, filename);                
	    	} //if (SAVE)
	    	else if ("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.action.CANCEL".equals(action)) {
	    		
	    	} //if (CANCEL)
    	} //if (intent != null)
    }
    
    @Override
    public void onDestroy() {
        // While the status is SAVING the store is left alone, so a save in progress is not marked
        // cancelled during teardown.
        if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isLoading() || fileStore.isSaving())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isWaiting() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
        
    /**
     * commit() writes synchronously, so once this returns, readStatus in another component sees
     * the new value; mode 0 is Context.MODE_PRIVATE.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
		this.status = playlistStatus;
		final SharedPreferences shared = getSharedPreferences("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager", 0);
		if (shared != null) {
			SharedPreferences.Editor editor = shared.edit();
			if (editor != null) {
				editor.putString("STATUS", playlistStatus.name());				
				editor.commit();
			}
		}
	}
    
    /**
     * Returns UNKNOWN when no status has been stored yet; PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
    	PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    	
		SharedPreferences shared = c.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager", 0);
		if (shared != null) {			
			if (shared.contains("STATUS")) {
				String value = shared.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				playlistStatus = PlaylistStatus.valueOf(value);	
			}			
		}
		return playlistStatus;
	}

	/**
	 * Carries the current status field as the reason; filename and playlist id are added only when
	 * non-null, so receivers must expect either to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		 Intent broadcast = new Intent();
	        broadcast.setAction("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.ERROR");
	        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());	
	        if (filename!= null) {
	        	broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
	        }
	        if (playlistId!= null) {
	        	broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	        }
	        sendBroadcast(broadcast);		
	}


	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;            

		fileStore = new PlaylistStore();			
		if (fileStore != null) {
			try {
				// Captured before loading, so the time the load takes does not count toward the
				// file's age.
				final long curr = System.currentTimeMillis();
				fileStore.load(this, filename);
				if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
					long age = curr - fileStore.timestamp;
                    // Example with maxAge of one day (86,400,000 ms): a timestamp 90,000,000 ms
                    // before curr gives age above maxAge, so STALE and null; a timestamp in the
                    // future gives a negative age and is also STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    	setStatus(PlaylistStatus.STALE);
                    }
                    else {
						//Load Play List
						playlist = fileStore.getPlaylist(this);                            
						setStatus(PlaylistStatus.FRESH);					        
                    }
				}//if (!fileStore.isCancelled())
				else if (fileStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} //try
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
        } //if (fileStore != null) 
		return playlist;
	}

	/**
	 * Every path except a successful save falls through to ERROR_SAVING: a null playlist, a null
	 * or empty filename, or an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null) {
			if (!"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
                fileStore = new PlaylistStore(playlist);
				if (fileStore != null) {
					try {
						fileStore.save(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
						return;
                    } //try
					catch (IOException e) {
						e.printStackTrace();
					} //catch
				} //if (fileStore != null)            			    
			} //if (!"".equals(filename))
		}
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

	/**
	 * These helpers read the persisted status, not the field, so they work without a live service
	 * instance and report the last status written.
	 */
	static boolean isSavingOrExpanding(ContextWrapper c) {		
		PlaylistStatus playlistStatus = readStatus(c);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper c) {		
		PlaylistStatus playlistStatus = readStatus(c);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper c) {		
		PlaylistStatus playlistStatus = readStatus(c);
		return playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;		
	}
}
