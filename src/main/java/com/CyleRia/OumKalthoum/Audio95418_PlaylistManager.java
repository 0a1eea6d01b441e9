/*
 * Loads, expands and saves one playlist on the IntentService worker thread, one queued intent at a
 * time, and reports each step by persisting a PlaylistStatus in SharedPreferences and sending
 * broadcasts. The result is kept in a static field that other components read through getPlaylist,
 * and they poll the persisted status through readStatus and its helpers. LOAD reads a file through
 * PlaylistStore and rejects it if it is older than a maximum age. EXPAND builds a new playlist
 * from four string-array resources through PlaylistExpander and can then save it. SAVE writes the
 * static playlist. CANCEL is handled in onStartCommand on the main thread, so it can reach a task
 * the worker thread is already running.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95418_PlaylistManager extends IntentService {
  
  /**
   * Shared by every instance and by static callers. It is replaced only after a successful load or
   * expansion, or through setPlaylist, and it is published before the matching broadcast goes out.
   */
  private static Playlist playlist;    
  
  /**
   * In-memory copy of the last status passed to setStatus. It is volatile because onStartCommand
   * and onDestroy read it on the main thread while onHandleIntent writes it on the worker thread.
   */
  private volatile PlaylistStatus status;
  /**
   * Set only by CANCEL in onStartCommand. Once it is true, any later LOAD or EXPAND handled by
   * this instance reports cancellation.
   */
  private volatile boolean cancelled;
  
  /**
   * Kept in fields rather than locals so the main thread can reach the running reader, writer or
   * expander and cancel it.
   */
  private volatile PlaylistStore fileStore;
  private volatile PlaylistExpander expander;  
  

  public Audio95418_PlaylistManager() {
    super("Audio95418_PlaylistManager");
    
    // This status lives only in memory until the first setStatus call persists one.
    status = PlaylistStatus.UNKNOWN;
  }
  
  
  static Playlist getPlaylist() {
    return playlist;
  }
  
  
  /**
   * Returns null unless the file loads without cancellation or failure and passes the age check;
   * the reason for a null result is recorded through setStatus. A timeLimit of zero or less turns
   * off the age check. For example, with timeLimit 86400000 and a file stamped 90000000 ms before
   * cDT, timeGap is greater than timeLimit, so the status becomes STALE and null is returned. A
   * timestamp later than cDT gives a negative gap and is also treated as stale.
   */
  private Playlist loadPlaylist(String filename, long timeLimit) {
    Playlist playlist = null;

    fileStore = new PlaylistStore();

    if (fileStore != null) {
      try {
        // Captured before the load, so the time the load takes does not count toward the file's
        // age.
        long cDT = System.currentTimeMillis();
        fileStore.load(this, filename); // can throw
        
        // A cancellation without a failure leaves the status at LOADING; onHandleIntent then
        // detects the cancellation itself and records CANCELLED_LOADING.
        if (fileStore.isCancelled() == true || fileStore.hasFailed() == true) {
          // load was cancelled or failed before it could finish
          if (fileStore.hasFailed() == true) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
        }
        else {
          long fileTime  = fileStore.timestamp;
          long timeGap   = (cDT - fileTime);
  
          if (timeLimit > 0 && (timeGap < 0 || timeGap > timeLimit)) {
            setStatus(PlaylistStatus.STALE);
          }
          else {
            playlist = fileStore.getPlaylist(this); // can throw
            
            setStatus(PlaylistStatus.FRESH);
          }
        }
      }
      catch (FileNotFoundException fnfe) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }
  
  
  /**
   * Lets any context read the last persisted status without binding to the service. It returns
   * UNKNOWN when nothing has been stored yet. valueOf requires the stored string to be the name of
   * a PlaylistStatus constant.
   */
  static PlaylistStatus readStatus(ContextWrapper cw) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences p = cw.getSharedPreferences(
                                 "com.CyleRia.OumKalthoum.Audio95418.PlaylistManager",
                                 MODE_PRIVATE
                               );
    if (p != null && p.contains("STATUS")) {
      String s = p.getString("STATUS", PlaylistStatus.UNKNOWN.name());
      
      status = PlaylistStatus.valueOf(s);
    }
    
    return status;
  }
  
  
  /**
   * Checks the persisted status, not the in-memory field, so the answer reflects whichever
   * instance wrote it last. EXPANDING counts as busy here and in isSavingOrExpanding.
   */
  static boolean isLoadingOrExpanding(ContextWrapper cw) {
    boolean result = false;
    
    PlaylistStatus status = readStatus(cw);
    
    if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
      result = true;
    
    return result;
  }
  
  
  static boolean isSavingOrExpanding(ContextWrapper cw) {
    boolean result = false;
    
    PlaylistStatus status = readStatus(cw);
    
    if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
      result = true;
    
    return result;
  }
  
  
  static boolean isExpanding(ContextWrapper cw) {
    boolean result = false;
    
    PlaylistStatus status = readStatus(cw);
    
    if (status == PlaylistStatus.EXPANDING)
      result = true;
    
    return result;
  }
  
  
  static void setPlaylist(Playlist playlist) {
    Audio95418_PlaylistManager.playlist = playlist; 
  }
  
  
  /**
   * A null playlist, or a null or empty filename, yields ERROR_SAVING and an error broadcast
   * without a playlist id. Success yields SAVED and a PLAYLIST_SAVED broadcast carrying the
   * filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      
      broadcastError(filename, null);
    }
    else {
      // SAVING is recorded before the write starts, and onDestroy checks it so that it leaves a
      // save in progress alone.
      setStatus(PlaylistStatus.SAVING);

      fileStore = new PlaylistStore(playlist);

      if (fileStore != null) {
        try {
          fileStore.save(this, filename); // can throw
          
          setStatus(PlaylistStatus.SAVED);
          
          Intent broadcast = new Intent();
          broadcast.setAction("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_SAVED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
          sendBroadcast(broadcast);
        }
        catch (IOException ioe) {
          ioe.printStackTrace();
          
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }        
  }


  /**
   * commit writes synchronously, so the status is already stored when this returns and any
   * readStatus call after that sees it.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    
    SharedPreferences p = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager",
                                               MODE_PRIVATE);
    if (p != null) {
      SharedPreferences.Editor e = p.edit();
      
      if (e != null) {
        e.putString("STATUS", status.name());
        e.commit();
      }
    }
  }


  /**
   * The STATUS extra is taken from the current field, so callers call setStatus before this
   * method. The filename and playlist id extras are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcast = new Intent();
    broadcast.setAction("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.ERROR");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
    
    if (filename != null) {
      broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
    }

    if (playlistId != null) {
      broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }

    sendBroadcast(broadcast);
  }


  @Override
  public void onCreate() {
    super.onCreate();
  }
  
  
  /**
   * Runs on the main thread before the intent is queued, so a CANCEL takes effect while
   * onHandleIntent is still busy. The CANCEL intent is still passed to super and later reaches
   * onHandleIntent, where it does nothing.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();

      // Cancellation happens through the store's state field and the expander's cancel call. The
      // running task has to notice these and stop on its own.
      if ("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;
        
        if (fileStore != null) {
          // invoke the reader/writer's safe cancellation by setting the state
          fileStore.state = TaskState.CANCELLED;
        }
        
        if (expander != null) {
          expander.cancel();
        }

        stopSelf();
      }
    } // intent

    return super.onStartCommand(intent, flags, startId);
  }
  
  
  /**
   * Cancels a load or an expansion that is still running, but lets a save finish.
   */
  @Override
  public void onDestroy() {
    // a save in progress is left to finish
    if (status != PlaylistStatus.SAVING) {
      if (fileStore != null) {
        if (fileStore.isLoading() == true || fileStore.isSaving() == true) {
          fileStore.state = TaskState.CANCELLED;
        }
      }
    }
    
    if (expander != null) {
      if (expander.isRunning() == true || expander.isWaiting() == true) {
        expander.cancel();
      }
    }
    
    super.onDestroy();
  }
  

  /**
   * Dispatches on the action. Each branch records its status and result through setStatus and
   * broadcasts.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();

      if ("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        
        String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
        // When the extra is absent, the maximum age is 86400000 ms, which is 24 hours.
        long maxAge = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                          86400000L);
        
        if ( filename == null || "".equals(filename) ) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else {
          Playlist playlist = loadPlaylist(filename, maxAge);

          // Cancellation is checked only after loadPlaylist returns, and it can come from the
          // flag, the store or a leftover expander.
          if (cancelled || 
              (fileStore != null && fileStore.isCancelled() == true) ||
              (expander != null && expander.isCancelled() == true)) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else {
            
            if (playlist != null) {
              if (playlist != null) {
                Intent broadcast = new Intent();
                broadcast.setAction("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                
                Audio95418_PlaylistManager.playlist = playlist;
                
                broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
              }
            }
            else {
              Intent broadcast = new Intent();
              broadcast.setAction("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The STATUS extra tells receivers why nothing loaded, for example STALE, NOT_FOUND
              // or ERROR_LOADING.
              broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
              broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(broadcast);
            }
          }
        } // filename
      }
      else if ("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        
        // Expansion works from the playlist already held in the static field. If that field is
        // null, the result is ERROR_EXPANDING with a null playlist id.
        Playlist playlist = Audio95418_PlaylistManager.playlist;
        
        String playlistId = null;
        Playlist expandedPList = null;
        
        if (playlist != null) {
          playlistId = playlist.getId();  // for error reporting
          
          // Each resource id defaults to 0 when its extra is absent, so the caller has to supply
          // all four arrays.
          int    filesResId   = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
          int    titlesResId  = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
          int    descrsResId  = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int    typesResId   = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename      = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
          boolean saveAfterExpanding = 
                  intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
  
          // An empty filename turns off the save. A null filename still reaches savePlaylist,
          // which then reports ERROR_SAVING.
          if ("".equals(filename)) {
            saveAfterExpanding = false;
          }
  
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String)null, playlist.getId());
            return;
          }
          else {        
            if (playlist != null) {
              Resources res = getResources();
              
              if (res != null) {
                expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                
                if (expander != null) {
                  String[] files  = res.getStringArray(filesResId);
                  String[] titles = res.getStringArray(titlesResId);
                  String[] descrs = res.getStringArray(descrsResId);
                  String[] types  = res.getStringArray(typesResId);
                  
                  // The description, repeat mode, play order and current item are copied from the
                  // existing playlist before the tracks are added, and expand() returns the new
                  // playlist or null.
                  expandedPList = expander.setDescription(playlist.getDescription())
                                          .setRepeatMode(playlist.getRepeatMode())
                                          .setPlayOrder(playlist.getPlayOrder())
                                          .setCurrentTrack(playlist.getCurrentItem())
                                          .addTracks(files, titles, descrs, types)
                                          .expand();
                }
              }
            }
          }
          
          if (expander != null && expander.isCancelled() == true) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String)null, playlistId);
          }
          else {
            if (expandedPList != null) {
              setStatus(PlaylistStatus.EXPANDED);
              
              if (expandedPList != null) {
                Intent broadcast = new Intent();
                broadcast.setAction("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                
                Audio95418_PlaylistManager.playlist = expandedPList;
                
                broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expandedPList.getId());
                sendBroadcast(broadcast);
              }
              
              // The save runs after the EXPANDED broadcast, so the status moves from EXPANDED to
              // SAVING and then to SAVED or ERROR_SAVING.
              if (saveAfterExpanding == true) {
                savePlaylist(expandedPList, filename);
              }
            }
            else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError((String)null, playlistId);
            }
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          
          broadcastError((String)null, playlistId);
        }
      }
      else if ("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.action.SAVE".equals(action)) {
        // SAVING is persisted before the static playlist is read; savePlaylist then sets it again
        // or replaces it with ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);

        Playlist playlist = Audio95418_PlaylistManager.playlist; // can be null
        
        String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
        
        savePlaylist(playlist, filename);
      }
      else if ("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.action.CANCEL".equals(action)) {
      
      }
    } // intent
  }
  
  
}
