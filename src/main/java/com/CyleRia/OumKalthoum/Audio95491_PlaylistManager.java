/*
 * Runs playlist work as queued intents on one worker thread: it loads a playlist from a file,
 * builds an expanded playlist from string-array resources using a loaded playlist as the model,
 * and saves a playlist to a file. Each step records a PlaylistStatus in a volatile field and in
 * private SharedPreferences under "STATUS", which the static readStatus and isX helpers poll from
 * any component with a context. Results go out as broadcast intents carrying filename, status or
 * playlist-id extras. A successful load or expand stores its playlist in a static field, so later
 * expand and save intents act on it. A cancel intent is handled in onStartCommand on the main
 * thread, which marks the current store and expander so the worker sees it.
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

/**
 * This {@link android.app.IntentService} subclass handles the actions received
 * in {@code Intent} objects. Actions are passed in as {@link Intent} objects
 * handled one after the other in this service.
 * <p>
 * Status, error and other messages are sent by broadcasting {@link Intent}s.
 * Status can also be written to {@link android.content.SharedPreferences}.
 * <p>
 * This service can also be given a notice to cancel in the current tasks
 * (for example, loading, expanding or saving the playlist). A local
 * {@link PlaylistStore} and a local
 * {@link PlaylistExpander} are provided for
 * this purpose.
 *
 */
public class Audio95491_PlaylistManager extends IntentService {
    
    /**
     * Actions dispatched in onHandleIntent; the cancel action is acted on in onStartCommand
     * instead, before it is queued.
     */
    private static final String ACTION_LOAD_PLAYLIST =
            "com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST =
            "com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST =
            "com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.action.CANCEL";

    /**
     * Static, so it outlives one service instance and can be reached by the static accessors. Load
     * and expand write it on success; expand reads it as the model and save reads it as the
     * playlist to write.
     */
    private static Playlist loadedPlaylist;
    
    /**
     * The in-memory copy of the last status passed to setStatus; broadcastError sends its name and
     * onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status;
    /**
     * Replaced by each load or save, and the expander by each expand. They are volatile so that
     * onStartCommand and onDestroy, running on the main thread, see the instance the worker just
     * created.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a cancel intent and never cleared in this class. Once set, every later load or
     * expand handled by this instance takes its cancelled branch.
     */
    private volatile boolean cancelled;
    
