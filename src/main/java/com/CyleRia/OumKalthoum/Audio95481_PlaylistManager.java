/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * each chosen by the intent action, and reports every outcome through broadcasts. The working
 * playlist lives in the static currentPlaylist: LOAD and EXPAND store their result there before
 * broadcasting, so receivers fetch it with getCurrentPlaylist rather than from the intent, and
 * SAVE writes whatever it holds. Each step is recorded by setStatus both in the status field and
 * in private shared preferences, which lets the static getStatus and the isLoading-style checks
 * read it from other components. A CANCEL intent is acted on in onStartCommand on the main thread,
 * which sets volatile flags and cancels the running store or expander; the worker thread then
 * checks them.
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

public class Audio95481_PlaylistManager extends IntentService {

    /**
     * Set only by a CANCEL intent in onStartCommand and read by the worker thread; nothing here
     * resets it, so it stays set for the life of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the expander in progress so onStartCommand and onDestroy can cancel it from the main
     * thread while the worker runs it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast send its name, so it must be set before they run.
     */
    private volatile PlaylistStatus status;
    /**
     * Replaced with a new store by every load and save, so a cancel always reaches the latest one.
     */
    private volatile PlaylistStore store;

    /**
     * Shared by all instances; filled by a successful LOAD or EXPAND or by setCurrentPlaylist, and
     * read by EXPAND as the playlist to extend and by SAVE as the playlist to write.
     */
    private static Playlist currentPlaylist;

