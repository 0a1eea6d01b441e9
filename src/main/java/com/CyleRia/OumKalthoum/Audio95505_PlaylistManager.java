/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and handles cancel requests at once on the calling thread in onStartCommand. Each step records a
 * PlaylistStatus in a field and in SharedPreferences, so other components can poll it through the
 * static is… helpers, and reports its outcome with a broadcast. The static currentPlaylist links
 * the actions: a successful load sets it, expand reads it and replaces it with the expanded copy,
 * and save writes it out. A load (or setCurrentPlaylist) is therefore needed before expand or save
 * can succeed.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Audio95505_PlaylistManager extends IntentService {

    /**
     * Action strings that onHandleIntent and onStartCommand compare against the incoming intent's
     * action.
     */
    private static final String ACTION_LOAD =
            "com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND =
            "com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.action.EXPAND";
    /**
     * Keys of the intent extras, read from requests and also put on outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME =
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILES_RES_ID =
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS =
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Actions of the broadcasts sent to report results; each carries Intent.CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.broadcast.ERROR";

    /**
     * Name of the private SharedPreferences file holding the last status, under the key below.
     */
    private static final String SHARED_PREFS =
            "com.CyleRia.OumKalthoum.Audio95505.PlaylistManager";
    private static final String SHAREDPREF_STATUS = "STATUS";

    /**
     * Static, so it is shared by every instance of the service and outlives any single instance
     * within the process.
     */
    private static Playlist currentPlaylist;

    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing in this class clears it again.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Written by setStatus on the worker thread and read by onDestroy on the main thread;
     * broadcastError and the NOT_LOADED broadcast send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;

    public Audio95505_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio95505_PlaylistManager");
    }

    /**
     * Loads playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        // Stays null when the playlist is stale, missing, unreadable, or the store was cancelled
        // or failed. status then holds the reason, except after a cancel without an exception,
        // where status stays as the caller set it.
        Playlist playlist = null;
        // A new store for each load replaces the previous one, so a cancel from onStartCommand or
        // onDestroy reaches the store now in use.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The time is taken before loading, so the time spent loading does not count
                // toward the playlist's age.
                long currentTimeMillis = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long ageMillis = currentTimeMillis - playlistStore.timestamp;
                    // A maxAgeMilliSecs of zero or less turns the age check off. With the 24-hour
                    // default of 86,400,000, a file stamped 25 hours ago gives an age of
                    // 90,000,000 and is stale; a timestamp in the future gives a negative age and
                    // is also treated as stale.
                    if ((maxAgeMilliSecs > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMilliSecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException ex) {
                //No stored playlist with this filename.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to get NOT_FOUND rather than ERROR_LOADING.
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gets the status last saved to SharedPreferences.
     * @param context The context creating the intent. Cannot be null.
     * @return One of the PlaylistStatus values (eg. PlaylistStatus.LOADING).
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        // UNKNOWN is returned when nothing has been stored yet. A stored name that is not a
        // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs =
                context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        if ((sharedPrefs != null) && (sharedPrefs.contains(SHAREDPREF_STATUS))) {
            status =
                    PlaylistStatus.valueOf(
                            sharedPrefs.getString(SHAREDPREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the current playlist.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio95505_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Saves playlist (in playlist) to filename (in storage).
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the save and falls through to the
        // ERROR_SAVING report below.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                    // Returning here keeps a successful save from reaching the error report below.
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the current status and save to SharedPreferences.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError and the NOT_LOADED broadcast read it, so a
        // call here must come before those broadcasts.
        this.status = status;
        SharedPreferences sharedPrefs =
                getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor spe = sharedPrefs.edit();
            if (spe != null) {
                spe.putString(SHAREDPREF_STATUS, status.name());
                // commit() writes synchronously, so a component that calls getStoredStatus right
                // after a broadcast sees the new value.
                spe.commit();
            }
        }
    }

    /**
     * Broadcasts failure of an action via BROADCAST_ERROR, with the status and additional info.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the failure status with setStatus before calling, and that value is what
        // gets sent here.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns true if service is expanding a playlist.
     * @param context The context calling the function. Cannot be null.
     */
    static boolean isExpanding(ContextWrapper context) {
        // These helpers read the stored status rather than the field, so any component can call
        // them without a service instance.
        return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if service is loading or expanding a playlist.
     * @param context The context calling the function. Cannot be null.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        boolean isLoadingOrExpanding = (status == PlaylistStatus.LOADING);
        isLoadingOrExpanding = isLoadingOrExpanding || (status == PlaylistStatus.EXPANDING);
        return isLoadingOrExpanding;
    }

    /**
     * Returns true if service is saving or expanding a playlist.
     * @param context The context calling the function. Cannot be null.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels any operation that may be ongoing.
     */
    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only an active load or save on the store is marked
        // cancelled when the status is not SAVING.
        if ((status != PlaylistStatus.SAVING) &&
                (playlistStore != null) && (playlistStore.isLoading() || playlistStore.isSaving())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if ((playlistExpander != null) && (playlistExpander.isWaiting() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so pollers see activity even
                // if the request is then rejected.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); //24 hours
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked from three sources: the service flag set by
                    // onStartCommand, the store's state and the expander's state. loadPlaylist
                    // does not set a status for a plain cancel, so CANCELLED_LOADING is set below.
                    if (!cancelled && ((playlistStore == null) || (!playlistStore.isCancelled())) &&
                            ((playlistExpander == null) || (!playlistExpander.isCancelled()))) {
                        if (playlist != null) {
                            //status is set in loadPlaylist().
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before the broadcast so receivers calling
                                // getCurrentPlaylist get the loaded playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status that loadPlaylist set, such as STALE or
                            // NOT_FOUND, so receivers can tell why nothing was loaded.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist tempPlaylist = getCurrentPlaylist();
                String tempPlaylistId = null;
                if (tempPlaylist != null) {
                    tempPlaylistId = tempPlaylist.getId();
                    // A missing resource-id extra defaults to 0, which getStringArray rejects with
                    // Resources.NotFoundException, so all four ids are needed.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so with the flag set the save
                    // still runs and then reports ERROR_SAVING.
                    boolean saveAfterExpanding =
                        !("".equals(filename)) &&
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before expansion starts is reported at once, and
                    // nothing is expanded.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, tempPlaylist.getId());
                        return;
                    } else if (tempPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new PlaylistExpander(tempPlaylist.getId(), tempPlaylist.getName());
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expander is built from the current playlist's id and name,
                                // copies its description, repeat mode, play order and current
                                // item, adds the tracks from the four resource arrays, and
                                // expand() yields the new playlist.
                                expandedPlaylist =
                                    playlistExpander.
                                            setDescription(tempPlaylist.getDescription()).
                                            setRepeatMode(tempPlaylist.getRepeatMode()).
                                            setPlayOrder(tempPlaylist.getPlayOrder()).
                                            setCurrentTrack(tempPlaylist.getCurrentItem()).
                                            addTracks(files, titles, descriptions, trackTypes).
                                            expand();
                            }
                        }
                    }
                    // The expander's cancelled state is checked before the result, so a cancelled
                    // expansion is reported as cancelled even if expand() returned a playlist.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, tempPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the shared playlist means a later ACTION_SAVE writes the
                            // expanded version.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            // The save follows the EXPANDED broadcast, so a failed save sends its
                            // own ERROR broadcast after expansion has already been reported as a
                            // success.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, tempPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself; a null current playlist ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // IntentService runs onStartCommand on the main thread before queueing the intent, so
            // a cancel takes effect while the worker is still busy with an earlier request. The
            // CANCEL intent is still queued by super and then ignored by onHandleIntent.
            if (ACTION_CANCEL.equals(action)) {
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
