/*
 * Runs playlist jobs on a background worker: LOAD reads a cached playlist from a file and checks
 * its age, EXPAND builds a playlist from string-array resources using the current playlist's
 * settings, and SAVE writes the current playlist back to a file. Each job records its progress
 * through setStatus, which keeps a volatile field and a SharedPreferences entry in step, so the
 * static getStatus helpers can read it from any context. Results go out as broadcasts, while the
 * loaded or expanded playlist itself is left in the static currentPlaylist. CANCEL is caught in
 * onStartCommand, which flags the running job through the cancelled field and the live store and
 * expander.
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

public class Audio95412_PlaylistManager extends IntentService {
    
    /**
     * Static, so it outlives the service instance that filled it; a successful LOAD or EXPAND
     * replaces it, and EXPAND and SAVE both read it, so an EXPAND works on whatever the last load,
     * expansion or setCurrentPlaylist left here.
     */
    private static Playlist currentPlaylist; 

    /**
     * Set only by a CANCEL in onStartCommand on the main thread and read by the worker thread in
     * onHandleIntent, so volatile is what makes the write visible there; nothing here clears it,
     * so it stays set for the rest of this service instance.
     */
    private volatile boolean 
     cancelled; 

    /**
     * Expander of the latest EXPAND job, held in a field so onStartCommand and onDestroy can
     * cancel it from another thread; it keeps its last value after the job, and the LOAD path also
     * checks it for cancellation.
     */
    private volatile PlaylistExpander 
     expander;   
                
    /**
     * Last status given to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast send
     * its name, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus 
     status = PlaylistStatus.UNKNOWN;

    /**
     * Store of the latest load or save, replaced at the start of each, and kept in a field so a
     * cancel from another thread can mark it CANCELLED.
     */
    private volatile PlaylistStore 
     fileCache;  
    
    public Audio95412_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio95412_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist; 
    }

    /**
     * Reads the status from the preferences file that setStatus writes, so any component holding a
     * context can query it without a reference to the service. Returns UNKNOWN when nothing was
     * ever stored; the stored string must be a PlaylistStatus constant name, which holds for
     * everything setStatus writes.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) { 
        SharedPreferences prefs = null; 
        PlaylistStatus value = PlaylistStatus.UNKNOWN;
        
        prefs = ctx.getSharedPreferences(
         "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager", MODE_PRIVATE );
            
        if ( prefs != null && prefs.contains("STATUS") ) {
            value = PlaylistStatus.valueOf( 
             prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name() ) );
        }
               
        return value;
    }
    
    static boolean isExpanding(ContextWrapper ctx) { 
        return getStatus(ctx) == PlaylistStatus.EXPANDING; 
    }
    
    /**
     * True while a load or an expansion is under way, going by the last persisted status; the
     * SAVING variant below works the same way.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) { 
        PlaylistStatus s = getStatus(ctx);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper ctx) { 
        PlaylistStatus s = getStatus(ctx);
        return s == PlaylistStatus.SAVING  || s == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist; 
    }
    
    /**
     * Sends the ERROR broadcast carrying the current status name, so receivers tell which job
     * failed by that status (for example ERROR_EXPANDING or CANCELLED_LOADING) rather than by a
     * separate action. Callers set the status first, since the field is read at send time;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
                
        Intent intent = new Intent(); 
        intent.setAction(
         "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.broadcast.ERROR"); 
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra( 
         "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", 
         status.name() ); 
        
        if ( filename != null ) { 
            intent.putExtra( 
             "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", 
             filename );             
        }
         
        if ( playlistId != null ) {
            intent.putExtra( 
             "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", 
             playlistId ); 
        }
                
        sendBroadcast(intent);
    }
    
    /**
     * Returns the playlist only when the read succeeded and the file is fresh enough, otherwise
     * null with the reason left in the status. Age is measured from the time taken just before the
     * read: with a one-day limit (86,400,000 ms), a file stamped 25 hours earlier gives age
     * 90,000,000, which exceeds it and yields STALE. A limit of zero or less skips the test, and a
     * timestamp later than now (negative age) counts as stale.
     */
    private Playlist loadPlaylist(String filename, long maxExpiryMillisecs) {
        Playlist p = null; 
        long now = 0, 
             age = 0;
                
        // Stored in the field before reading so a CANCEL arriving during the load can reach this
        // store.
        fileCache = new PlaylistStore();
        
        if ( fileCache != null ) { 
            try {
                now = System.currentTimeMillis(); 
                fileCache.load(this, filename);
                                
                // A cancelled load leaves the status at LOADING and returns null; onHandleIntent
                // then sees the cancelled store and reports CANCELLED_LOADING.
                if ( fileCache.isCancelled() || fileCache.hasFailed() ) {
                    if ( fileCache.hasFailed() ) setStatus(PlaylistStatus.ERROR_LOADING); // fail 
                } else { 
                    // freshness to be checked here
                    age = (now - fileCache.timestamp);
                    
                    if ( maxExpiryMillisecs > 0 
                     && ( age < 0 || age > maxExpiryMillisecs ) ) {
                        setStatus(PlaylistStatus.STALE);                         
                    } else { 
                        p = fileCache.getPlaylist(this); 
                        setStatus(PlaylistStatus.FRESH);
                    }
                }

            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one because FileNotFoundException is
                // a subclass of it; a missing file is reported as NOT_FOUND, and the null result
                // makes onHandleIntent send PLAYLIST_NOT_LOADED with that status.
                setStatus(PlaylistStatus.NOT_FOUND); 
                                
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING); 
            }
        }
        
        return p;
    }

    /**
     * Writes p to filename through a new store and broadcasts PLAYLIST_SAVED on success. A null
     * playlist or a null or empty filename fails at once with ERROR_SAVING and an ERROR broadcast,
     * without creating a store.
     */
    private void savePlaylist(Playlist p, String filename) {
        if ( p == null || filename == null || "".equals(filename) ) {
            setStatus(PlaylistStatus.ERROR_SAVING); // fail 
            broadcastError(filename, null); 
            return; 
        }
        
        Intent intent = null; 
        
        // SAVING is set before the store exists, so an onDestroy running during the write leaves
        // this store unmarked.
        setStatus(PlaylistStatus.SAVING); 
        fileCache = new PlaylistStore(p);
        if ( fileCache != null ) { 
            try {
                fileCache.save(this, filename); // saves playlist data 
                setStatus(PlaylistStatus.SAVED); 
                
                intent = new Intent(); 
                intent.setAction(
                 "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager." +
                 "broadcast.PLAYLIST_SAVED"); 
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra( 
                 "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", 
                 filename );             
                sendBroadcast(intent);
    
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING); // fail 
                broadcastError(filename, null); 
            }
        }
    }

    /**
     * commit writes synchronously, so once this returns a getStatus call from another component
     * sees the new value, and the stored value follows the order of calls.
     */
    private void setStatus(PlaylistStatus value) { 
        SharedPreferences prefs = null; 
        SharedPreferences.Editor editor = null; 
        status = value; 
        
        prefs = getSharedPreferences(
         "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager", MODE_PRIVATE);
        
        if ( prefs != null ) { 
            editor = prefs.edit(); 
            if ( editor != null ) { 
                editor.putString("STATUS", value.name() ); 
                editor.commit();
            }
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {  
        // Unless the playlist is being saved, cancel any loading or 
        // expanding operation still in progress.
        if ( status != PlaylistStatus.SAVING && fileCache != null ) { 
            if ( fileCache.isLoading() || fileCache.isSaving() ) {
                fileCache.state = TaskState.CANCELLED;
            }
        }
        
        // A running or waiting expander is cancelled so expansion does not carry on after the
        // service is destroyed.
        if ( expander != null && ( expander.isRunning() || expander.isWaiting() ) ) {
            expander.cancel();
        }
                
        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the IntentService worker thread, chosen by action
     * string; a null intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = null;
        Playlist p = null; 
         
        if ( intent != null ) { 
            action = intent.getAction(); 
            
            if ( "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.action.LOAD".equals(action) ) {

                // LOADING is recorded before the filename is checked, so isLoadingOrExpanding
                // reports true for the whole job, failure path included.
                setStatus(PlaylistStatus.LOADING); 
                                
                String fileName = intent
                 .getStringExtra( 
                   "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME" );
                
                // Without a MAX_AGE_MILLISECS extra the limit is one day (86,400,000 ms); zero or
                // less turns the age check off in loadPlaylist.
                long maxExpiryMillisecs = intent.getLongExtra( 
                 "com.CyleRia.OumKalthoum.PlaylistManager.extra." + 
                 "MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS ); 
            
                // An empty or absent filename fails before any store is created.
                if ( fileName == null || "".equals(fileName) ) {
                    setStatus(PlaylistStatus.ERROR_LOADING); 
                    broadcastError(fileName, null); 
                    
                } else { 
                    p = loadPlaylist(fileName, maxExpiryMillisecs);
                        
                    // Any cancel during the read, a cancelled store, or a cancelled expander turns
                    // the result into CANCELLED_LOADING instead of a LOADED or NOT_LOADED
                    // broadcast.
                    if ( ! cancelled 
                     && ( fileCache == null || ! fileCache.isCancelled() )  
                     && ( expander == null || ! expander.isCancelled() ) ) {
                        // A non-null p means loadPlaylist set FRESH; a null p leaves NOT_FOUND,
                        // STALE or ERROR_LOADING in the status sent with PLAYLIST_NOT_LOADED.
                        if ( p != null ) { 
                            // Published before the broadcast so a receiver reacting to
                            // PLAYLIST_LOADED finds the new playlist here.
                            currentPlaylist = p;
                        
                            intent = new Intent(); 
                            intent.setAction(
                              "com.CyleRia.OumKalthoum.Audio95412."
                            + "PlaylistManager.broadcast.PLAYLIST_LOADED"); 
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra( 
                             "com.CyleRia.OumKalthoum.PlaylistManager" + 
                             ".extra.FILENAME", fileName ); 
                            sendBroadcast(intent);
                        } else { 
                            // fail
                            intent = new Intent(); 
                            intent.setAction(
                             "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager" +
                             ".broadcast.PLAYLIST_NOT_LOADED"); 
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra( 
                             "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", 
                             status.name() ); 
                            intent.putExtra( 
                             "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", 
                             fileName ); 
                            sendBroadcast(intent);                            
                        }
                
                    } else { 
                        // Loading operation was cancelled. 
                        setStatus(PlaylistStatus.CANCELLED_LOADING); 
                        broadcastError(fileName, null); 
                    }
                } // load operation completed. 
                
            } else if ( "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.action.EXPAND".equals(action) ) { 
                // EXPAND starts from currentPlaylist, so it needs an earlier LOAD, EXPAND or
                // setCurrentPlaylist; without one it ends with ERROR_EXPANDING and an ERROR
                // broadcast carrying no id.
                setStatus(PlaylistStatus.EXPANDING); 
                p = currentPlaylist;
                boolean saveAfterExpanding = false;
                
                if ( p != null ) { 
                    // The id is taken before expansion so the failure and cancel broadcasts can
                    // name the playlist even when p has become null.
                    String id = p.getId(),
                     filename = null; 
             
                    // Each of the four ids defaults to 0 when absent; all must name string-array
                    // resources, since they go straight to getStringArray.
                    int fileNamesResId = intent.getIntExtra( 
                     "com.CyleRia.OumKalthoum.PlaylistManager.extra."
                     + "FILES_RES_ID", 0 ), 
                        
                     titlesResId = intent.getIntExtra( 
                      "com.CyleRia.OumKalthoum.PlaylistManager.extra."
                      + "TITLES_RES_ID", 0 ), 
                         
                     descriptionsResId = intent.getIntExtra( 
                      "com.CyleRia.OumKalthoum.PlaylistManager.extra."
                      + "DESCRIPTIONS_RES_ID", 0 ), 
                     
                     trackTypesResId = intent.getIntExtra( 
                      "com.CyleRia.OumKalthoum.PlaylistManager.extra."
                      + "TRACK_TYPES_RES_ID", 0 );
                
                    filename = intent
                     .getStringExtra( 
                       "com.CyleRia.OumKalthoum.PlaylistManager.extra" 
                     + ".FILENAME" ); 

                    // A null filename also passes this test; savePlaylist then fails with
                    // ERROR_SAVING and sends an ERROR broadcast after PLAYLIST_EXPANDED.
                    if ( ! "".equals(filename) && intent.getBooleanExtra( 
                     "com.CyleRia.OumKalthoum.PlaylistManager.extra."
                     + "SAVE_AFTER_EXPANDING", false ) ) {
                        saveAfterExpanding = true; 
                    }

                    // A CANCEL handled before expansion starts skips the expander entirely; the
                    // broadcast names the playlist by id.
                    if ( cancelled ) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId()); 
                        return;
                        
                    } else if ( p != null ) { 
                        Resources res = getResources(); 
                        if ( res != null ) { 
                            expander = new PlaylistExpander(
                             p.getId(), p.getName() );
                        
                            if ( expander != null ) {
                                // Expand the playlist.  
                                String[] files = res.getStringArray(
                                 fileNamesResId), 
                                
                                titles = res.getStringArray(titlesResId), 
                                
                                descriptions = res.getStringArray(descriptionsResId), 
                                    
                                trackTypes = res.getStringArray(trackTypesResId); 
                            
                                // The expander copies repeat mode, play order, description and
                                // current item from the old playlist, takes the four parallel
                                // arrays as tracks, and returns the new playlist from expand(); a
                                // null result reaches the ERROR_EXPANDING branch below.
                                p = expander 
                                 .setRepeatMode(p.getRepeatMode())
                                 .setPlayOrder(p.getPlayOrder())
                                 .setDescription(p.getDescription())
                                 .setCurrentTrack(p.getCurrentItem())
                                 .addTracks(files, titles, descriptions, 
                                                trackTypes)
                                 .expand();                                 
                            } else { 
                                p = null; 
                            }
                        } else { 
                            p = null; 
                        }
                    } 

                    // Cancellation is checked before the result, so a cancel during expand() wins
                    // even when a playlist came back.
                    if ( expander != null && expander.isCancelled() ) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id); 
                        
                    } else if ( p != null ) { 
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        if ( p != null ) { 
                            // Stored before PLAYLIST_EXPANDED is sent so receivers can fetch it;
                            // the optional save runs after the broadcast, so listeners hear of the
                            // expansion without waiting for the write.
                            currentPlaylist = p; 
                        
                            intent = new Intent(); 
                            intent.setAction(
                              "com.CyleRia.OumKalthoum.Audio95412."
                            + "PlaylistManager.broadcast.PLAYLIST_EXPANDED"); 
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra(
                              "com.CyleRia.OumKalthoum.PlaylistManager"
                            + ".extra.PLAYLIST_ID", p.getId() );                            
                            sendBroadcast(intent);
                            
                            if ( saveAfterExpanding ) {
                                savePlaylist(p, filename); 
                            }
                        }                        
                    } else {                         
                        setStatus(PlaylistStatus.ERROR_EXPANDING); 
                        broadcastError(null, id); 
                    }
                } else { 
                    // fail 
                    setStatus(PlaylistStatus.ERROR_EXPANDING); 
                    broadcastError(null, null); 
                }                
            } else if ( "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.action.SAVE".equals(action) ) { 
                // SAVE always writes the static currentPlaylist; a null playlist or filename ends
                // in ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING); 
  
                String fileName = intent
                 .getStringExtra( 
                   "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME" );
                savePlaylist(currentPlaylist, fileName); 
                               
            } else if ( "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.action.CANCEL".equals(action) ) {                 
                // cancelling is handled in onStartCommand 
            }            
        } 
    }
       
    /**
     * CANCEL is acted on here, on the main thread, because onHandleIntent takes queued intents one
     * at a time and a CANCEL queued behind a LOAD or EXPAND would reach the worker only after that
     * job ended. The flags set here are read by the running job, and stopSelf asks the service to
     * stop.
     */
    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) {         
        if ( intent != null && "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.action.CANCEL".equals(intent.getAction()) ) {
            // cancel and stop the service. 
            cancelled = true; 
            if ( fileCache != null ) { // cancel reading operation
                fileCache.state = TaskState.CANCELLED;
            }
            
            if ( expander != null ) { // cancel expansion operation
                expander.cancel(); 
            } 
            stopSelf(); 
        }
        
        // Every intent, CANCEL included, still goes to IntentService to be queued for
        // onHandleIntent, where CANCEL matches an empty branch.
        return super.onStartCommand(intent, flags, startId);
    }
}
