/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome by broadcast, carrying the file name, status and playlist id as extras. Every step
 * records a PlaylistStatus, both in a field and in shared preferences, so the static readStatus
 * and is… helpers can answer without a service instance. The active playlist lives in a static
 * field: a successful load or expand sets it, SAVE writes it out, and EXPAND needs one to be
 * present, so a load or setCurrentPlaylist must come first. A CANCEL request is handled in
 * onStartCommand on the calling thread. It sets flags on the file store and the expander, which
 * the worker checks after each stage.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95485_PlaylistManager extends IntentService
{
  /**
   * Static, so it outlives any one service instance and other components can reach it through
   * getCurrentPlaylist. It is replaced only by setCurrentPlaylist, a successful load or a
   * successful expand.
   */
  private static         Playlist       currentPlaylist = null;
  /**
   * Volatile because the worker thread writes it and onDestroy reads it on the main thread. It
   * mirrors the value that setStatus persists.
   */
  private volatile       PlaylistStatus status          = PlaylistStatus.UNKNOWN;
  /**
   * Rebuilt for each load or save and kept in a field so that onStartCommand and onDestroy can
   * mark the running store CANCELLED from another thread.
   */
  private volatile       PlaylistStore  fileStore;
  /**
   * Kept in a field for the same reason as fileStore, so a CANCEL can reach an expansion while it
   * runs.
   */
  private volatile       PlaylistExpander expander;

  /**
   * Set only by a CANCEL in onStartCommand and never cleared here. Once set, later LOAD and EXPAND
   * requests on this instance end as cancelled.
   */
  private volatile       boolean cancelled;


  public Audio95485_PlaylistManager()
  {
    // The name given to the IntentService worker thread.
    super("Audio95485_PlaylistManager");
  }
  /***************************************************************************
   * Get reference to current playlist.
   */
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  /***************************************************************************
   * Load playlist file.
   *
   * @param filename     file name
   * @param maxFileAge   maximum file age in milliseconds, 0 or less for no
   *                     limit
   *
   * @return reference to playlist loaded
   */
  private Playlist loadPlaylist(String filename, long maxFileAge)
  {
    // Stays null when the file is stale, not found or fails with an I/O error, and when the store
    // reports it was cancelled or failed. In that last case the status is left unchanged, normally
    // LOADING from onHandleIntent.
    Playlist result = null;
    fileStore = new PlaylistStore();
    if (fileStore != null)
    {
      try
      {
        // Check if file too old.
        long currentTimeMillis = System.currentTimeMillis();
        fileStore.load(this, filename);
        if ((!fileStore.isCancelled()) && (!fileStore.hasFailed()))
        {
          // For example, a timestamp 30 minutes before the time taken gives an age of 1,800,000
          // ms.
          long fileAge = currentTimeMillis - fileStore.timestamp;
          // A maxFileAge of 0 or less turns the check off. A negative age, meaning a timestamp
          // later than now, counts as stale. With the default 86,400,000 ms, a file 25 hours old
          // (90,000,000 ms) is STALE.
          if ((maxFileAge > 0L) && ((fileAge < 0L) || (fileAge > maxFileAge)))
          {
            // Too old.
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            // Not too old. So now try loading it.
            result = fileStore.getPlaylist(this);
            // FRESH is recorded even if getPlaylist returns null; the caller then broadcasts
            // PLAYLIST_NOT_LOADED with status FRESH.
            setStatus(PlaylistStatus.FRESH);
          }
        }
      }
      catch (FileNotFoundException f)
      {
        // A missing file gets its own status, so receivers can tell it apart from a read error.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }
  /****************************************************************************
   * Read stored status.
   *
   * @param cw  Interface to global information about this application
   *            environment.
   *
   * @return    Status read or PlaylistStatus.UNKNOWN if none found
   */
  static PlaylistStatus readStatus(ContextWrapper cw)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    // Uses the same preferences name and STATUS key that setStatus writes. Mode 0 is MODE_PRIVATE.
    SharedPreferences prefs = cw.getSharedPreferences(
      "com.CyleRia.OumKalthoum.Audio95485.PlaylistManager", 0);
    if ((prefs != null) && (prefs.contains("STATUS")))
    {
      // valueOf throws for a string that names no constant. setStatus only ever stores name()
      // values.
      result =
      PlaylistStatus.valueOf(prefs.getString("STATUS",
                                             PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }
  static void setCurrentPlaylist(Playlist playlist)
  {
    // Replaces the static playlist that SAVE and EXPAND work from.
    Audio95485_PlaylistManager.currentPlaylist = playlist;
  }
  /***************************************************************************
   * Save playlist.
   *
   * @param playlist     playlist to save
   * @param filename     name of file to save playlist in
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    // A null or empty name, or a null playlist, fails before any store is made. A null filename is
    // then simply left out of the error broadcast.
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, (String) null);
      return;
    }
    // This repeats the SAVING set by the SAVE action, and is what marks a save that follows an
    // expansion.
    setStatus(PlaylistStatus.SAVING);
    fileStore = new PlaylistStore(playlist);
    if (fileStore != null)
    {
      boolean succeeded = false;
      try
      {
        fileStore.save(this, filename);
        // Reached only if save returns without throwing, so any IOException leads to ERROR_SAVING
        // below.
        succeeded = true;
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }
      if (succeeded)
      {
        setStatus(PlaylistStatus.SAVED);
        // Broadcast playlist saved.
        Intent intent = new Intent();
        intent.setAction(
          "com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The saved file name goes with the broadcast so receivers know which file was written.
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
          filename);
        sendBroadcast(intent);
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, (String) null);
      }
    }
  }
  /****************************************************************************
   * Record playlist status in preferences.
   *
   * @param newStatus    status to write
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    // The field is set first because broadcastError reads status.name() right after this call.
    status = newStatus;
    SharedPreferences prefs =
      getSharedPreferences("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager", 0);
    SharedPreferences.Editor editor = null;
    if ((prefs != null) && ((editor = prefs.edit()) != null))
    {
      editor.putString("STATUS", newStatus.name());
      // commit writes synchronously, so a readStatus from another component sees the new value
      // once this returns.
      editor.commit();
    }
  }
  /**
   * Broadcast error.
   *
   *
   * @param playlistFileName file name of playlist
   * @param playlistId       playlist id
   */
  private void broadcastError(String playlistFileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction(
      "com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries whatever status was set last, so every caller calls setStatus before broadcastError.
    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS",
      status.name());
    if (playlistFileName != null)
    {
      intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
        playlistFileName);
    }
    if (playlistId != null)
    {
      intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
        playlistId);
    }
    sendBroadcast(intent);
  }
  /***************************************************************************
   * Determine if currently expanding playlist.
   *
   * @param cw            context
   *
   * @return reference to boolean flag
   */
  static boolean isExpanding(ContextWrapper cw)
  {
    // This and the two checks below read the persisted status rather than the field, so they work
    // from any ContextWrapper.
    return (readStatus(cw) == PlaylistStatus.EXPANDING);
  }
  /***************************************************************************
   * Determine if currently loading or expanding playlist.
   *
   * @param cw            context
   *
   * @return reference to boolean flag
   */
  static boolean isLoadingOrExpanding(ContextWrapper cw)
  {
    PlaylistStatus status = readStatus(cw);
    return ((status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING));
  }
  /***************************************************************************
   * Determine if currently saving or expanding playlist.
   *
   * @param cw            context
   *
   * @return reference to boolean flag
   */
  static boolean isSavingOrExpanding(ContextWrapper cw)
  {
    PlaylistStatus status = readStatus(cw);
    return ((status == PlaylistStatus.SAVING) ||
      (status == PlaylistStatus.EXPANDING));
  }
  /***************************************************************************
   * onCreate().
   * Called when the service is being created.
   */
  @Override
  public void onCreate()
  {
    super.onCreate();
  }
  /**
   * Called by the system when the service is no longer used and is being
   * destroyed.
   */
  @Override
  public void onDestroy()
  {
    // Unless the status is SAVING, a store that is still loading or saving is marked CANCELLED. An
    // expander that is waiting or running is cancelled in either case.
    if ((status != PlaylistStatus.SAVING) && (fileStore != null) &&
      ((fileStore.isLoading()) || (fileStore.isSaving())))
    {
      fileStore.state = TaskState.CANCELLED;
    }
    if ((expander != null) && ((expander.isWaiting()) || (expander.isRunning())))
    {
      expander.cancel();
    }
    super.onDestroy();
  }
  /**
   * Called on a worker thread to handle an intent.
   *
   * @param intent    who made this request
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // IntentService delivers intents one after another on a single worker thread, so these
    // branches never overlap.
    if (intent != null)
    {
      final String action = intent.getAction();
      if ("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename =
          intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
        // The default limit is 86,400,000 ms, which is 24 hours.
        long maxFileAgeMillisecs =
          intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
            86400000L);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist playlist = loadPlaylist(filename, maxFileAgeMillisecs);
          // A cancel from any of three sources turns the result into CANCELLED_LOADING, even if a
          // playlist was loaded.
          if ((!cancelled) && ((fileStore == null) || (!fileStore.isCancelled())) &&
              ((expander == null) || (!expander.isCancelled())))
          {
            if (playlist != null)
            {
              // Broadcast playlist just loaded.
              if (playlist != null)
              {
                Intent broadcastIntent = new Intent();
                broadcastIntent
                  .setAction("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The static playlist is set before the broadcast goes out, so receivers calling
                // getCurrentPlaylist see the new one.
                currentPlaylist = playlist;
                broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                  filename);
                sendBroadcast(broadcastIntent);
              }
            }
            else
            {
              // Broadcast failure.
              Intent broadcastIntentNotLoaded = new Intent();
              broadcastIntentNotLoaded
                .setAction("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcastIntentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
              // The status explains the failure, for example STALE, NOT_FOUND, ERROR_LOADING, or
              // FRESH when the store gave no playlist.
              broadcastIntentNotLoaded.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS",
                status.name());
              broadcastIntentNotLoaded.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                filename);
              sendBroadcast(broadcastIntentNotLoaded);
            }
          }
          else
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, (String) null);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, (String) null);
        }
      }
      else if ("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // The expansion starts from the current static playlist. With none, the request ends as
        // ERROR_EXPANDING and the broadcast carries neither id nor file name.
        Playlist oldPlaylist = currentPlaylist;
        if (oldPlaylist != null)
        {
          Playlist expandedPlaylist = null;
          String playlistId = oldPlaylist.getId();
          int filesResId =
            intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                               0);
          int titlesResId =
            intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                               0);
          int descriptionsResId =
            intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                               0);
          int trackTypesResId =
            intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                               0);
          String saveFileName =
            intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
          // A null file name passes this check, because it is not equal to "". If saving was
          // requested, savePlaylist then rejects the null name with ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(saveFileName)) &&
            intent.getBooleanExtra(
              "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          // The cancel flag is checked once before any resources are read. A cancel that arrives
          // later is caught through the expander.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, oldPlaylist.getId());
            return;
          }
          else if (oldPlaylist != null)
          {
            Resources resources = this.getResources();
            if (resources != null)
            {
              // Stored before expand() runs, so a CANCEL arriving meanwhile can reach it.
              expander = new PlaylistExpander(oldPlaylist.getId(),
                oldPlaylist.getName());
              if (expander != null)
              {
                String[] filenames = null;
                filenames = resources.getStringArray(filesResId);
                String[] titles = null;
                titles = resources.getStringArray(titlesResId);
                String[] descriptions = null;
                descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = null;
                trackTypes = resources.getStringArray(trackTypesResId);
                // Copies the description, repeat mode, play order and current item from the old
                // playlist, then adds the tracks from the four resource arrays in the order files,
                // titles, descriptions, track types.
                expandedPlaylist = expander.setDescription(oldPlaylist.getDescription())
                   .setRepeatMode(oldPlaylist.getRepeatMode())
                   .setPlayOrder(oldPlaylist.getPlayOrder())
                   .setCurrentTrack(oldPlaylist.getCurrentItem())
                   .addTracks(filenames, titles, descriptions, trackTypes).expand();
              }
            }
          }
          // Cancellation is checked before the result, so a cancelled expansion reports
          // CANCELLED_EXPANDING even if expand returned a playlist.
          if ((expander != null) && (expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, playlistId);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // Broadcast playlist expanded.
            if (expandedPlaylist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(
                "com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The expanded playlist replaces the static one before the broadcast, so receivers
              // read the new playlist.
              currentPlaylist = expandedPlaylist;
              broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
                expandedPlaylist.getId());
              sendBroadcast(broadcastIntent);
            }
            // Only save if need to.
            if (saveAfterExpanding)
            {
              // Runs after the EXPANDED broadcast, so the status moves from EXPANDED to SAVING and
              // then to SAVED or ERROR_SAVING.
              savePlaylist(expandedPlaylist, saveFileName);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError((String) null, playlistId);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError((String) null, (String) null);
        }
      }
      else if ("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.action.SAVE".equals(action))
      {
        // Saves the static playlist. If it is null, savePlaylist records ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist,
                     intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.action.CANCEL".equals(action))
      {
        // Cancellation is handled in onStartCommand().
      }
    }
  }
  /***************************************************************************
   * Called each time a new request is received. A cancel request is acted on
   * here, on the calling thread, rather than waiting in the worker queue.
   *
   * @param intent    who sent this request
   * @param flags     flags
   * @param startId   start id
   *
   * @return int
   */
  @Override
  public  int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if ("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.action.CANCEL".equals(action))
      {
        // This runs on the calling thread before the intent is queued, so it can reach work
        // already running on the worker.
        cancelled = true;
        if (fileStore != null)
        {
          fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null)
        {
          expander.cancel();
        }
        // stopSelf lets the service finish; onDestroy then cancels any store or expander that is
        // still active.
        stopSelf();
      }
    }
    // The superclass queues every intent, CANCEL included, for onHandleIntent, which ignores
    // CANCEL.
    return super.onStartCommand(intent, flags, startId);
  }
}