    public Audio95481_PlaylistManager() {
        super(Audio95481_PlaylistManager.class.getSimpleName());
        this.status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the store loaded it without cancel or failure and it is fresh
     * enough. Otherwise it returns null and leaves the reason in the status (NOT_FOUND, STALE or
     * ERROR_LOADING), except after a cancel, where the status is left unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        this.store = new PlaylistStore();
        if (this.store != null) {
            try {
                // Taken before loading, so the age is measured from the start of the load rather
                // than its end.
                final long now = System.currentTimeMillis();
                this.store.load(this, filename);
                // Only read the playlist when loading was neither cancelled nor failed.
                if (this.store.isCancelled() || this.store.hasFailed()) {
                    playlist = null;
                    if (!this.store.isCancelled())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // With the default maximum of 86400000 ms, a file stamped 90000000 ms before
                    // now is STALE and yields null; one stamped 1000 ms in the future gives a
                    // negative age and is STALE too. A maximum of zero or less turns the age check
                    // off.
                    final long elapsedTimeMillisecs = now - this.store.timestamp;
                    if (maxAgeMillisecs > 0 && (elapsedTimeMillisecs < 0 || elapsedTimeMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status the service last persisted, so any context can poll it without binding;
     * UNKNOWN when nothing is stored. The stored text must be a PlaylistStatus name, because
     * Enum.valueOf throws IllegalArgumentException otherwise; setStatus only writes such names.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio95481_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to filename and broadcasts PLAYLIST_SAVED with that name. A null
     * playlist, a null or empty filename, or an IOException ends instead in ERROR_SAVING and an
     * ERROR broadcast that carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            this.store = new PlaylistStore(playlist);
            if (this.store != null) {
                    try {
                        // success is set only after save returns, so an IOException thrown by save
                        // leaves it false and falls through to the error path below.
                        this.store.save(this, filename);
                        success = true;
                        setStatus(PlaylistStatus.SAVED);
                        // Send a broadcast indicating to receivers that the playlist has just been saved to a new file.
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        intentBroadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intentBroadcast);
                    } catch (IOException e) {
                        success = false;
                        e.printStackTrace();
                    }
            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes the preferences synchronously, so getStatus sees the value as soon as this
     * returns, before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status field, so callers set the error status first; the filename and
     * playlist ID are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Send a broadcast indicating to receivers that an error occurred during the current playlist management operation.
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.broadcast.ERROR");
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentBroadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intentBroadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intentBroadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intentBroadcast);
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading here, and isSaving below counts it as saving as well.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    /**
     * Called by the system when the service is first created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called by the system when the service is no longer used and is being destroyed.
     */
    @Override
    public void onDestroy() {
        // A save in progress is left to finish; any other load or save the store is running is
        // marked CANCELLED so the worker thread can stop.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isLoading() || store.isSaving()))
                store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isWaiting()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Handles each queued intent sent via startService().
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time, so a service instance has
        // only one load, expand or save in progress.
        if (intent != null) {
            final String intentAction = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.action.LOAD".equals(intentAction)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // 86400000 ms is 24 hours; a caller may pass zero or less to accept a file of any
                // age.
                long maxAgeMillisecs = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Load the playlist from the file into a new Playlist object.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancel loading if the service, the load operation or the expansion was cancelled.
                    if (this.cancelled || (this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Send a broadcast indicating to receivers that a new playlist just got loaded from a file.
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast is sent, since receivers read the
                            // playlist through getCurrentPlaylist and not from the intent.
                            Audio95481_PlaylistManager.currentPlaylist = playlist;
                            intentBroadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentBroadcast);
                        }
                    } else {
                        // Send a broadcast indicating to receivers that a playlist could not be loaded from file.
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing was loaded: NOT_FOUND, STALE or
                        // ERROR_LOADING.
                        intentBroadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                        intentBroadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intentBroadcast);
                    }
                }
            } else if ("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.action.EXPAND".equals(intentAction)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // EXPAND builds on the playlist already held in currentPlaylist; without one it
                // ends in ERROR_EXPANDING, and the broadcast carries no filename or ID.
                Playlist oldPlaylist = Audio95481_PlaylistManager.currentPlaylist;
                if (oldPlaylist != null) {
                    String playlistId = oldPlaylist.getId();
                    // Four string-array resource IDs, one for each track attribute; each defaults
                    // to 0 when absent.
                    int tracksResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // Only a null or non-empty filename passes this test; a null one reaches
                    // savePlaylist, which rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Cancel expanding if the service was cancelled.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                    } else if (oldPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist keeps the old ID, name, description, repeat mode
                            // and play order, and takes its tracks from the four arrays.
                            this.expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getName());
                            if (this.expander != null) {
                                // Expand the playlist by adding track file names, titles, descriptions and types.
                                playlist = this.expander
                                        .setDescription(oldPlaylist.getDescription())
                                        .setRepeatMode(oldPlaylist.getRepeatMode())
                                        .setPlayOrder(oldPlaylist.getPlayOrder())
                                        .addTracks(resources.getStringArray(tracksResId), resources.getStringArray(titlesResId), resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId))
                                        .expand();
                            }
                        }
                    }
                    // Was expanding cancelled?
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancellation was already reported before expanding started.
                    } else if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Send a broadcast indicating to receivers that a playlist just got expanded.
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting so receivers that call
                            // getCurrentPlaylist see the expanded playlist.
                            Audio95481_PlaylistManager.currentPlaylist = playlist;
                            intentBroadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intentBroadcast);
                        }
                        // The save comes after the EXPANDED broadcast, so receivers learn of the
                        // expansion even when the save then fails.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.action.SAVE".equals(intentAction)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; when it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(Audio95481_PlaylistManager.currentPlaylist, intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
            } else if ("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.action.CANCEL".equals(intentAction)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Called when the service is started; a cancel request takes effect at once
     * instead of waiting in the intent queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.action.CANCEL".equals(action)) {
                // The IntentService would queue this intent behind the running one, so the cancel
                // is applied here, on the main thread, to the volatile fields the worker checks.
                this.cancelled = true;
                if (this.store != null)
                    this.store.state = TaskState.CANCELLED;
                if (this.expander != null)
                    this.expander.cancel();
                // Finish the service.
                stopSelf();
            }
        }
        // The superclass still queues the CANCEL intent, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
