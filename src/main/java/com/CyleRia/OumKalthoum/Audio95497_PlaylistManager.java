/*
 * Runs playlist work on a background service thread and reports each outcome by broadcast.
 * onHandleIntent dispatches on the action: LOAD reads a stored copy through PlaylistStore and
 * checks its age, EXPAND builds a new playlist from four string-array resources with
 * PlaylistExpander, and SAVE writes the current playlist. The static currentPlaylist carries the
 * result from one request to the next. The status is kept in a volatile field and also written to
 * SharedPreferences, so the static checks can read it with only a context. CANCEL is handled in
 * onStartCommand, which runs on the main thread, so it can flag and stop work that is already
 * running.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95497_PlaylistManager extends IntentService {
    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio95497_PlaylistManager() {
        super("Audio95497_PlaylistManager");
    }
    
    /**
     * Shared by every caller in the package. A successful LOAD or EXPAND replaces it, and SAVE and
     * EXPAND read it.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * This is volatile because onHandleIntent writes it on the worker thread while onDestroy reads
     * it on the main thread. broadcastError sends its name, so the last updateStatus call before a
     * broadcast decides the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Reads the persisted value rather than the field, so it works without a service instance. If
     * the key is absent it returns UNKNOWN. updateStatus only ever stores a constant's name, so
     * valueOf finds a match.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager", MODE_PRIVATE);
        if (prefs != null)
            if (prefs.contains("STATUS"))
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }
    
    /**
     * Updates the field and the stored copy together. commit writes synchronously on the calling
     * thread, so a getStatus call made after this returns sees the new value.
     */
    private void updateStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING counts for both this check and isSavingOrExpanding.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * An EXPAND request can end in a save, and EXPANDING is treated as saving here as well.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Both task fields are volatile because onStartCommand and onDestroy on the main thread cancel
     * whatever instance the worker last assigned.
     */
    private volatile PlaylistStore storage;  // loads/saves playlists
    private volatile PlaylistExpander expander;  // expands playlists
    
    /**
     * Set only in onStartCommand and never reset, so once set, every later LOAD or EXPAND on this
     * instance reports a cancellation.
     */
    private volatile boolean cancelled;

    
    /**
     * Returns a playlist only when the load succeeds and the copy is fresh. Otherwise it returns
     * null with the status set to STALE, NOT_FOUND or ERROR_LOADING. A cancelled load leaves the
     * status at LOADING, as the caller set it.
     */
    private Playlist loadPlaylist(final String filename, final long max_age_millisecs) {
        Playlist playlist = null;
        // The store is assigned before loading so a CANCEL arriving during the load can reach it.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // This holds the current time taken before the load, not a modification time.
                long modified = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // Example: with the default limit of 86400000 ms (one day), a copy stamped two
                    // days earlier gives an elapsed time of 172800000, which is STALE. A stamp in
                    // the future gives a negative elapsed time and is also STALE. A limit of zero
                    // or less turns the age check off.
                    long elapsed = modified - storage.timestamp;
                    // a stored copy older than the allowed age is not used
                    if (max_age_millisecs > 0 && (elapsed < 0 || elapsed > max_age_millisecs)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                // This catch must precede the IOException one because FileNotFoundException is a
                // subclass of IOException.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * A null playlist or a null or empty filename skips straight to ERROR_SAVING. On success the
     * method returns early, before the error path.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // While the status is SAVING, onDestroy leaves the store alone.
            updateStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(playlist);
            //noinspection ConstantConditions
            if (storage == null)
                return;
            try {
                storage.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached both for invalid input and after an IOException. When the filename is null,
        // broadcastError leaves out the FILENAME extra.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Callers must call updateStatus first, because STATUS is taken from the current field. Null
     * arguments are left out of the intent.
     */
    private void broadcastError(final String filename, final String id) {
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        if (id != null)
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", id);
        sendBroadcast(intent);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
    }
    
    /**
     * Cancels a running load, but never a save in progress, by setting the store's state directly.
     * It also cancels the expander if it is waiting or running.
     */
    @Override
    public void onDestroy() {
        
        if (status != PlaylistStatus.SAVING) {
            //noinspection ConstantConditions
            if (storage != null && (storage.isLoading() || storage.isSaving())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        
        //noinspection ConstantConditions
        if (expander != null && (expander.isWaiting() || expander.isRunning()))
            expander.cancel();
        
        super.onDestroy();
    }

    /**
     * IntentService calls this on its worker thread, one queued intent at a time.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null)
            return;
        
        final String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is recorded before the filename is checked, so the static checks see it at
            // once.
            updateStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
            // The default age limit is 86400000 ms, which is 24 hours.
            final long max_age_millisecs = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            Playlist playlist = null;
            if (filename == null || "".equals(filename)) {
                updateStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                playlist = loadPlaylist(filename, max_age_millisecs);
                // Any cancellation flag takes precedence over the result. This includes an
                // expander left cancelled by an earlier EXPAND on this instance.
                if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {                
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent loaded = new Intent();
                            loaded.setAction("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast so that receivers
                            // reading it see the new playlist.
                            currentPlaylist = playlist;
                            loaded.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loaded);
                        }
                    } else {
                        // A null result can come from STALE, NOT_FOUND or ERROR_LOADING. The
                        // STATUS extra lets receivers tell these apart.
                        Intent loaded_fail = new Intent();
                        loaded_fail.setAction("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        loaded_fail.addCategory(Intent.CATEGORY_DEFAULT);
                        loaded_fail.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                        loaded_fail.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(loaded_fail);
                    }
                }
            }
        } else if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.action.EXPAND".equals(action)) {
            updateStatus(PlaylistStatus.EXPANDING);
            // EXPAND needs a playlist left by an earlier LOAD, EXPAND or setCurrentPlaylist call.
            // Without one it ends with ERROR_EXPANDING.
            final Playlist orig = currentPlaylist;
            if (orig == null) {
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String orig_id = orig.getId();
            // Each of the four resource ids defaults to 0 when its extra is absent.
            final int RES_FILES = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
            final int RES_TITLES = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int RES_DESCRIPTIONS = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int RES_TRACK_TYPES = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String save_filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
            // Saving needs the flag to be true and a filename that is not empty. A null filename
            // passes this test, but savePlaylist then rejects it with ERROR_SAVING.
            final boolean save = !"".equals(save_filename) && intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            Playlist playlist = null;
            
            if (cancelled) {
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, orig.getId());
                return;
            } else {
                Resources res = getResources();
                if (res != null) {
                    // The expander is assigned before it builds, so a CANCEL during expansion can
                    // reach it.
                    expander = new PlaylistExpander(orig.getId(), orig.getName());
                    if (expander != null) {
                        final String[] files = res.getStringArray(RES_FILES);
                        final String[] titles = res.getStringArray(RES_TITLES);
                        final String[] descriptions = res.getStringArray(RES_DESCRIPTIONS);
                        final String[] types = res.getStringArray(RES_TRACK_TYPES);
                        // Copies the description, repeat mode, play order and current track from
                        // the original, then adds tracks from the four resource arrays, then
                        // expands.
                        playlist = expander
                                .setDescription(orig.getDescription())
                                .setRepeatMode(orig.getRepeatMode())
                                .setPlayOrder(orig.getPlayOrder())
                                .setCurrentTrack(orig.getCurrentItem())
                                .addTracks(files, titles, descriptions, types)
                                .expand();
                    }
                }
            }
            // Cancellation is checked before the result, so a playlist built before a late cancel
            // is discarded.
            if (expander != null && expander.isCancelled()) {
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, orig_id);
            } else if (playlist != null) {
                updateStatus(PlaylistStatus.EXPANDED);
                if (playlist != null) {
                    Intent expanded = new Intent();
                    expanded.setAction("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expanded.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    expanded.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                    sendBroadcast(expanded);
                }

                // The save runs after the EXPANDED broadcast, and its SAVING, SAVED or
                // ERROR_SAVING status replaces EXPANDED.
                if (save)
                    savePlaylist(playlist, save_filename);
            } else {
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, orig_id);
            }
        } else if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.action.SAVE".equals(action)) {
            updateStatus(PlaylistStatus.SAVING);
            // When currentPlaylist is null, the request ends with ERROR_SAVING and an error
            // broadcast.
            savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
        } else if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.action.CANCEL".equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }
    
    /**
     * This runs on the main thread before the intent is queued, so CANCEL takes effect while the
     * worker is busy. CANCEL is still passed to super and queued, and onHandleIntent does nothing
     * with it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                //noinspection ConstantConditions
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                //noinspection ConstantConditions
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy cancelling any task still
                // active.
                stopSelf();
            }
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
}
