/*
 * Runs playlist work as an IntentService: LOAD, EXPAND and SAVE intents are handled one at a time
 * on the worker thread, and CANCEL is acted on at once in onStartCommand on the main thread. Each
 * step writes a PlaylistStatus to private SharedPreferences, so the static getStatus and is*
 * helpers can report progress without a service instance. The loaded or expanded playlist is kept
 * in the static currentPlaylist and announced by broadcasts carrying the filename, playlist id or
 * status. EXPAND and SAVE work on that static playlist, so a LOAD or a setPlaylist call must come
 * first.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio94047_PlaylistManager extends IntentService {

  /**
   * Last status set by setStatus; broadcastError copies it into the STATUS extra, so every error
   * path sets the status before broadcasting.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Replaced on each load and save; onDestroy and onStartCommand read it from the main thread
   * while the worker uses it, which is why it is volatile.
   */
  private volatile PlaylistStore store = null;
  /**
   * Created on each EXPAND and read from the main thread to cancel it.
   */
  private volatile PlaylistExpander expander = null;
  /**
   * Static, so it outlives the instance; an IntentService stops itself once its queue is empty,
   * and the next intent gets a new instance.
   */
  private static  Playlist currentPlaylist = null;
  /**
   * Set only by CANCEL in onStartCommand and never reset, so it lasts for the rest of this
   * instance's life.
   */
  private volatile boolean cancelled = false;


  public Audio94047_PlaylistManager() {
    super("Audio94047_PlaylistManager");
  }

  static Playlist getPlaylist()
  {
    return currentPlaylist;
  }

  static void setPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    // Mode 0 is MODE_PRIVATE, and commit writes at once, so a getStatus call made right after sees
    // the new value.
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager", 0);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }
  /**
   * Reads the saved value, not the field, so a stale status from an earlier run can be returned.
   * It gives UNKNOWN when no status was ever saved. valueOf throws if the stored text is not a
   * constant name.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus ans = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager", 0);
    if (prefs != null && prefs.contains("STATUS"))
    {
      ans = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return ans;
  }


  /**
   * Returns the playlist only when it is FRESH. STALE, NOT_FOUND and ERROR_LOADING give null, and
   * a cancelled store gives null and leaves the status at LOADING. With the default max age of
   * 86400000 ms and a file saved 25 hours ago, the age is 90000000, which is more than 86400000,
   * so the result is STALE. A timestamp in the future also counts as stale, and a max age of 0 or
   * less turns the age check off.
   */
  private Playlist loadPlaylist(String filename, long maxFileAgeMillis)
  {
    Playlist ans = null;
    store = new PlaylistStore();

    if (store != null)
    {
      try
      {
        // Taken before load, so the time the load takes does not add to the file's age.
        long currentTimeMillis = System.currentTimeMillis();
        store.load(this, filename);

        if ( !store.isCancelled() && !store.hasFailed())
        {
          long fileAgeMillis = currentTimeMillis - store.timestamp;
          if (maxFileAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxFileAgeMillis))
          {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            ans = store.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
        else if (store.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return ans;
  }
  /**
   * A null playlist or a null or empty filename is an ERROR_SAVING without trying to write; the
   * error broadcast then carries the filename only if it is not null.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if (playlist == null || filename == null || "".equals(filename))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
    else
    {
      setStatus(PlaylistStatus.SAVING);
      
      store = new PlaylistStore(playlist);

      if (store != null)
      {
        try
        {
          store.save(this, filename);
          setStatus(PlaylistStatus.SAVED);

          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_SAVED");
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
          sendBroadcast(broadcastIntent);
        }
        catch (IOException e)
        {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }

  /**
   * Each receiver tells the cause from the STATUS extra; FILENAME and PLAYLIST_ID are added only
   * when they are not null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
    if (filename != null)
    {
      broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null)
    {
      broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(broadcastIntent);
  }

  /**
   * Like getStatus, these read the saved status, so they reflect the last setStatus call by any
   * instance.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    return (getStatus(context) == PlaylistStatus.EXPANDING);
  }
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus currentStatus = getStatus(context);
    return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
  }
  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus currentStatus = getStatus(context);
    return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
  }
  @Override
  public void onCreate()
  {
    super.onCreate();
  }
  @Override
  public void onDestroy()
  {
    // A store that is loading or saving is marked cancelled, except while the status is SAVING, so
    // a save that is under way is left to finish.
    if ( !(status == PlaylistStatus.SAVING) && store != null && (store.isLoading() || store.isSaving()))
    {
      store.state = TaskState.CANCELLED;
    }
    if (expander != null && (expander.isWaiting() || expander.isRunning()))
    {
      expander.cancel();
	}
    super.onDestroy();
  }
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Runs on the IntentService worker thread, one queued intent at a time in arrival order.
    if (intent != null)
    {
      final String action = intent.getAction();
      if ("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
        // The default of 86400000 ms is 24 hours.
        final long maxFileAgeMillis = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if (filename == null || "".equals(filename))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else
        {
          Playlist playlist = loadPlaylist(filename, maxFileAgeMillis);
          // Cancel is checked after the load returns. The expander checked here may be left over
          // from an earlier EXPAND handled by this instance.
          if (cancelled || store != null && store.isCancelled() || expander != null && expander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null)
          {
            if (playlist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Set before the broadcast, so a receiver calling getPlaylist gets the new playlist.
              currentPlaylist = playlist;
              broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(broadcastIntent);
            }
          }
          else
          {
            // The STATUS extra holds the reason loadPlaylist left: STALE, NOT_FOUND or
            // ERROR_LOADING.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastIntent);
          }
        }
      }
      else if ("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // With no current playlist, this ends in ERROR_EXPANDING with no playlist id.
        Playlist playlist = currentPlaylist;
        if (playlist != null)
        {
          final String playlistId = playlist.getId();

          // Each id defaults to 0, which names no resource, so getStringArray would throw
          // Resources.NotFoundException if the extra is missing.
          final int filesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
          final int titlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int descriptionsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
          // An empty filename turns saving off. A missing filename is null and passes this test,
          // so savePlaylist then reports ERROR_SAVING.
          final boolean saveAfterExpanding = ( !"".equals(filename) && intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) );
  
          Playlist newPlaylist = null;
         
          // A CANCEL that came before this point ends the expand without building an expander.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return;
          }
          else if (playlist != null)
          {
            Resources resources = getResources();  // guarded because the service cannot expand without resources
            if (resources != null)
            {
              expander = new PlaylistExpander(playlist.getId(), playlist.getName());
              if (expander != null)
              {
                String[] fileNames = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The description, play order, repeat mode and current track of the current
                // playlist are kept; the tracks come from the resources.
                newPlaylist = expander.setDescription(playlist.getDescription()).setPlayOrder(playlist.getPlayOrder()).setRepeatMode(playlist.getRepeatMode()).setCurrentTrack(playlist.getCurrentItem()).addTracks(fileNames, titles, descriptions, trackTypes).expand();
              }
            }
          }

          // This checks only the expander's own cancel state; an early cancel has already
          // returned above.
          if (expander != null && expander.isCancelled())
          {
            // The expander was cancelled while it ran; nothing is stored or saved.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (newPlaylist != null)
          {
            // If saving follows, the status moves on to SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);
		  
            if (newPlaylist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Replaced before the broadcast, so receivers read the expanded playlist.
              currentPlaylist = newPlaylist;
              broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
              sendBroadcast(broadcastIntent);
            }

            // Saving comes after the PLAYLIST_EXPANDED broadcast, so receivers learn of the
            // expansion before any save result.
            if (saveAfterExpanding)
            {
              savePlaylist(newPlaylist, filename);
            }
          }
          else
          {
            // Reached when getResources returned null or expand returned null.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.action.SAVE".equals(action))
      {
        // Saves the static current playlist; savePlaylist sets SAVING again or replaces it with
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        Playlist playlist = getPlaylist();
        final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");

        savePlaylist(playlist, filename);
      }
      else if ("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.action.CANCEL".equals(action))
      {
        //no behavior
      }
    }
  }
  /**
   * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the worker
   * is still busy. The intent still goes to super and is queued, where onHandleIntent does nothing
   * with it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if ("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.action.CANCEL".equals(action))
      {
        cancelled = true;
        
        if (this.store != null)
        {
          // Marks the store cancelled through its state field; loadPlaylist and onHandleIntent
          // then see isCancelled.
          store.state = TaskState.CANCELLED;
        }

        if (expander != null)
        {
          expander.cancel();
		}

        // Asks the service to stop; onDestroy then cancels anything still loading or expanding.
        stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
