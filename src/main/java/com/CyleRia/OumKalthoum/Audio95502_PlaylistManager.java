/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome through broadcasts. Each step records a PlaylistStatus both in a
 * field and in private shared preferences, so static helpers such as getStatus and
 * isLoadingOrExpanding can check progress from any ContextWrapper without a service instance. The
 * loaded or expanded playlist is kept in a static field that receivers read after a
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast. EXPAND needs that field to be filled first.
 * CANCEL is caught in onStartCommand on the main thread, which flags the running store or expander
 * and stops the service, while the queued copy reaches onHandleIntent as a no-op.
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

public class Audio95502_PlaylistManager extends IntentService {
	  /**
	   * Shared by every instance and caller. LOAD, EXPAND and setCurrentPlaylist write it, and
	   * EXPAND and SAVE read it as their input.
	   */
	  private static Playlist currentPlaylist;
	  /**
	   * Set on the main thread by a CANCEL in onStartCommand and read on the worker thread, hence
	   * volatile. Nothing in this class resets it, so later LOAD and EXPAND intents handled by the
	   * same instance also report cancellation.
	   */
	  private volatile boolean cancelled;

	  /**
	   * Replaced on every load and save; onStartCommand and onDestroy reach into it from the main
	   * thread to mark it cancelled.
	   */
	  private volatile PlaylistStore playlistStore;
	  private volatile PlaylistExpander playlistExpander;
public Audio95502_PlaylistManager() {
		super("Audio95502_PlaylistManager");
	}

/**
 * In-memory copy of the last status passed to setStatus; broadcastError reads it for the STATUS
 * extra.
 */
private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


	  static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
  

