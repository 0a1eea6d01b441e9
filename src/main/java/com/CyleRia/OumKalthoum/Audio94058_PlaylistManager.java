/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one intent at a
 * time, and reports each outcome by broadcast. The playlist itself travels through a static field
 * rather than the intent: LOAD and EXPAND store their result there before announcing it, and
 * EXPAND and SAVE read their input from it, so a playlist must be set or loaded first. Every step
 * records a PlaylistStatus both in a volatile field and in SharedPreferences, where the static
 * helpers read it from any context. CANCEL is caught in onStartCommand on the main thread so it
 * can reach a job already running.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio94058_PlaylistManager extends IntentService {

  public Audio94058_PlaylistManager() {
    super("Audio94058_PlaylistManager");  }
  
  /**
   * Process-wide handoff slot shared with callers; broadcasts carry only a filename or playlist
   * id, and receivers fetch the list itself from here.
   */
  private static Playlist currentPlaylist = null;
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  
  /**
   * Volatile because onHandleIntent runs on the worker thread while onStartCommand and onDestroy
   * read these fields or cancel through them from the main thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile PlaylistStore storage;
  private volatile PlaylistExpander expander;
  private volatile boolean cancelled;
  
  /**
   * Returns the stored playlist only when it loaded without cancel or failure and is fresh enough;
   * otherwise it returns null and leaves the reason in status. The new store is kept in the
   * storage field so a cancel from the main thread can mark it.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    
    storage = new PlaylistStore();
    if (storage != null) {
      try {
        // Time is taken before the load, so the load's own duration does not count toward the
        // file's age.
        long now = System.currentTimeMillis();
        storage.load(this, filename);
        if (!storage.isCancelled() && !storage.hasFailed()) {
          long age = now - storage.timestamp;
          // A maxAgeMillis of zero or less disables the age check, and a negative age (saved
          // timestamp later than now) counts as stale. Example: with the default 86400000 ms, a
          // file saved 25 hours ago has age 90000000, so status becomes STALE and null is
          // returned.
          if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
          }
          else {
            playlist = storage.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
        else if (storage.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    
    return playlist;
  }
  
  
  /**
   * Needs a non-null playlist and a non-empty filename; on success it broadcasts PLAYLIST_SAVED
   * with the filename and returns, while bad arguments or an IOException fall through to
   * ERROR_SAVING and an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (!(playlist == null || filename == null || "".equals(filename))) {
      setStatus(PlaylistStatus.SAVING);
      storage = new PlaylistStore(playlist);
      if (storage == null) {
        return;
      }
      try {
        storage.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
        // Fall-through.
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);      
  }
  

  /**
   * Reads the value written by setStatus from the same preferences file, so any component of the
   * app can call it; it returns UNKNOWN when nothing has been stored. A stored name matching no
   * constant makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    SharedPreferences statusPrefs = contextWrapper.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager", 0);
    if (statusPrefs != null) {
      if (statusPrefs.contains("STATUS")) {
        String statusName = statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
        status = PlaylistStatus.valueOf(statusName);
      }
    }
    return status;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }
  
  /**
   * commit writes synchronously, so the status is already visible to readStatus by the time the
   * following broadcast goes out.
   */
  private void setStatus(PlaylistStatus stat) {
    status = stat;
    
    SharedPreferences statusPrefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager", 0);
    if (statusPrefs != null) {
      SharedPreferences.Editor editor = statusPrefs.edit();
      if (editor != null) {
        editor.putString("STATUS", stat.name());
        editor.commit();
      }
    }    
  }
  
  
  /**
   * Carries the current status name so receivers can tell which step failed; the filename and
   * playlist id extras are added only when non-null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);        
    }
    sendBroadcast(intent);    
  }
  
  
  @Override
  public void onCreate() {
    super.onCreate();
  }


  @Override
  public void onDestroy() {
    // Unless a save is under way, a store still loading or saving is marked CANCELLED, and a
    // waiting or running expander is cancelled, before the service goes away.
    if (status != PlaylistStatus.SAVING) {
      if (storage != null && (storage.isLoading() || storage.isSaving())) {
        storage.state = TaskState.CANCELLED;
      }
    }
    if (expander != null) {
      if (expander.isWaiting() || expander.isRunning()) {
        expander.cancel();
      }      
    }
    super.onDestroy();
  }


  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if ("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.action.LOAD".equals(action)) {
        
        // Load Playlist file from local storage.
        setStatus(PlaylistStatus.LOADING);
        
        final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
        // Defaults to 86400000 ms, that is 24 hours, when the caller gives no max age.
        final long maxAgeMillis = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        Playlist playlist = null;
        if (filename != null && !"".equals(filename)) {
          playlist = loadPlaylist(filename, maxAgeMillis);
          // Any cancel, whether from the flag, the store or an expander, wins over a loaded
          // result: the playlist is dropped and CANCELLED_LOADING goes out as an error.
          if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else {
            if (playlist != null) {
              // Announce result.
              if (playlist != null) {
                Intent resultIntent = new Intent();
                resultIntent.setAction("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_LOADED");
                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                
                // Stored before the broadcast so receivers calling getCurrentPlaylist see the new
                // list.
                currentPlaylist = playlist;
                resultIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(resultIntent);
              }
            }
            else {
              // The STATUS extra tells receivers why nothing was loaded, such as STALE, NOT_FOUND
              // or ERROR_LOADING.
              Intent resultIntent = new Intent();
              resultIntent.setAction("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
              resultIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
              resultIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);    
              sendBroadcast(resultIntent);
            }
          }
        }
        else {
          // Reached for a null or empty filename.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      // Expand Playlist.
      else if ("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        
        Playlist playlist = null;
        // EXPAND builds on whatever the static slot holds; with nothing there it goes straight to
        // ERROR_EXPANDING.
        Playlist basePlaylist = Audio94058_PlaylistManager.getCurrentPlaylist();
        String playlistId = null;
        
        if (basePlaylist != null) {
          playlistId = basePlaylist.getId();

          // The four ids name parallel string arrays of files, titles, descriptions and track
          // types; a missing extra defaults to 0.
          final int filesResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
          final int titlesResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int descriptionsResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypeResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          
          final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");

          boolean doSave = false;
          // Saving is considered only when the filename is not empty; a null filename still passes
          // here and savePlaylist then reports ERROR_SAVING.
          if (!"".equals(filename)) {
            doSave = intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          }
                

          // A cancel that arrived before expansion starts is reported now, with the base playlist
          // id, and no expander is built.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, basePlaylist.getId());
          }
          else {
            if (basePlaylist != null) {
              Resources resources = getResources();
              if (resources != null) {
                // Kept in the expander field so onStartCommand or onDestroy can cancel it
                // mid-expansion.
                expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
                if (expander != null) {

                  String[] playlistFiles = resources.getStringArray(filesResourceId);
                  String[] playlistTitles = resources.getStringArray(titlesResourceId);
                  String[] playlistDescriptions = resources.getStringArray(descriptionsResourceId);
                  String[] playlistTypesStr = resources.getStringArray(trackTypeResourceId);

                  // The expanded list takes over the base list's current item, repeat mode, play
                  // order and description, then receives the tracks from the four arrays.
                  playlist = expander.setCurrentTrack(basePlaylist.getCurrentItem())
                      .setRepeatMode(basePlaylist.getRepeatMode())
                      .setPlayOrder(basePlaylist.getPlayOrder())
                      .setDescription(basePlaylist.getDescription())
                      .addTracks(playlistFiles, playlistTitles, playlistDescriptions, playlistTypesStr)
                      .expand();                        
                }
              }
            }
          }
          // Checks the status field so a cancel already broadcast above is not announced twice.
          if (status == PlaylistStatus.CANCELLED_EXPANDING) {
            // The cancellation has already been announced.
          }
          else if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else {
            if (playlist != null) {
              setStatus(PlaylistStatus.EXPANDED);
              // Announce result.
              if (playlist != null) {
                Intent resultIntent = new Intent();
                resultIntent.setAction("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                
                // Replaces the base list in the static slot before the broadcast, so the
                // PLAYLIST_ID extra and getCurrentPlaylist agree.
                currentPlaylist = playlist;
                resultIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                sendBroadcast(resultIntent);
              }

              // Runs after the EXPANDED broadcast, so status then moves on to SAVING and to SAVED
              // or ERROR_SAVING.
              if (doSave) {
                savePlaylist(playlist, filename);  
              }
            }
            else {
              // A null result without a cancel counts as an expansion failure.
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, playlistId);
            }
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      // Save Playlist to local storage.
      else if ("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        
        // Saves whatever the static slot holds; when it is empty, savePlaylist reports
        // ERROR_SAVING.
        Playlist playlist = Audio94058_PlaylistManager.getCurrentPlaylist();
        final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, filename);
      }
      // Cancel a, say, LOAD operation.
      else if ("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.action.CANCEL".equals(action)) {
        // Cancellation is handled in onStartCommand().
      }
    }
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    
    if (intent != null) {
      // Caught here on the main thread because onHandleIntent would see CANCEL only after the
      // running job finished; the flag and the direct state changes reach a load or expansion in
      // progress. The intent still goes to super, so it is queued and later ignored by
      // onHandleIntent.
      if ("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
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
    
    return super.onStartCommand(intent, flags, startId);
  }
  
}