    /**
     * Creates the service and names its worker thread.
     */
    public Audio95491_PlaylistManager() {
        // The string names the worker thread. Only the in-memory status starts as UNKNOWN; the
        // preferences keep whatever was written last.
        super("Audio95491_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * Reads playlist status from shared preferences.
     * 
     * @param context The context whose preferences are needed.
     * @return PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when the preferences hold no STATUS entry. valueOf needs the stored
        // text to be an exact constant name, which is what setStatus writes through name().
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        SharedPreferences sPrefs = context.getSharedPreferences(
                "com.CyleRia.OumKalthoum.Audio95491.PlaylistManager", Context.MODE_PRIVATE);
        if (sPrefs != null && sPrefs.contains("STATUS"))
        {
            String statusStr = sPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            retVal = PlaylistStatus.valueOf(statusStr);
        }
        return retVal;
    }
    
    /**
     * Tests the playlist status to see if the playlist is in the process of being expanded.
     * <p>
     * <b>Note:</b> a false result could mean that the playlist has finished expanding or it
     * just wasn't ever being expanded. In these two situations, the playlist would be in a
     * different state (one of unknown, expanded, loading, unable to find, error loading,
     * saved, error saving, ...).
     * @param context The context whose preferences are needed.
     * @return true if the play list status is exanding.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status instead of the field, so callers need no reference to a
        // running service instance.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }
    /**
     * Returns true for EXPANDING as well as SAVING.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }
    /**
     * Lets a caller install the playlist that the next expand (as model) or save will use.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // During a save the store is left untouched, so stopping the service does not mark the
        // write cancelled. Otherwise, a store that is still loading or saving is marked CANCELLED
        // through its state field.
        if (status != PlaylistStatus.SAVING)
        {
            if (store != null && (store.isLoading() || store.isSaving()))
            {
                store.state = TaskState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is, as long as it is waiting or running.
        if (expander != null && (expander.isWaiting() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename;
        String filenameKey;
        long maxAgeMilliSecs;
        String maxAgeKey;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is persisted before any extras are read, so pollers see it for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                filenameKey = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
                filename = intent.getStringExtra(filenameKey);
                maxAgeKey = "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
                // With no extra, a saved playlist older than 86,400,000 ms (24 hours) counts as
                // stale.
                maxAgeMilliSecs = intent.getLongExtra(maxAgeKey, 86400000L);
                // A null or empty filename skips loading entirely and reports ERROR_LOADING with
                // no filename extra.
                if (filename != null && !"".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Three cancel signals are checked: the service flag, the store's own state,
                    // and an expander left over from an earlier expand. Any one of them turns the
                    // result into CANCELLED_LOADING, even if the file was read.
                    if (!cancelled && (store == null || !store.isCancelled()) &&
                            (expander == null || !expander.isCancelled()))
                    {
                        // A null result without a cancel leaves the status loadPlaylist set (for
                        // example NOT_FOUND or STALE). The NOT_LOADED broadcast carries that
                        // status so receivers can tell why.
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction("com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                
                                // The static field is set before the broadcast, so a receiver that
                                // reacts by calling getLoadedPlaylist finds the new playlist.
                                loadedPlaylist = playlist;
                                filenameKey = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
                                sendIntent.putExtra(filenameKey, filename);
                                sendBroadcast(sendIntent);
                            }
                        }
                        else
                        {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction("com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            String statusKey = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
                            sendIntent.putExtra(statusKey, status.name());
                            filenameKey = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
                            sendIntent.putExtra(filenameKey, filename);
                            sendBroadcast(sendIntent);
                        }
                    }
                    else
                    {
                        // This overrides whatever status loadPlaylist recorded.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                Playlist playlist = null;
                setStatus(PlaylistStatus.EXPANDING);
                // The expansion takes its id, name, description, repeat mode, play order and
                // current item from this model; the tracks come from resources.
                Playlist modelList = loadedPlaylist;
                String modelListID = null;
                if (modelList != null) {
                    modelListID = modelList.getId();
                    String key;
                    String[] audioUrlsArray = null;
                    String[] titlesArray = null;
                    String[] descriptionsArray = null;
                    String[] trackTypesArray = null;
                    key = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
                    // Each resource id defaults to 0 when its extra is absent.
                    // Resources.getStringArray throws NotFoundException for id 0, so the caller
                    // must supply all four ids.
                    int audioUrlsArrayRes = intent.getIntExtra(key, 0);
                    key = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
                    int titlesArrayRes = intent.getIntExtra(key, 0);
                    key = "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
                    int descriptionsArrayRes = intent.getIntExtra(key, 0);
                    key = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
                    int trackTypesArrayRes = intent.getIntExtra(key, 0);
                    Resources res;
                    filenameKey = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
                    String saveFilename = intent.getStringExtra(filenameKey);
                    boolean saveAfterExpanding = false;
                    // A null filename also passes this test, so the flag is read for it;
                    // savePlaylist later rejects the null name with ERROR_SAVING.
                    if (!"".equals(saveFilename))
                    {
                        key = "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
                        saveAfterExpanding = intent.getBooleanExtra(key, false);
                    }
                    
                    // Checked before the expander is built, so an earlier cancel skips the
                    // resource reads; the return ends handling of this intent.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, modelList.getId());
                        return;
                    }
                    else
                    {
                        if (modelList != null &&
                                (res = getResources()) != null &&
                                (expander = new PlaylistExpander(modelList.getId(), modelList.getName())) != null
                                )
                        {
                            // The four arrays are read together and handed to addTracks in one
                            // call.
                            audioUrlsArray = res.getStringArray(audioUrlsArrayRes);
                            titlesArray = res.getStringArray(titlesArrayRes);
                            descriptionsArray = res.getStringArray(descriptionsArrayRes);
                            trackTypesArray = res.getStringArray(trackTypesArrayRes);

                            // The expander is kept in a field before expanding, so a cancel
                            // arriving during the expand can reach it through expander.cancel().
                            playlist = expander.setDescription(modelList.getDescription())
                                    .setRepeatMode(modelList.getRepeatMode())
                                    .setPlayOrder(modelList.getPlayOrder())
                                    .setCurrentTrack(modelList.getCurrentItem())
                                    .addTracks(audioUrlsArray, titlesArray, descriptionsArray,
                                    trackTypesArray).expand();
                        }
                    }
                    
                    // Expander cancellation is tested first, so a cancelled expand reports
                    // CANCELLED_EXPANDING even if expand returned a playlist.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, modelListID);
                    }
                    else if (playlist != null)
                    {
                        // EXPANDED is persisted before the broadcast. A following save then moves
                        // the status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null)
                        {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction("com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // As in the load path, the static field is updated before the
                            // broadcast goes out.
                            loadedPlaylist = playlist;
                            String playlistIDKey = "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
                            sendIntent.putExtra(playlistIDKey, playlist.getId());
                            sendBroadcast(sendIntent);
                        }
                        
                        // The save runs on the worker thread inside this intent, so the next
                        // queued intent waits until it finishes.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlist, saveFilename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, modelListID);
                    }
                }
                else
                {
                    // With no loaded model, modelListID is still null, so the error broadcast
                    // carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, modelListID);
                }
            }
            else
            if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // SAVING is set here and again inside savePlaylist. Invalid arguments end as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String key = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
                filename = intent.getStringExtra(key);
                // Writes whatever the static field holds, whether it came from a load, an expand
                // or setLoadedPlaylist.
                savePlaylist(loadedPlaylist, filename);
            }
            else
            if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Handles the cancel action as soon as it arrives, before it is queued. All intents
     * are then passed on to the super method
     * {@link android.app.IntentService#onStartCommand(Intent,int,int)}.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int i) {
        // This runs on the main thread as each intent arrives, unlike onHandleIntent, so a cancel
        // takes effect while the worker is still busy with an earlier intent.
        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // The flag, the store state and the expander cancel each cover a different task
                // type. stopSelf asks the system to stop the service, which leads to onDestroy.
                cancelled = true;
                if (store != null)
                {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, cancel included, still goes to the superclass, which queues it for
        // onHandleIntent; the cancel branch there does nothing.
        return super.onStartCommand(intent, flags, i);
    }

    /**
     * Any failure path (null playlist, null or empty filename, or an IOException from the store)
     * falls through to ERROR_SAVING. Only success returns early, after the SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Put in the field before writing, so onDestroy finds a store while the status reads
            // SAVING.
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction("com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    
                    String filenameKey = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
                    sendIntent.putExtra(filenameKey, filename);
                    sendBroadcast(sendIntent);
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            else
            {
                return;
            }
        }
        // Reached after invalid arguments or a caught IOException. The filename extra is omitted
        // when the filename is null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Load a play list from a file into memory.
     * <p>
     * The status of the load can be read with
     * {@link #readStatus(android.content.ContextWrapper) readStatus(ContextWrapper)}.
     * @param filename The name of the file ({@link java.lang.String} to load).
     * @param maxAgeMilliSecs Threshold after which a saved playlist should be considered
     * stale and be thrown away; no threshold if not positive.
     * @return The loaded playlist ({@link Playlist Playlist}), if
     * it is available and is not stale, <code>null</code> otherwise.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist retVal = null;
        // A fresh store goes into the field before load runs, so a cancel arriving during the load
        // can mark it.
        store = new PlaylistStore();
        if (store != null)
        {
            try {
                // The time is taken before the load, so the age is measured from the start of the
                // load.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                
                // If the store was cancelled without failing, no status is set here and the method
                // returns null. The caller then sees store.isCancelled() and reports
                // CANCELLED_LOADING.
                if (!store.isCancelled() && !store.hasFailed())
                {
                    // Example: the maximum age is 86,400,000 and the timestamp is 25 hours old, so
                    // the age is 90,000,000, which exceeds the limit and gives STALE with a null
                    // result. A negative age (a timestamp in the future) is also stale. A maximum
                    // of 0 or less disables the check.
                    long playlistAge = now - store.timestamp;
                    if (maxAgeMilliSecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMilliSecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        retVal = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (store.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                
            } catch (FileNotFoundException ex) {
                // Don't log stack trace, here. This is an expected state.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                // FileNotFoundException is caught before this handler and gives NOT_FOUND without
                // a stack trace; all other I/O failures land here.
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        // The result is non-null only on the FRESH path.
        return retVal;
    }

    /**
     * The current status name is always sent. The filename and playlist id are added only when
     * they are non-null, so receivers must allow either extra to be missing.
     */
    private void broadcastError(String filename, String playlistID)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction("com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.broadcast.ERROR");
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        String statusKey = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
        sendIntent.putExtra(statusKey, status.name());
        String filenameKey = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
        if (filename != null)
        {
            sendIntent.putExtra(filenameKey, filename);
        }
        
        String playlistIDKey = "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
        if (playlistID != null)
        {
            sendIntent.putExtra(playlistIDKey, playlistID);
        }
        sendBroadcast(sendIntent);
    }

    /**
     * The field is updated first, then the value is written with commit. commit writes
     * synchronously on the worker thread, so readStatus in another component sees the new value
     * once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        
        SharedPreferences sPrefs = getSharedPreferences(
                "com.CyleRia.OumKalthoum.Audio95491.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sPrefs != null)
        {
            SharedPreferences.Editor editor = sPrefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }
}
