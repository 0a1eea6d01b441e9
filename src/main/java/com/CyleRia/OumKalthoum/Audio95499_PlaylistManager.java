/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast. A loaded or expanded playlist goes into a static field
 * that other code reads through getCurrentPlaylist, and SAVE writes whatever that field holds, so
 * a LOAD or EXPAND has to come first. Every status change is written both to a volatile field and
 * to private shared preferences, so other components can poll it through getStatus. A CANCEL
 * intent is handled in onStartCommand on the main thread, where it sets flags that the worker
 * checks after each step.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95499_PlaylistManager extends IntentService {
    /**
     * Mirrors the last value passed to setStatus; broadcastError copies its name into error
     * broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * The store and expander of the running operation, kept in fields so onDestroy and a CANCEL
     * intent can reach them from the main thread; each new load or save replaces fileStore.
     */
    private volatile PlaylistStore fileStore;
    private volatile PlaylistExpander expander;
    
    /**
     * Static, so it survives from one service instance to the next.
     */
    private static Playlist loadedPlaylist;  // Holds last loaded playlist
    
    static Playlist getCurrentPlaylist() { return loadedPlaylist; }

    /**
     * The name given to super is used for the worker thread.
     */
    public Audio95499_PlaylistManager() {
        super("Audio95499_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }    
    
    // If Service terminated early with pending operation, set flag for operation to quit at next
    //   opportunity.
    @Override
    public void onDestroy() {
        // While a save runs, the store is left alone so the file write can finish; the expander is
        // still cancelled below either way.
        if(status != PlaylistStatus.SAVING) {  // A save in progress is left to finish
            if(fileStore != null) {
                if(fileStore.isLoading() || fileStore.isSaving()) {
                    fileStore.state = TaskState.CANCELLED;
                }
            }
        }
        
        if(expander != null) {
            if(expander.isWaiting() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms is 24 * 60 * 60 * 1000.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);  // one day
                
                if(filename != null && !"".equals(filename)) {
                    // loadPlaylist sets the status to FRESH, STALE, NOT_FOUND or ERROR_LOADING, or
                    // leaves it at LOADING when the store was cancelled.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    
                    // Any of the three cancel signals wins over the result, even if a playlist was
                    // read.
                    if(cancelled ||
                       (fileStore != null && fileStore.isCancelled()) ||
                       (expander != null && expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        // A null result covers stale, missing and unreadable files; the status
                        // extra lets the receiver tell them apart.
                        if (playlist == null) {
                            Intent intent_nofile = new Intent();
                            intent_nofile.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intent_nofile.addCategory(Intent.CATEGORY_DEFAULT);
                            intent_nofile.putExtra(EXTRA_STATUS, status.name());
                            intent_nofile.putExtra(EXTRA_FILENAME, filename);
                            
                            sendBroadcast(intent_nofile);
                        }
                        else if(playlist != null) {
                            Intent intent_load = new Intent();
                            intent_load.setAction(BROADCAST_PLAYLIST_LOADED);
                            intent_load.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is set before the broadcast goes out, so a receiver
                            // calling getCurrentPlaylist already sees the new playlist.
                            Audio95499_PlaylistManager.setLoadedPlaylist(playlist);
                            intent_load.putExtra(EXTRA_FILENAME, filename);
                            
                            sendBroadcast(intent_load);
                        }
                    }
                }
                else {
                    // A null or empty filename lands here.
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // EXPAND builds on the playlist left by an earlier LOAD or EXPAND.
                Playlist unexpandedPlaylist = Audio95499_PlaylistManager.getCurrentPlaylist();
                if(unexpandedPlaylist != null) {
                    String unexpandedPlaylistId = unexpandedPlaylist.getId();
                    // All four array ids are expected in the intent; the default 0 names no
                    // resource, and getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String saveAs = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test: with the flag true, saveAfter
                    // is true and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfter = !"".equals(saveAs) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    
                    Playlist expandedPlaylist = null;
                    
                    // A CANCEL that arrived before this intent ran skips expansion altogether.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                    }
                    else {
                        if(unexpandedPlaylist != null) {
                            Resources res = getResources();
                            
                            if(res != null) {
                                expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
                            
                                if(expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descResId);
                                    String[] trackTypes = res.getStringArray(typesResId);
                                    // Description, repeat mode, play order and current track are
                                    // copied from the old playlist, then the four arrays are
                                    // added; a null result is reported below as ERROR_EXPANDING.
                                    expandedPlaylist = expander.
                                        setDescription(unexpandedPlaylist.getDescription()).
                                        setRepeatMode(unexpandedPlaylist.getRepeatMode()).
                                        setPlayOrder(unexpandedPlaylist.getPlayOrder()).
                                        setCurrentTrack(unexpandedPlaylist.getCurrentItem()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        expand();
                                }
                            }
                        }
                    }
                    
                    // Checked after expand() because cancel() can arrive from another thread while
                    // the expander is running.
                    if(status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as cancelled before expansion started
                    }
                    else if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    }
                    else {
                        if(expandedPlaylist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, unexpandedPlaylistId);
                        }
                        else {
                            this.setStatus(PlaylistStatus.EXPANDED);
                            
                            if(expandedPlaylist != null) {
                                final Intent intent_expand = new Intent();
                                intent_expand.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                intent_expand.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before broadcasting, for the same reason as in the load
                                // path.
                                Audio95499_PlaylistManager.setLoadedPlaylist(expandedPlaylist);
                                intent_expand.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                
                                sendBroadcast(intent_expand);
                            }
                            
                            // The save runs after the EXPANDED broadcast, so receivers get
                            // EXPANDED first and then SAVED or ERROR.
                            if(saveAfter) {
                                savePlaylist(expandedPlaylist, saveAs);
                            }
                        }
                    }
                }
                else {
                    // No playlist has been loaded or expanded yet.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // If no playlist has been loaded, savePlaylist gets null and reports ERROR_SAVING.
                savePlaylist(Audio95499_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so CANCEL takes effect at
        // once, even while another intent is still inside onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_CANCEL.equals(action)) {
                // Don't change status
                
                cancelled = true;
                
                // Cancel an in-progress operation
                
                if(fileStore != null)
                    fileStore.state = TaskState.CANCELLED;
                
                if(expander != null)
                    expander.cancel();
                
                // stopSelf ends the service, which leads to onDestroy.
                stopSelf();
            }
        }
        
        // super queues every intent for onHandleIntent, CANCEL included, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Reads the status saved by setStatus, or UNKNOWN if none was saved; valueOf throws
     * IllegalArgumentException for a stored name that is not a PlaylistStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper caller) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        
        SharedPreferences pref = caller.getSharedPreferences(PREF_TAG, 0);  // mode = private
        if(pref != null && pref.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(
                pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        
        return result;
    }
    
    /**
     * EXPANDING counts as loading here and as saving in isSaving, since an EXPAND intent may also
     * save.
     */
    static boolean isLoading(ContextWrapper caller) {
        PlaylistStatus status = getStatus(caller);
        
        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(ContextWrapper caller) {
        return getStatus(caller) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(ContextWrapper caller) {
        PlaylistStatus status = getStatus(caller);
        
        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }
    
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }
    
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // A file stamped 2 hours before now has fileAge 7200000, within the default
                // 86400000, so it is FRESH. A timestamp in the future gives a negative age, which
                // is STALE. A maxAgeMillis of 0 or less skips the age check.
                final long now = System.currentTimeMillis();
                
                fileStore.load(this, filename);

                if(!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    final long fileAge = now - fileStore.timestamp;
                    
                    if(maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis))
                    {
                        result = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if(fileStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return result;
    }
    
    private void savePlaylist(Playlist playlistToSave, String filename) {
        // Null playlist, null filename and empty filename all end in ERROR_SAVING with an error
        // broadcast.
        if(playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            this.setStatus(PlaylistStatus.SAVING);
            
            // Stored in the field so a CANCEL can reach it, but onDestroy leaves it alone while
            // the status is SAVING.
            fileStore = new PlaylistStore(playlistToSave);
        
            if(fileStore != null) {
                try {
                    fileStore.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    
                    Intent intent_save = new Intent();
                    intent_save.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent_save.addCategory(Intent.CATEGORY_DEFAULT);
                    intent_save.putExtra(EXTRA_FILENAME, filename);
                    
                    sendBroadcast(intent_save);
                } catch (IOException e) {
                    e.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }
    
    /**
     * commit() writes synchronously, so getStatus in other components sees the new value before
     * any broadcast that follows.
     */
    private void setStatus(PlaylistStatus newValue) {
        status = newValue;
        
        SharedPreferences pref = this.getSharedPreferences(PREF_TAG, 0);  // mode = private
        if(pref != null) {
            SharedPreferences.Editor edit = pref.edit();

            if(edit != null) {
                edit.putString(PREF_STATUS, newValue.name());
                edit.commit();
            }
        }
    }
    
    /**
     * The status extra is always sent; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        
        sendBroadcast(intent);
    }

    /**
     * Callers put these action and extra names in their intents, and receivers filter on the
     * broadcast names below.
     */
    static final String ACTION_LOAD = "com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE = "com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.action.SAVE";
    static final String ACTION_EXPAND = "com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.action.EXPAND";
    static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.action.CANCEL";
    static final String EXTRA_FILENAME = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_STATUS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_ERROR = "com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.ERROR";
    
    /**
     * Name of the preferences file and key that setStatus writes and getStatus reads.
     */
    static final String PREF_TAG = "com.CyleRia.OumKalthoum.Audio95499.PlaylistManager";
    static final String PREF_STATUS = "STATUS";
}
