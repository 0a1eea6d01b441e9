package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** 
 * This class has two jobs:
 * 1. load and save playlists
 * 2. expand playlists using a PlaylistExpander
 * 
 * It runs in a background thread, and notifies the 
 * app when either job is complete.
 *
 * This class uses PlaylistStore and PlaylistExpander
 */ 
public class Audio95482_PlaylistManager extends IntentService {

    /**
     * Replaced on every load and save; onDestroy and onStartCommand mark this store cancelled, so
     * they act only on the most recent one.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Static so an Activity and this service share it without a Parcel; it survives the service
     * stopping but not the process dying.
     */
    private static Playlist currentPlaylist; // Used to pass Playlist between Activity and Service.
    private volatile boolean cancelled;
    private volatile PlaylistExpander expander;
    /**
     * Mirrors the value written to SharedPreferences so onDestroy can read it without touching
     * storage.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Playlist status is stored using SharedPreferences
    static final String SHARED_PREFERENCES_KEY = 
        "com.CyleRia.OumKalthoum.Audio95482.PlaylistManager";
    /**
     * The status is stored by its enum name, so renaming a PlaylistStatus constant makes an older
     * stored value fail in valueOf.
     */
    static final String SHARED_PREFERENCES_STATUS_KEY = "STATUS";

    // Supported intent actions
    static final String ACTION_LOAD = 
        "com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE = 
        "com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.action.SAVE";
    static final String ACTION_EXPAND = 
        "com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.action.EXPAND";
    static final String ACTION_CANCEL = 
        "com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.action.CANCEL";
    
    // Broadcast actions
    static final String BROADCAST_PLAYLIST_LOADED = 
        "com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_LOADED"; 
    /**
     * Sent when a load finishes without a playlist; EXTRA_STATUS tells STALE, NOT_FOUND and
     * ERROR_LOADING apart.
     */
    static final String BROADCAST_PLAYLIST_NOT_LOADED = 
        "com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"; 
    static final String BROADCAST_PLAYLIST_EXPANDED = 
        "com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_EXPANDED"; 
    static final String BROADCAST_PLAYLIST_SAVED = 
        "com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_SAVED"; 
    static final String BROADCAST_ERROR = 
        "com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.ERROR"; 

    // Broadcast intent extras
    public static final String EXTRA_FILENAME = 
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
    /**
     * Despite the name, loadPlaylist compares this value directly with a difference of millisecond
     * timestamps.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = 
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";        
    public static final String EXTRA_PLAYLIST_ID = 
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";        
    public static final String EXTRA_STATUS = 
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";        
    public static final String EXTRA_FILES_RES_ID = 
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";        
    public static final String EXTRA_TITLES_RES_ID = 
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";        
    public static final String EXTRA_DESCRIPTIONS_RES_ID = 
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";        
    public static final String EXTRA_TRACK_TYPES_RES_ID = 
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";        
    public static final String EXTRA_SAVE_AFTER_EXPANDING = 
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";        

    /**
     * The name given to super names the single worker thread; intents are handled one at a time in
     * arrival order.
     */
    public Audio95482_PlaylistManager() {
        super("Audio95482_PlaylistManager");
    }

    /**
     * Return the last playlist that was successfully loaded
     * or expanded, or that was set with setCurrentPlaylist. 
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Read the status from SharedPreferences to understand exactly
     * what the PlaylistManager has been up to. 
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        // UNKNOWN is returned when no status was ever stored or the preferences are unavailable.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = 
            wrapper.getSharedPreferences(SHARED_PREFERENCES_KEY, 0);
                
        if (preferences != null) {
            if (preferences.contains(Audio95482_PlaylistManager.SHARED_PREFERENCES_STATUS_KEY) == true) {
                // valueOf throws IllegalArgumentException if the stored string is not a current
                // constant name.
                result = PlaylistStatus.valueOf(preferences.getString(
                    Audio95482_PlaylistManager.SHARED_PREFERENCES_STATUS_KEY, 
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }   

    /**
     * Return true if we are expanding a playlist. 
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true if we are loading or expanding a playlist. 
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Used to tell whether the playlist file may be written to right now.
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Remember a new playlist
     */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    @Override 
    public void onCreate() {
        super.onCreate();
    }