	  /**
	   * Returns the cached playlist only when it loads without failure or cancellation and is
	   * young enough; otherwise it returns null and leaves the reason in the status. A
	   * maxFileAgeMillis of zero or less turns the age check off. Example: file stamped at 1,000
	   * ms, now 86,402,000 ms, limit 86,400,000 gives an age of 86,401,000, which exceeds the
	   * limit, so the status is STALE and null is returned.
	   */
	  private Playlist loadPlaylist(String cacheFileName, long maxFileAgeMillis) {
	    Playlist playlist = null;

	    playlistStore = new PlaylistStore();
	    if (playlistStore != null) {
	      try {
	    	  // Taken before the load so that time spent reading the file does not count toward
	    	  // the file's age.
	    	  long now = System.currentTimeMillis();
	    	  
	    	  playlistStore.load(this, cacheFileName);
	    	  // A load that was cancelled without failing sets no status here, leaving LOADING
	    	  // from the caller.
	    	  if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
	    		  long age = now - playlistStore.timestamp;
	    		  
	    		  // A negative age means the stored timestamp is later than now, and that is
	    		  // treated as stale too.
	    		  if (maxFileAgeMillis > 0 && (age < 0 || age > maxFileAgeMillis)) {
	    		        setStatus(PlaylistStatus.STALE);
	    		  } else {
	    			  playlist = playlistStore.getPlaylist(this);		      
	    			  setStatus(PlaylistStatus.FRESH);
	    		  }
	    	  } else if (playlistStore.hasFailed()) {
	    		  setStatus(PlaylistStatus.ERROR_LOADING);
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
	   * Reads the status last stored by setStatus, or UNKNOWN if none was ever written. Statuses
	   * are stored by enum name, so valueOf turns them back into constants; a stored string that
	   * names no constant would make valueOf throw IllegalArgumentException.
	   */
	  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
	    PlaylistStatus status = PlaylistStatus.UNKNOWN;

	    SharedPreferences settings = contextWrapper.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager", Context.MODE_PRIVATE);
	    if (settings != null && settings.contains("STATUS")) {
	      status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	    }

	    return status;
	  }


	  static void setCurrentPlaylist(Playlist currentPlaylist) {
		    Audio95502_PlaylistManager.currentPlaylist = currentPlaylist;
	  }


	  /**
	   * Writes the playlist to the cache file and broadcasts PLAYLIST_SAVED on success. A null
	   * playlist, a null or empty file name, or an IOException from the store all fall through to
	   * ERROR_SAVING and an ERROR broadcast that carries the file name.
	   */
	  private void savePlaylist(Playlist playlist, String cacheFileName) {
		    if (playlist != null 
		        && cacheFileName != null && ! "".equals(cacheFileName)) {
		      setStatus(PlaylistStatus.SAVING);
		      playlistStore = new PlaylistStore(playlist);	
		      if (playlistStore != null) {			
		        try {
		        	playlistStore.save(this, cacheFileName);
		            
		        	setStatus(PlaylistStatus.SAVED);
		        	
		        	// Report to calling activity that the list was saved
			        Intent broadcastIntent = new Intent();
			        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.broadcast.PLAYLIST_SAVED");
			        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", cacheFileName);
			        
			        sendBroadcast(broadcastIntent);       	
			        // The early return keeps the success path from reaching the error status
			        // below.
			        return;
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
		      }
		    }
		    setStatus(PlaylistStatus.ERROR_SAVING);
		    broadcastError(cacheFileName, null);
	  }


	  /**
	   * Updates both the field and the stored copy. Because commit writes synchronously, the
	   * static query helpers see the new status as soon as this returns.
	   */
	  private void setStatus(PlaylistStatus status) {
		    this.status = status;
		    
		    SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager", Context.MODE_PRIVATE);
			if (settings != null) {
		       SharedPreferences.Editor editor = settings.edit();
		       if (editor != null) {
		    	  editor.putString("STATUS", status.name());
		          editor.commit();
		       }
		   }
	  }

	  
	  /**
	   * Sends the ERROR broadcast with the current status field, so callers must call setStatus
	   * with the failure status first. File name and playlist id extras are added only when they
	   * are non-null.
	   */
	  private void broadcastError(String filename, String playlistID) {
		  // Report the error to the calling activity
	        Intent broadcastIntent = new Intent();
	        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.broadcast.ERROR");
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
	  
	  
	  static boolean isExpanding(ContextWrapper contextWrapper) {
		  return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	  }

	  
	  /**
	   * These helpers read only the stored status, so they answer from any context even when no
	   * instance of the service is running.
	   */
	  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		  PlaylistStatus status = getStatus(contextWrapper);
		  
		  return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	  }

	  
	  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		  PlaylistStatus status = getStatus(contextWrapper);
		  
		  return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	  }


	  /* (non-Javadoc)
	   * @see android.app.Service#onCreate()
	   */
	  @Override
	  public void onCreate() {
		  super.onCreate();
	  }
	  
	  
	  /* (non-Javadoc)
	   * @see android.app.IntentService#onDestroy()
	   */
	  @Override
	  public void onDestroy() {
		  // While a save is in progress the store is left unflagged, so the write is not marked
		  // cancelled; loads and saves under any other status are.
		  if (status != PlaylistStatus.SAVING) {
			  if (playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
				  playlistStore.state = TaskState.CANCELLED;
			  }
		  }
		  if (playlistExpander != null && (playlistExpander.isWaiting() || playlistExpander.isRunning())) {
			  playlistExpander.cancel();
		  }
		  
		  super.onDestroy();
	  }


	  /* (non-Javadoc)
	   * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	   */
	  @Override
	  protected void onHandleIntent(Intent intent) {
	    // Runs on the IntentService worker thread. Actions are matched as exact strings, and
	    // unknown actions are ignored.
	    if (intent != null) {
	      final String action = intent.getAction();
	      if ("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.action.LOAD".equals(action)) {			
	        // Stored before the file name check so isLoadingOrExpanding reports true as soon as a
	        // load starts.
	        setStatus(PlaylistStatus.LOADING);

	        String cacheFileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
	        // Defaults to 86,400,000 ms, which is one day (24 × 60 × 60 × 1000).
	        long maxFileAgeMillis = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
	                                                    86400000L);
	        
	        if (cacheFileName == null || "".equals(cacheFileName)) {
		        setStatus(PlaylistStatus.ERROR_LOADING);
		        broadcastError(cacheFileName, null);
	        } else {
	        	Playlist loadedPlaylist = loadPlaylist(cacheFileName, maxFileAgeMillis);
		        // Cancellation is checked before the null test, so a cancelled load reports
		        // CANCELLED_LOADING through ERROR even though loadPlaylist also returned null.
		        if (cancelled || (playlistStore != null && playlistStore.isCancelled())
		                      || (playlistExpander != null && playlistExpander.isCancelled())) {
		        	setStatus(PlaylistStatus.CANCELLED_LOADING);
			        broadcastError(cacheFileName, null);
		        } else if (loadedPlaylist == null) {
			        // Report to calling activity that the list was not loaded    	
			        Intent broadcastIntent = new Intent();
			        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        // Carries the status left by loadPlaylist, such as STALE, NOT_FOUND or
			        // ERROR_LOADING, so the receiver can tell why nothing was loaded.
			        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
			        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", cacheFileName);
			        
			        sendBroadcast(broadcastIntent);	        	
		        	
			    } else {
			        if (loadedPlaylist != null) {
			        	// Report to calling activity that the list was loaded
				        Intent broadcastIntent = new Intent();
				        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.broadcast.PLAYLIST_LOADED");
				        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				        // Stored in the static field before the broadcast goes out, so a receiver
				        // calling getCurrentPlaylist sees the new playlist.
				        currentPlaylist = loadedPlaylist;
				        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", cacheFileName);
				        
				        sendBroadcast(broadcastIntent);        	
				    }
			    }
	        }
	      } else if ("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.action.EXPAND".equals(action)) {			
		      setStatus(PlaylistStatus.EXPANDING);
		      
		      Playlist expandedPlaylist = null;
	    	  String playlistID = null;
		      
		      // This local shadows the static field. The expansion starts from whatever playlist
		      // the last LOAD, EXPAND or setCurrentPlaylist left there.
		      Playlist currentPlaylist = getCurrentPlaylist();
		      
		      if (currentPlaylist == null) {
		    	  setStatus(PlaylistStatus.ERROR_EXPANDING);
			      broadcastError(null, null);
		      } else {
		    	  playlistID = currentPlaylist.getId();
		    	  // All four ids default to 0, which is not a valid resource id, so callers must
		    	  // supply each one for getStringArray to succeed.
		    	  int filesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
		    	  int titlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
		    	  int descriptionsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		    	  int trackTypesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		    	  String cacheFileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
		    	  boolean saveAfterExpanding = false;
			      
		    	  // A null file name passes this test, so saveAfterExpanding can still be true;
		    	  // savePlaylist then rejects the null name with ERROR_SAVING.
		    	  if (! "".equals(cacheFileName)) {
		    		  saveAfterExpanding = intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		    	  }
		    	  
			      if (cancelled) {
			        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			        broadcastError(null, currentPlaylist.getId());
			        return;
			      } else if (currentPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
					   playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
					   if (playlistExpander != null) {
						   String[] files = resources.getStringArray(filesResId);
						   String[] titles = resources.getStringArray(titlesResId);
						   String[] descriptions = resources.getStringArray(descriptionsResId);
						   String[] trackTypes = resources.getStringArray(trackTypesResId);
						   
						   // Keeps the current description, repeat mode, order and current track, then
						   // appends the new ones.
						   expandedPlaylist = playlistExpander
						                         .setDescription(currentPlaylist.getDescription())
						                         .setRepeatMode(currentPlaylist.getRepeatMode())
						                         .setPlayOrder(currentPlaylist.getPlayOrder())
						                         .setCurrentTrack(currentPlaylist.getCurrentItem())
						                         .addTracks(files, titles, descriptions, trackTypes)
						                         .expand();
					   }				
					}		
			      } 
		
			      // The expander may have been cancelled from the main thread while expand ran,
			      // and that takes precedence over a non-null result.
			      if (playlistExpander != null && playlistExpander.isCancelled()) {
			         	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			            broadcastError(null, playlistID);
			      } else {
			    	   if (expandedPlaylist == null) {
				           	setStatus(PlaylistStatus.ERROR_EXPANDING);
				            broadcastError(null, playlistID);
			    	   } else {
				        	setStatus(PlaylistStatus.EXPANDED);
					        	
					        // Report to calling activity that the list was expanded
					        if (expandedPlaylist != null) {
					        	Intent broadcastIntent = new Intent();
					        	broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					        	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        	// The name is qualified to reach the static field past the
					        	// shadowing local. It is assigned before sending so receivers read
					        	// the expanded list.
					        	Audio95502_PlaylistManager.currentPlaylist = expandedPlaylist;
					        	broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
					        
					        	sendBroadcast(broadcastIntent);
					        }
					        	   
				        	// Save playlist after it's been expanded
				        	if (saveAfterExpanding) {
				        		// Runs after the EXPANDED broadcast, so the SAVING status and any
				        		// save error come after it.
				        		savePlaylist(expandedPlaylist, cacheFileName);
				        	}				        	
				        }				      
			      }
		      }
	      } else if ("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.action.SAVE".equals(action)) {			
	          // Set here as well, so a null current playlist still passes through SAVING before
	          // savePlaylist records ERROR_SAVING.
	          setStatus(PlaylistStatus.SAVING);
	          
	          savePlaylist(getCurrentPlaylist(), 
	                       intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
	      } else if ("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.action.CANCEL".equals(action)) {			
          	// NOP
	      }
	    }
	  }


	  /**
	   * Runs on the main thread before the intent is queued, so CANCEL takes effect even while
	   * onHandleIntent is busy with another intent; the volatile fields let the worker see the
	   * flags. The call to super still queues the CANCEL intent, which onHandleIntent then
	   * ignores.
	   */
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
		  if (intent != null) {
		      final String action = intent.getAction();
		      if ("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.action.CANCEL".equals(action)) {			
			    	  cancelled = true;
		    	      
		    	  if (playlistStore != null) {
		    		  playlistStore.state = TaskState.CANCELLED;
		    		}
			      if (playlistExpander != null) {
			    	  playlistExpander.cancel();
			      }
			      
			      stopSelf();
			   }
		  }		    
		  
		  return super.onStartCommand(intent, flags, startId);
	  }
}
