/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * storing each step's status in SharedPreferences and reporting results as broadcasts. A
 * successful LOAD or EXPAND stores its result in the static currentPlaylist, which EXPAND and SAVE
 * then read, so a playlist must be loaded or set before it can be expanded or saved. CANCEL is
 * caught in onStartCommand on the main thread, where it raises flags that the worker checks after
 * loading or expanding. The static readStatus, isLoading, isExpanding and isSaving let other
 * components query the stored status without binding to the service.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95423_PlaylistManager extends IntentService {
  /**
   * Static, so it outlives each service instance and is shared with callers of getCurrentPlaylist
   * and setCurrentPlaylist; inside the service only successful LOAD and EXPAND requests write it.
   */
  private static Playlist currentPlaylist;  
  /**
   * These fields are volatile because onHandleIntent writes them on the worker thread while
   * onStartCommand and onDestroy read or change them on the main thread.
   */
  private volatile PlaylistStore playlistStore;
  private volatile PlaylistExpander expander;
  /**
   * Set only by a CANCEL intent and never cleared, so later LOAD and EXPAND requests handled by
   * this instance also report as cancelled.
   */
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audio95423_PlaylistManager() {
    super("Audio95423_PlaylistManager");
  }


  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  } 

  /**
   * Returns the stored playlist only when the load was neither cancelled nor failed and the file
   * is fresh enough; otherwise it returns null and leaves the reason in status. A maxAgeMillis of
   * zero or less turns off the age check, and a timestamp later than now counts as stale. With the
   * default 86400000 and a file saved 90000000 ms earlier, timeElapsed exceeds the limit, so the
   * status becomes STALE and the result is null.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    playlistStore = new PlaylistStore();
    long curTimeMillis, timeElapsed;
    if (playlistStore != null) {
      try {
        // Taken before load, so the time spent reading the file does not count toward the file's
        // age.
        curTimeMillis = System.currentTimeMillis();
        playlistStore.load(this, filename);
        // A load that was cancelled but did not fail sets no status here, leaving LOADING for
        // onHandleIntent to turn into CANCELLED_LOADING.
        if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
          timeElapsed = curTimeMillis - playlistStore.timestamp;
          if (maxAgeMillis > 0 && (timeElapsed < 0 || timeElapsed > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
          }
          else {
            playlist = playlistStore.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
        else if (playlistStore.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e) {
        // FileNotFoundException is a subclass of IOException, so this catch must stay before the
        // broader one for NOT_FOUND to be reported separately.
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
   * Returns the status last written by setStatus, or UNKNOWN when nothing is stored; Enum.valueOf
   * throws IllegalArgumentException if the stored text is not a constant name.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPref = contextWrapper.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager", MODE_PRIVATE);
    if (sharedPref != null && sharedPref.contains("STATUS")) {
      status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty file name ends in ERROR_SAVING and an error broadcast.
   * Otherwise the status goes to SAVING and then SAVED, and a PLAYLIST_SAVED broadcast carries the
   * file name. If the write throws, the status becomes ERROR_SAVING instead and an error broadcast
   * is sent.
   */
  private void savePlaylist(Playlist playlist, String outFilename) {
    if (playlist == null || outFilename == null || "".equals(outFilename)) {
      // Nothing to save or no file name given
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(outFilename, null);
    }
    else {
      setStatus(PlaylistStatus.SAVING);
      playlistStore = new PlaylistStore(playlist);
      if (playlistStore != null) {
        try {
          playlistStore.save(this, outFilename);
          setStatus(PlaylistStatus.SAVED);
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_SAVED");
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", outFilename);
          sendBroadcast(broadcastIntent);
        }
        catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(outFilename, null);
        }
      }
    }
  }

  /**
   * Updates the field and stores it with commit, which writes synchronously, so readStatus in
   * another component sees the new value once this returns. Callers set the status before
   * broadcasting because the broadcasts read this field.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences sharedPref = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager", MODE_PRIVATE);
    if (sharedPref != null) {
      SharedPreferences.Editor editor = sharedPref.edit();
      if (editor != null) {
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }

  /**
   * Each identifier is added only when it is non-null, so receivers must treat FILENAME and
   * PLAYLIST_ID as optional extras.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(broadcastIntent);
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper) {
    boolean result = (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    return result;
  }

  static boolean isLoading(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    // EXPANDING counts as loading here and as saving in isSaving, since an expand request can end
    // by saving its result.
    boolean result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    return result;
  }

  static boolean isSaving(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    boolean result = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    return result;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * Cancels a load or save on the store unless the service is mid-save, so a file being written is
   * not marked cancelled; an expander that is waiting or running is always cancelled.
   */
  @Override
  public void onDestroy() {
    if (status != PlaylistStatus.SAVING) {
      if (playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
        playlistStore.state = TaskState.CANCELLED;    
      }
    }
    if (expander != null && (expander.isWaiting() || expander.isRunning())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Playlist playlist = null;

    if (intent != null) {
      String action = intent.getAction();
      if ("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);	
        String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
        // Defaults to 86400000 ms, which is one day, when the intent carries no maximum age.
        long maxAgeMillis = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if (filename != null && !"".equals(filename)) {
          playlist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation is tested before the null result, so a cancelled load reports
          // CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
          if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist == null) {
            // The STATUS extra lets receivers tell a STALE file from one that was NOT_FOUND or
            // failed with ERROR_LOADING.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastIntent);
          }
          else {
            if (playlist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored before the broadcast is sent, so a receiver that calls getCurrentPlaylist
              // sees the new playlist.
              currentPlaylist = playlist;
              broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(broadcastIntent);
            }
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if ("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);	
        // Expansion works on the shared current playlist; when there is none, the request ends in
        // ERROR_EXPANDING with neither identifier.
        playlist = getCurrentPlaylist();
        if (playlist != null) {
          String inputPlaylistId = playlist.getId();
          int filesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
          boolean saveAfterExpanding = false;
          // Only an empty file name rules out saving. A null name passes this test, and
          // savePlaylist then turns it away with ERROR_SAVING.
          if (!"".equals(filename)) {
            saveAfterExpanding = intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          }
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, playlist.getId());
            return;
          }
          else if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) { 
              expander = new PlaylistExpander(playlist.getId(), playlist.getName());
              if (expander != null) {
                String[] files = resources.getStringArray(filesResId); 
                String[] titles = resources.getStringArray(titlesResId); 
                String[] descriptions = resources.getStringArray(descriptionsResId); 
                String[] trackTypes = resources.getStringArray(trackTypesResId); 
                // Builds the expanded playlist from the original's id, name, current item,
                // description, repeat mode and play order, plus tracks from the four string
                // arrays; expand returns the new playlist.
                playlist = expander.setCurrentTrack(playlist.getCurrentItem()).setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode()).setPlayOrder(playlist.getPlayOrder()).addTracks(files, titles, descriptions, trackTypes).expand();
              }
              else playlist = null;
            }
            else playlist = null;
          }
          // inputPlaylistId was captured before expansion, so the cancel and error broadcasts name
          // the playlist that was requested even after playlist is replaced.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, inputPlaylistId);
          }
          else if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            if (playlist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
              sendBroadcast(broadcastIntent);
            }
            // Saving runs after the EXPANDED broadcast, so the status then moves on to SAVING and
            // then SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
              savePlaylist(playlist, filename);
            }
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError((String) null, inputPlaylistId);
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError((String) null, (String) null);
        }
      }
      else if ("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);	
        String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
        // Saves whatever the shared current playlist is; savePlaylist reports ERROR_SAVING if no
        // playlist is set or the file name is missing.
        savePlaylist(Audio95423_PlaylistManager.getCurrentPlaylist(), filename);
      }
      else if ("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.action.CANCEL".equals(action)) {
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread before the intent is queued, so a CANCEL can flag a load or
    // expansion still running on the worker thread. The intent still goes to super and is queued,
    // where it reaches the empty CANCEL branch.
    if (intent != null && "com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
      cancelled = true;
      if (playlistStore != null) {
        playlistStore.state = TaskState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
