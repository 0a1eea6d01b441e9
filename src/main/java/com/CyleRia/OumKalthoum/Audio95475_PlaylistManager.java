/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. Progress is kept as a PlaylistStatus name in private
 * shared preferences, so other components can poll it through getStatus and the isLoading,
 * isExpanding and isSaving helpers. The playlist itself travels through the static
 * currentPlaylist: LOAD and EXPAND store their result there before broadcasting, and EXPAND and
 * SAVE read it, so they need an earlier LOAD, EXPAND or setPlaylist. CANCEL is acted on in
 * onStartCommand on the main thread, which sets volatile flags that the worker checks after
 * loading or expanding.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95475_PlaylistManager extends IntentService {
  
  /**
   * Static, so the playlist outlives this service instance, which is destroyed once its queue is
   * empty, and stays readable by the UI afterwards.
   */
  private static   Playlist currentPlaylist;
  /**
   * Volatile because the worker thread writes it and onStartCommand and onDestroy read it on the
   * main thread; a CANCEL reaches the running task through this reference.
   */
  private volatile  PlaylistStore  playlistFile;
  private volatile  PlaylistExpander expander;
  /**
   * Mirrored into shared preferences by setStatus; broadcastError reads this field, so the status
   * must be set before an error is broadcast.
   */
  private volatile   PlaylistStatus   status = PlaylistStatus.UNKNOWN;
  /**
   * Set by a CANCEL intent and checked by LOAD and EXPAND after their work.
   */
  private volatile   boolean cancelled;
  
  
  
  public Audio95475_PlaylistManager() {
    // IntentService uses this name for its worker thread.
    super("Audio95475_PlaylistManager");
  }

  
  public @Override void onCreate() { super.onCreate(); }
  
  
  /** Stores the playlist handed over to the UI. */
  static   void setPlaylist(Playlist playlist){ currentPlaylist = playlist; }
  
  /** 
   * Returns the playlist last loaded or expanded by this service,
   * may be null.
   */
  static   Playlist getPlaylist(){ return currentPlaylist; }


  /** Reads the current status from the shared preferences. */
  static   PlaylistStatus getStatus(final ContextWrapper context) {
    SharedPreferences preferences;
    PlaylistStatus    status = PlaylistStatus.UNKNOWN;

    // The preference file name and the "STATUS" key must match the ones setStatus writes.
    preferences = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null && preferences.contains("STATUS")) {
        // valueOf throws IllegalArgumentException on a string that is not a constant name;
        // setStatus only ever stores status.name().
        status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())); 
    }
    return status;
  }
  
    static   boolean isExpanding(final ContextWrapper context){
      PlaylistStatus status = getStatus(context);
      return status == PlaylistStatus.EXPANDING;
    }

    static   boolean isLoading(final ContextWrapper context){
      PlaylistStatus status = getStatus(context);
      // EXPANDING counts as both loading and saving, so during an expansion isLoading and isSaving
      // both return true.
      return status == PlaylistStatus.LOADING ||
             status == PlaylistStatus.EXPANDING;
    }
    
    static   boolean isSaving(final ContextWrapper context){
      PlaylistStatus status = getStatus(context);
      return status == PlaylistStatus.SAVING ||
             status == PlaylistStatus.EXPANDING;
    }
  
  
   /**
    * Loads the stored playlist; returns null when it is missing,
    * older than maxAgeMillis or could not be read.
    */
  private Playlist loadPlaylist(final String filename, final long maxAgeMillis){
     Playlist playlist  = null;
     long     playlistModified,currentTime;


     // A new store for each load, kept in the field so a CANCEL on the main thread can set its
     // state while the load runs.
     playlistFile = new PlaylistStore();
     if (playlistFile != null) {
         try {
             // The clock is read before the load, so time spent reading is not added to the
             // playlist's age.
             currentTime = System.currentTimeMillis();
             playlistFile.load(this,filename);
             // A store that is still busy or was cancelled yields no playlist; the status stays as
             // the caller set it (LOADING).
             if ((playlistFile.isLoading() || playlistFile.isSaving()) || playlistFile.isCancelled()) {
               // Nothing to read
             }
             else {

               // Example: with the default maxAgeMillis of 86,400,000 (one day), a timestamp 25
               // hours old gives 90,000,000, which is larger, so the result is STALE and null. A
               // timestamp in the future gives a negative age and is also STALE; maxAgeMillis of 0
               // or less turns the age check off.
               playlistModified = currentTime - playlistFile.timestamp;
               if (
                   maxAgeMillis > 0 && (
                     playlistModified < 0 || 
                     playlistModified > maxAgeMillis)
                  ) {
                 setStatus(PlaylistStatus.STALE);
               }
               else {
                 playlist = playlistFile.getPlaylist(this);
                 setStatus(PlaylistStatus.FRESH);
               }
             }
         }
         catch(final FileNotFoundException e){ setStatus(PlaylistStatus.NOT_FOUND); }  
         catch(final IOException e) { e.printStackTrace();setStatus(PlaylistStatus.ERROR_LOADING); }       
     }               
     return playlist;
  }
  
  private void savePlaylist(final Playlist playlist, final String filename){
    boolean saveOK = false;

    // A null playlist or a null or empty filename skips straight to the error path below.
    if (playlist != null && filename != null && ! "".equals(filename)){
      setStatus(PlaylistStatus.SAVING);
      playlistFile = new PlaylistStore(playlist);
      if (playlistFile != null) {
        try {
          // Only a save that returns without an exception sets saveOK; the SAVED status and
          // broadcast follow it.
          playlistFile.save(this,filename);
          saveOK = true;
          setStatus(PlaylistStatus.SAVED);
          Intent intent = new Intent();
          intent.setAction("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_SAVED");
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
          sendBroadcast(intent);
        }
        catch(final IOException e){ e.printStackTrace();} 
      }
    }
    // A single path handles every failure (bad arguments or IOException): ERROR_SAVING and one
    // ERROR broadcast carrying the filename.
    if (! saveOK){
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename,null);
    }
  }
    
  private void setStatus(final PlaylistStatus status) {
    SharedPreferences            preferences;
    SharedPreferences.Editor     editor;
    
    // The field is set first, so a later broadcastError sends this status even when the
    // preferences are unavailable.
    this.status = status;
    preferences = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null) {
        editor = preferences.edit();
        if (editor != null) {
            editor.putString("STATUS", status.name());
            // commit writes synchronously; setStatus is only called from the worker thread here,
            // so blocking does not stall the UI, and the value is stored before the broadcast that
            // follows.
            editor.commit();
        }
    }
  }
  
  /**
   * The STATUS extra is taken from the field, so the status explaining the error must already be
   * set.
   */
  private void broadcastError(final String filename, final String playlistId){

    Intent intent = new Intent();
    intent.setAction("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
    } 
    if (playlistId != null) {
      intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",playlistId);
    }
    sendBroadcast(intent);
  }
  
    /** A CANCEL intent stops the running load or expansion right away. */
    public @Override int onStartCommand (final Intent intent, final int flags, final int startId){
      
      // onStartCommand runs on the main thread before the intent is queued; a CANCEL waiting in
      // the queue would only reach onHandleIntent after the running job had finished.
      if (intent != null) {
           final String action = intent.getAction();
           if ("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.action.CANCEL".equals(action)) {
             cancelled = true;
             // Marking the store cancelled makes the isCancelled check in loadPlaylist skip
             // reading the playlist.
             if (playlistFile != null){ playlistFile.state = TaskState.CANCELLED; }
             if (expander != null){ expander.cancel(); }
             stopSelf();
           }
      }
      // The CANCEL intent is still queued by the superclass; the CANCEL branch of onHandleIntent
      // does nothing with it.
      return super.onStartCommand(intent,flags,startId);
    }
    
  
  
  public @Override  void onDestroy() { 
    
    // While the status is SAVING the store is left alone, so a write in progress is not cancelled
    // by the service shutting down.
    if (status != PlaylistStatus.SAVING) {
      if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())){playlistFile.state = TaskState.CANCELLED;}
    }
    if (expander   != null) { if (expander.isRunning() || expander.isWaiting()) {expander.cancel();} }
    super.onDestroy();
  }
  
  
  
  /** Do not call stopSelf(), Android closes service after intent.  */
  protected @Override void onHandleIntent(final Intent intent) {
    
    if (intent != null) {
         final String action = intent.getAction();
         if ("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.action.LOAD".equals(action)) {
           // LOADING is stored before the extras are read, so pollers see the load at once, even
           // if the filename then turns out to be missing.
           setStatus(PlaylistStatus.LOADING);
           final String     filename         = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
           // Without the extra, a stored playlist older than one day counts as stale.
           final long       maxAgeMillis        = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",DateUtils.DAY_IN_MILLIS);
           if (filename != null && ! "".equals(filename)) {
             final Playlist   playlist = loadPlaylist(filename,maxAgeMillis);
           
             // A cancellation, a store still busy, or a cancelled expander reports
             // CANCELLED_LOADING as an error instead of a result.
             if (cancelled || 
                 (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) ||
                 (expander != null && expander.isCancelled())    
                 ) {
               setStatus(PlaylistStatus.CANCELLED_LOADING);
               broadcastError(filename,null);
             }
             else if (playlist == null) {
               // NOT_LOADED carries the status loadPlaylist set (for example STALE, NOT_FOUND or
               // ERROR_LOADING), so the receiver can tell why there is no playlist.
               Intent broadcastIntent = new Intent();
               broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
               broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
               broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
               broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",filename);
               sendBroadcast(broadcastIntent);
             }
             else {
               if (playlist != null) {
                 final Intent broadcastIntent = new Intent();
                 broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_LOADED");
                 broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                 // Pass static playlist attribute back to UI, UI needs
                 // playlist to display the list of tracks.
                 currentPlaylist = playlist;
                 broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",filename);
                 sendBroadcast(broadcastIntent);
               }
             }
           }
           else {
             setStatus(PlaylistStatus.ERROR_LOADING);
             broadcastError(filename,null);
           }
         }
         else  if ("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.action.EXPAND".equals(action)) {
           setStatus(PlaylistStatus.EXPANDING);
           // EXPAND works on the playlist kept in the static field; without one it ends with
           // ERROR_EXPANDING and an error broadcast that has no playlist id.
           final Playlist   playlist   = getPlaylist();
           
           if (playlist != null) {
             final String playlistId = playlist.getId();
             final Resources  resources;
             Playlist expanded = null;

             // The four ids default to 0 and must name string-array resources, because
             // getStringArray throws Resources.NotFoundException for an unknown id.
             final int     filesResId            = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",0);
             final int     titlesResId           = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
             final int     descrsResId           = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
             final int     trackTypesResId       = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
             final String  filename      = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
           
             boolean     saveAfterExpanding    = false;
             // The save flag is only read when the filename is not empty.
             if (! "".equals(filename)) {
                 saveAfterExpanding = intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
             }
           
           
             // A cancel that arrived before the expander was built ends here, with no expansion.
             if (cancelled) {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null,playlist.getId());
               return;
             }
             else if (playlist != null) {
               resources = getResources();
               if (resources != null) {

                  expander = new PlaylistExpander(playlist.getId(),playlist.getName());
                  if (expander != null) {
                  
                    final String[] files        = resources.getStringArray(filesResId);
                    final String[] titles       = resources.getStringArray(titlesResId);
                    final String[] descrs       = resources.getStringArray(descrsResId);
                    final String[] trackTypes   = resources.getStringArray(trackTypesResId);

                    // The expander copies the description, repeat mode, current item and play
                    // order from the loaded playlist, then adds the tracks from the four resource
                    // arrays.
                    expanded       = expander.setDescription(playlist.getDescription())
                                             .setRepeatMode(playlist.getRepeatMode())
                                             .setCurrentTrack(playlist.getCurrentItem())
                                             .setPlayOrder(playlist.getPlayOrder())
                                             .addTracks(files,titles,descrs,trackTypes)
                                             .expand();
                   }
          
                 }
                 
             }
           
             // A cancel during expand() is reported as CANCELLED_EXPANDING even if a result was
             // returned.
             if (expander != null && expander.isCancelled()){
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null,playlistId);
             }
             else if (expanded != null) {
               setStatus(PlaylistStatus.EXPANDED);
               if (expanded != null) {
                 final Intent broadcastIntent = new Intent();
                 broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                 broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                 // Pass static playlist attribute back to UI, UI needs
                 // list of tracks.
                 currentPlaylist = expanded;
                 broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",expanded.getId());
                 sendBroadcast(broadcastIntent);
               }
               // The save runs after the EXPANDED broadcast, so the UI gets the playlist before
               // the save result arrives.
               if (saveAfterExpanding) {
                 savePlaylist(expanded,filename);
               }
             }
             else{ 
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null,playlistId);
             }
           }
           else {
             setStatus(PlaylistStatus.ERROR_EXPANDING);
             broadcastError(null,null);
           }
         }
         
         else if ("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.action.SAVE".equals(action)) {
           // SAVING is set here and again inside savePlaylist when its arguments are valid.
           setStatus(PlaylistStatus.SAVING);
           final Playlist  playlist  = getPlaylist();
           // The FILENAME extra is passed on as the file name for the store.
           final String    dirPath   = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
           savePlaylist(playlist,dirPath);
         }
         
         else if ("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.action.CANCEL".equals(action)) {
           // Handled in onStartCommand
         }
    }
  }


   
}