    @Override 
    public void onDestroy() {
        // Cancel loading or expanding that is still in progress,
        // but let a running save finish. 
        if ((status != PlaylistStatus.SAVING) &&
            (playlistStore != null) &&
            ((playlistStore.isLoading() == true) || (playlistStore.isSaving() == true))) {
            // A save in progress is left alone so the file is not left half written.
            playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null) {
            if ((expander.isWaiting() == true) || (expander.isRunning() == true)) {
                // Only a pending or running expansion is cancelled; a finished expander is left as
                // it is.
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Set the status of the last action in SharedPreferences. 
     * The playlist manager can be started and stopped as needed. 
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is set first so broadcastError, which reads it, reports the same status that
        // was just stored.
        status = newStatus;
        SharedPreferences preferences = 
            getSharedPreferences(SHARED_PREFERENCES_KEY, 0);
        if (preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString(SHARED_PREFERENCES_STATUS_KEY, status.name());
                // commit() writes synchronously, so another component calling getStatus right
                // after sees the new value.
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Broadcast an error with status and/or filename. 
     */
    private void broadcastError(String filename, String playlistName) {
        Intent notifyIntent = new Intent();
        notifyIntent.setAction(BROADCAST_ERROR);
        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Every error carries the current status; receivers switch on it, for example
        // ERROR_EXPANDING ends the expansion UI.
        notifyIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            notifyIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistName != null) {
            notifyIntent.putExtra(EXTRA_PLAYLIST_ID, playlistName);
        }
        sendBroadcast(notifyIntent);
    }

    /**
     * Load a playlist and record the resulting status. 
     */
    private Playlist loadPlaylist(String filename, long maxAgeSecs) {
        Playlist result = null;
        
        // Load the playlist
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Obtain the playlist. 
                long now = System.currentTimeMillis();
                // The time is taken before loading, so a slow load does not make the playlist look
                // older than it is.
                playlistStore.load(this, filename); 

                // Determine if this is a valid 
                // playlist that hasn't become stale. 
                if ((playlistStore.isCancelled() == false) &&
                    (playlistStore.hasFailed() == false)) {
                     
                    // Example: a playlist saved 90000000 ms ago against the default limit of
                    // 86400000 is STALE. A negative age means a timestamp in the future and is
                    // also treated as STALE.
                    long age = now - playlistStore.timestamp;
                    
                    // If we were passed a maxAge, we should 
                    // test the age before we allow the result.  
                    if ((maxAgeSecs > 0) && 
                        ((age < 0) || (age > maxAgeSecs))) {
                        
                        // This playlist is too old 
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // This playlist is FRESH enough or it is 
                        // being accepted regardless of its age. 
                        result = playlistStore.getPlaylist(this);
                        // A maxAge of zero or less accepts the playlist whatever its age.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistStore.hasFailed() == true) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // Must precede the IOException catch, since FileNotFoundException is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Stays null on cancellation, failure, staleness or a missing file; the caller tells these
        // apart through status and the store's flags.
        return result;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            // Load an existing playlist.
            if (ACTION_LOAD.equals(action)) {

                // Written before any work so isLoadingOrExpanding already returns true while the
                // file is being read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                
                // 86400000 ms is 24 hours.
                long DEFAULT_MAX_AGE_SECS = 86400000; 
                long maxAgeSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                    DEFAULT_MAX_AGE_SECS);

                // An empty or missing filename is reported through BROADCAST_ERROR, not
                // PLAYLIST_NOT_LOADED.
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    // Load the playlist here
                    Playlist result = loadPlaylist(filename, maxAgeSecs);

                    // A cancel flag set on any worker counts, because ACTION_CANCEL can arrive
                    // while this intent is being handled.
                    if ((cancelled == true) ||
                        ((playlistStore != null) && (playlistStore.isCancelled() == true)) ||
                        ((expander != null) && (expander.isCancelled() == true))) {
                        
                        // Loading was cancelled. 
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (result == null) {
                        // Load failed at runtime
                        Intent notifyIntent = new Intent();
                        notifyIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // status holds what loadPlaylist recorded: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        notifyIntent.putExtra(EXTRA_STATUS, status.name());
                        notifyIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notifyIntent);    
                    }
                    // Check for a null result to see if the 
                    // load was successful. 
                    else if (result != null) {
                        
                        // notify the client that a playlist was 
                        // loaded and ready to be used. 
                        Intent notifyIntent = new Intent();
                        notifyIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast, since receivers fetch the playlist through
                        // getCurrentPlaylist rather than from the intent.
                        currentPlaylist = result;

                        // Tell the client which file was loaded. 
                        notifyIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notifyIntent);    
                    }
                }
            }
            // The time has come to grow the playlist.
            else if (ACTION_EXPAND.equals(action)) {

                // Read from the shared static, so a load or setCurrentPlaylist has to run first.
                setStatus(PlaylistStatus.EXPANDING);
                
                // The PlaylistManager owns currentPlaylist
                Playlist inputPlaylist = currentPlaylist;

                if (inputPlaylist != null) {
                    Playlist result = null;

                    // Hold on to the playlist name if we fail.
                    String playlistName = inputPlaylist.getId();

                    // Expand the input playlist by taking multiple 
                    // parallel arrays as input, read from the 
                    // resource IDs passed in the intent. 
                    String[] files = null;
                    String[] titles = null;
                    String[] descriptions = null;
                    String[] trackTypes = null;
                    
                    // A missing extra gives 0, which is not a valid resource ID; getStringArray
                    // then throws Resources.NotFoundException, which is not caught here.
                    int filesResourceId = 
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = 
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = 
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = 
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // Save afterwards only if asked to and the filename isn't empty.
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename passes this test and is later turned away by
                    // savePlaylist, which broadcasts ERROR_SAVING.
                    boolean saveAfterExpanding = ("".equals(filename) == false) && 
                        (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    
                    // Load resources. 
                    if (cancelled == true) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.getId());
                        return;
                    }
                    else if (inputPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(inputPlaylist.getId(), 
                                inputPlaylist.getName()); 
                            if (expander != null) {
                                // The four arrays are parallel; entry i of each array describes
                                // the same track.
                                files = resources.getStringArray(filesResourceId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                
                                // Expand the playlist
                                result = expander.setCurrentTrack(inputPlaylist.getCurrentItem()) 
                                    .setRepeatMode(inputPlaylist.getRepeatMode())
                                    .setPlayOrder(inputPlaylist.getPlayOrder())
                                    .setDescription(inputPlaylist.getDescription())
                                .addTracks(files, titles, descriptions, trackTypes)
                                .expand(); 
                            }
                        }
                    }
                    // Notify the client that the expansion 
                    // was cancelled. 
                    if (((expander != null) && (expander.isCancelled() == true))) {
                        // Checked before the result, so a cancelled expansion is reported as
                        // cancelled even if build() returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistName);
                    }
                    else if (result != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast a notification that the playlist was
                        // expanded and is ready to use. 
                        if (result != null) {
                            Intent notifyIntent = new Intent();
                            notifyIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before receivers are
                            // told.
                            currentPlaylist = result;
                            notifyIntent.putExtra(EXTRA_PLAYLIST_ID, result.getId());
                            sendBroadcast(notifyIntent);
                        }

                        // If asked to save, let's save the playlist!
                        if ((result != null) && (saveAfterExpanding == true)) {
                            // Runs after the EXPANDED broadcast, so the client can use the
                            // playlist before the save finishes; savePlaylist sends its own SAVED
                            // or error broadcast.
                            savePlaylist(result, filename);
                        }
                    }
                    // Expansion failed. 
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistName);
                    }
                }
                // There is no playlist to expand. 
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            // Save the current playlist to the intent's filename. 
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null currentPlaylist or filename ends in ERROR_SAVING inside savePlaylist.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            // Cancelling is handled in onStartCommand(); nothing 
            // more to do here. 
            else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Save a playlist to the given file and notify the client 
     * of the result. 
     * 
     * @param playlist The playlist to save. 
     * @param filename The filename to save it as. 
     */
    private void savePlaylist(Playlist playlist, String filename) {
    
        // Every path that does not return early falls through to ERROR_SAVING: invalid arguments
        // or an IOException.
        if ((playlist != null) && (filename != null) && 
            ("".equals(filename) == false)) {
    
            // Mark the save as in progress
            setStatus(PlaylistStatus.SAVING);

            // Stored in the field so that onDestroy can see a save is in progress.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                // SAVED is recorded only after save returns without throwing.
                setStatus(PlaylistStatus.SAVED);
    
                // Report that the playlist saved. 
                Intent notifyIntent = new Intent();
                notifyIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notifyIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(notifyIntent);    
    
                // This was a successful save.
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }       
        
        // We weren't successful. Broadcast an error! 
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // Runs on the main thread while onHandleIntent may be busy on the worker, which is
                // why the fields it touches are volatile.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                
                if (expander != null) {
                    expander.cancel();
                }
                
                // The service then stops once the current intent is done; intents still queued are
                // dropped with it.
                stopSelf();
            }
        }
        // super queues the intent as well, so ACTION_CANCEL also reaches onHandleIntent, which
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
