/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService, and reports each outcome as a broadcast. The resulting playlist is kept in a
 * static field that receivers read through getCurrentPlaylist after a LOADED or EXPANDED
 * broadcast, so it is assigned before that broadcast is sent. Each step's PlaylistStatus is also
 * written into private shared preferences, so the static helpers can answer status queries from
 * any context without a running instance. CANCEL is handled in onStartCommand on the main thread,
 * where it sets volatile flags and cancels the active store or expander; the worker thread checks
 * these after its current step.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio94048_PlaylistManager extends IntentService {

     public static final String PACKAGE_NAME = "com.CyleRia.OumKalthoum";
    /**
     * Preference file that holds only the status entry, which setStatus writes and readStatus
     * reads.
     */
    static final String PREFS_NAME =
            "com.CyleRia.OumKalthoum.Audio94048.PlaylistManager";
    static final String PREF_STATUS_KEY = "STATUS";
  /**
   * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, small enough that the int
   * arithmetic does not overflow before it widens to long. It is the default maximum age for a
   * loaded file.
   */
  static final long LRU_DAY = 1000 * 60 * 60 * 24;
    /**
     * Request actions; CANCEL takes effect in onStartCommand, and its onHandleIntent branch is
     * empty.
     */
    public static final String ACTION_LOAD =
          PACKAGE_NAME + ".Audio94048.PlaylistManager.action.LOAD"; 
    public static final String ACTION_SAVE =
          PACKAGE_NAME + ".Audio94048.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
          PACKAGE_NAME + ".Audio94048.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
          PACKAGE_NAME + ".Audio94048.PlaylistManager.action.CANCEL";

    /**
     * The four resource ID extras name string arrays that EXPAND reads as parallel lists, and
     * EXTRA_STATUS carries a PlaylistStatus name.
     */
    public static final String EXTRA_FILENAME =
          PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
          PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
          PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
          PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
          PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS =
          PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
          PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = 
          PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = 
          PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Outcome broadcasts; every one is sent with CATEGORY_DEFAULT.
     */
    public static final String ACTION_PLAYLIST_LOADED =
         PACKAGE_NAME + ".Audio94048.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED =
         PACKAGE_NAME + ".Audio94048.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED =
         PACKAGE_NAME + ".Audio94048.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
         PACKAGE_NAME + ".Audio94048.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_ERROR =
         PACKAGE_NAME + ".Audio94048.PlaylistManager.broadcast.ERROR";
    /**
     * Instance copy of the last status, written by setStatus together with the preference entry;
     * volatile because onDestroy reads it on the main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so the list outlives any one service instance; it is the input to EXPAND and SAVE and
     * the output of LOAD and EXPAND.
     */
    private static Playlist currentPlaylist;
    /**
     * Store and expander for the current step, replaced on each load, save or expand so the main
     * thread can cancel whichever one is active.
     */
    private volatile PlaylistStore fileStore;
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL request; nothing in this class clears it, so it applies to every later
     * intent this instance handles.
     */
    private volatile boolean cancelled;
    
    static Playlist getCurrentPlaylist()
    {
      return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist newList)
    {
      currentPlaylist = newList;
    }
    
    /**
     * Reads the status from preferences rather than from the instance field, so it works from any
     * context even when no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.LOADING || 
                currentStatus == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.SAVING || 
                currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when the key is absent; a stored name that matches no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus statusValue = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS_KEY)) {
            String statusName = prefs.getString(PREF_STATUS_KEY, 
                    PlaylistStatus.UNKNOWN.name());
             statusValue = PlaylistStatus.valueOf(statusName);
        }
        return statusValue;
    }

  public Audio94048_PlaylistManager() {
    // The name is given to the worker thread that runs onHandleIntent.
    super("Audio94048_PlaylistManager");
  }

  @Override
  public void onCreate () {
      super.onCreate();
  }
  
  @Override
  public void onDestroy () {
    //Cancel unfinished loading, but not saving
    if (status != PlaylistStatus.SAVING) {
        // A store that is still loading or saving is marked cancelled by writing its state
        // directly; loadPlaylist checks isCancelled after load returns.
        if (fileStore != null && (fileStore.isLoading() || fileStore.isSaving())) {
            fileStore.state = TaskState.CANCELLED;
        }
    }
    // The expander is cancelled whenever it is still waiting or running, including during an
    // expand that was going to save afterwards.
    if (expander != null && (expander.isWaiting() || expander.isRunning())) {
        expander.cancel();
    }
      super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect while
        // onHandleIntent is still busy with an earlier request instead of waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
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
        // The CANCEL intent is still queued as well, but its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {

      if (intent != null) {
          final String action = intent.getAction();
          if (ACTION_LOAD.equals(action)) {
              // The status is written first so that isLoadingOrExpanding reports true for the
              // whole load.
              setStatus(PlaylistStatus.LOADING);
              final String filename = intent.getStringExtra(EXTRA_FILENAME);
              //24 hours
              long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, LRU_DAY);
              //No file name is an error
              if (filename == null || "".equals(filename)) {
                 // Null and empty names both take this branch, and the error broadcast carries the
                 // name only when it is non-null.
                 setStatus(PlaylistStatus.ERROR_LOADING);
                 broadcastError(filename, null);
              } else {
                 
                 // Returns null for a stale, missing, failed or cancelled file and records the
                 // reason in status.
                 Playlist newList = loadPlaylist(filename, maxAgeMillisecs);
                 // Any of the three cancel signals wins over the load result, so even a list that
                 // loaded is discarded.
                 if (cancelled || (fileStore != null && fileStore.isCancelled()) ||
                     (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null); 
                 } else {
                    if (newList != null) {
                        //Broadcast when playlist loaded
                        if (newList != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sendBroadcast so that a receiver calling
                            // getCurrentPlaylist sees the new list.
                            currentPlaylist = newList;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                         }
                    } else {
                        //Broadcast if no playlist could be loaded
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason recorded by loadPlaylist, such as STALE or NOT_FOUND.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }                  
                 }
              }

          } else if (ACTION_EXPAND.equals(action)) {
                // Expanding rebuilds currentPlaylist from four parallel string arrays in
                // resources, keeping its id, name, description, repeat mode and play order.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist newList = null;
                String playlistId = null;
                Resources res = null;
                String filename = null;
                boolean saveAfterExpanding = false;
                if (currentPlaylist == null) {
                   setStatus(PlaylistStatus.ERROR_EXPANDING);
                   broadcastError(filename, playlistId);
                } else {
                   // The id is captured before expanding so that the error broadcasts below can
                   // report it.
                   playlistId = currentPlaylist.getId();
                   //Load to parse from files and titles resources 
                   final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                   final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                   final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                   final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                   filename = intent.getStringExtra(EXTRA_FILENAME);
                   // A null filename also passes this test, so saving can be requested without a
                   // name; savePlaylist then reports ERROR_SAVING.
                   if (!"".equals(filename)) {
                     saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                   }
                   // A CANCEL received before the expander is created returns early, without
                   // building anything.
                   if (cancelled) {
                      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                      broadcastError(null, currentPlaylist.getId()); 
                      return;
                   } else if (currentPlaylist != null) {
                     res = getResources();
                     if (res != null) {
                        // Kept in the field so onStartCommand and onDestroy can cancel it while
                        // expand runs.
                        expander = new PlaylistExpander(currentPlaylist.getId(),
                                                        currentPlaylist.getName());
                        if (expander != null) {
                            final String[] files = 
                                res.getStringArray(filesResourceId);
                            final String[] titles =
                                res.getStringArray(titlesResourceId);
                            final String[] descriptions =
                                res.getStringArray(descriptionsResourceId);
                            final String[] stringTrackTypes =
                                res.getStringArray(trackTypesResourceId);
                            //Using expander builder to get playlist
                            newList = expander.setDescription(currentPlaylist.getDescription()).
                                setRepeatMode(currentPlaylist.getRepeatMode()).
                                setPlayOrder(currentPlaylist.getPlayOrder()).
                                addTracks(files, titles, descriptions, stringTrackTypes).
                                expand();
                        }
                     }
                   }
                   // Checked before the result, so a cancelled expansion is reported as cancelled
                   // even if expand returned a list.
                   if (expander != null && expander.isCancelled()) {
                      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                      broadcastError(null, playlistId);
                   } else if (newList != null){
                     setStatus(PlaylistStatus.EXPANDED);
                     //Broadcast when playlist expanded
                     if (newList != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast so that receivers reading
                        // getCurrentPlaylist see the expanded list.
                        currentPlaylist = newList;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, 
                                                      newList.getId());
                        sendBroadcast(broadcastIntent);
                      }
                      // Saving runs after the EXPANDED broadcast on this same worker thread, and
                      // moves the status on to SAVING and then SAVED or ERROR_SAVING.
                      if (saveAfterExpanding) {
                        savePlaylist(newList, filename);
                      }
                   } else {
                     setStatus(PlaylistStatus.ERROR_EXPANDING);
                     broadcastError(null, playlistId);
                   }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever list is currently held; with no list or no filename, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(currentPlaylist, 
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
  }

    /**
     * Can leave the status as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or leave it at LOADING
     * when the store was cancelled without failing; only FRESH returns a non-null list.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
      Playlist newList = null;
      fileStore = new PlaylistStore();
      if (fileStore != null) {
         // Taken before load so that the age is measured from the start of this request.
         final long now = System.currentTimeMillis();
         try {
             fileStore.load(this, filename);
             if (fileStore.isCancelled() || fileStore.hasFailed()) {
               //cancelled or failed
               if (fileStore.hasFailed()) {
                 setStatus(PlaylistStatus.ERROR_LOADING);
               }
             } else {
                 // With the default maximum age of 86,400,000 ms, a file stamped 25 hours ago
                 // gives 90,000,000, which is over the limit, so the status becomes STALE and null
                 // is returned. A timestamp in the future (a negative difference) also counts as
                 // stale, and a maximum age of 0 or less turns the check off.
                 final long timeDif = now - fileStore.timestamp;
                 if (maxAgeMillisecs > 0 && 
                         (timeDif < 0 || timeDif > maxAgeMillisecs)) {
                    //too old to be of use
                    setStatus(PlaylistStatus.STALE);
                 } else {
                    newList = fileStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                 }
             }
          } catch (FileNotFoundException e) {
                //Not treated as an error
                setStatus(PlaylistStatus.NOT_FOUND);
          } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
          }
      }
      return newList;
    }
    
    /**
     * Reaches its last lines only on failure: bad arguments and an IOException from save both fall
     * through to ERROR_SAVING and the error broadcast, while a successful save returns early after
     * the SAVED broadcast.
     */
    private void savePlaylist(Playlist list, String filename)
    {
        //If has playlist and filename, save to file
        if (list != null && filename != null && !"".equals(filename)) {
             setStatus(PlaylistStatus.SAVING);
             // A new store wraps the list for each save and replaces any store left from an
             // earlier load.
             fileStore = new PlaylistStore(list);
             if (fileStore != null) {
                 try {
                     fileStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    //Broadcast when playlist saved
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }                     
            }
         }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set first and the preference after it; commit writes synchronously, so
     * readStatus sees the new value once this method returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
         if (prefs != null) {
           SharedPreferences.Editor editor = prefs.edit();
           if (editor != null) {
               editor.putString(PREF_STATUS_KEY, status.name());
               editor.commit();
           }
        }

    }

    /**
     * Always includes the current status name; the filename and playlist id are added only when
     * non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId)
    {
              final Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(ACTION_PLAYLIST_ERROR);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              broadcastIntent.putExtra(EXTRA_STATUS, status.name());
              if (filename != null) {
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              }
              if (playlistId != null) {
                  broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
              }
              sendBroadcast(broadcastIntent);
    }

}
