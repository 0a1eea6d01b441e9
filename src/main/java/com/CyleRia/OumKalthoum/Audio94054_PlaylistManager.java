/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. A load reads a file through PlaylistStore and rejects it
 * when it is older than a maximum age. An expand builds a new Playlist from the current one plus
 * four string-array resources through PlaylistExpander, and can then save it. A save writes the
 * current playlist. Results reach callers through the static currentPlaylist, and each status
 * change is also committed to private SharedPreferences so the static helpers can query progress.
 * Cancel requests arrive through onStartCommand and set flags that the worker checks after each
 * step.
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

public class Audio94054_PlaylistManager extends IntentService {

    /**
     * Intent actions handled by onHandleIntent; CANCEL does its work only in onStartCommand.
     */
    public static final String ACTION_LOAD = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.action.CANCEL";
    /**
     * Extra keys shared by requests and result broadcasts; FILENAME is the file to load or save,
     * and also the save target after expanding.
     */
    public static final String EXTRA_FILENAME = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Resource ids of four string arrays, read with getStringArray and passed in this order to
     * addTracks; a missing extra gives id 0.
     */
    public static final String EXTRA_FILES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * STATUS carries PlaylistStatus.name() in error and not-loaded broadcasts; PLAYLIST_ID carries
     * the expanded or template playlist id.
     */
    public static final String EXTRA_STATUS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Result broadcasts, each sent with CATEGORY_DEFAULT; ERROR always carries the status that was
     * current when it was sent.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.ERROR";

    /**
     * Preferences file and key that hold the last status name, so readStatus can report the
     * service's state without an instance.
     */
    private static final String PREFS = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    /**
     * Static so the receiver of a LOADED or EXPANDED broadcast can fetch the result through
     * getCurrentPlaylist; it is also the input for EXPAND and SAVE requests.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set by a CANCEL request and never reset in this class, so it stays true for every later
     * request this instance handles.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written by updateStatus; onDestroy and the broadcasts read
     * it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * The name passed to super labels the worker thread.
     */
    public Audio94054_PlaylistManager() {
        super("Audio94054_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when the key is absent; a stored string that is not a PlaylistStatus name
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus value = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            value = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return value;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as saving because an expand request can end with a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Interrupt any running store or expand operations.
        // A store is left alone while the status is SAVING.
        if (status != PlaylistStatus.SAVING &&
                playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
            // Sets the store's state field directly; the LOAD branch later reads isCancelled and
            // reports CANCELLED_LOADING.
            playlistStore.state = TaskState.CANCELLED;
        }
        // Only a running or waiting expander is cancelled; a finished one is left for the worker
        // to read.
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isWaiting())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                String filename;
                long maxAgeMillis;
                Playlist playlist;

                // Status goes to LOADING before any check so isLoadingOrExpanding holds for the
                // whole request.
                updateStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default to one day's expiry time.
                maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                // A null or empty filename fails at once with ERROR_LOADING.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked after the load returns and overrides its result, even a
                // loaded playlist; an expander left from an earlier expand also counts.
                if (cancelled ||
                        (playlistStore != null && playlistStore.isCancelled()) ||
                        (playlistExpander != null && playlistExpander.isCancelled())) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The result is published in the static field before the broadcast, so
                        // receivers can read it on arrival.
                        currentPlaylist = playlist;
                        i.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(i);
                    }
                }
                else {
                    // A null result follows NOT_FOUND, STALE or ERROR_LOADING set by loadPlaylist;
                    // the status extra lets the receiver tell them apart.
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_STATUS, status.name());
                    i.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(i);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                // Reading the static field once keeps one template for the whole request even if
                // setCurrentPlaylist is called meanwhile.
                Playlist playlistTemplate = currentPlaylist;
                if (playlistTemplate != null) {
                    Playlist playlist = null;
                    Resources res;
                    int fdsId, titlesId, descsId, trTypesId;
                    boolean saveAfterExpanding;
                    String savePlaylistFilename;
                    String templatePlaylistId;

                    templatePlaylistId = playlistTemplate.getId();
                    fdsId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a non-empty filename; a null filename still passes
                    // here and savePlaylist then rejects it with ERROR_SAVING.
                    saveAfterExpanding = !"".equals(savePlaylistFilename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Only the flag is checked before expanding, since this request's expander
                    // does not exist yet.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistTemplate.getId());
                        return;
                    }
                    else if (playlistTemplate != null) {
                        res = getResources();
                        if (res != null) {
                            // The new expander replaces any earlier one, so onStartCommand and
                            // onDestroy now cancel this one.
                            playlistExpander = (PlaylistExpander) new PlaylistExpander(playlistTemplate.getId(), playlistTemplate.getName());
                            if (playlistExpander != null) {
                                // Copies description, repeat mode and play order from the
                                // template, adds tracks from the four arrays, and expand builds
                                // the new playlist.
                                playlist = playlistExpander.
                                    setDescription(playlistTemplate.getDescription()).
                                    setRepeatMode(playlistTemplate.getRepeatMode()).
                                    setPlayOrder(playlistTemplate.getPlayOrder()).
                                    addTracks(
                                            res.getStringArray(fdsId),
                                            res.getStringArray(titlesId),
                                            res.getStringArray(descsId),
                                            res.getStringArray(trTypesId)).
                                    expand();
                            }
                        }
                    }
                    // A cancelled expander wins over any playlist it returned.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, templatePlaylistId);
                    }
                    else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(i);
                        }

                        // The save runs on this same worker after the EXPANDED broadcast, so
                        // status moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, savePlaylistFilename);
                        }
                    }
                    else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, templatePlaylistId);
                    }
                }
                else {
                    // With no current playlist to use as a template, the error carries neither
                    // filename nor id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                String filename;
                Playlist playlist;

                updateStatus(PlaylistStatus.SAVING);

                filename = intent.getStringExtra(EXTRA_FILENAME);
                // SAVE always writes the static current playlist; a null one ends in ERROR_SAVING.
                playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action;

        if (intent != null) {
            action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // IntentService can't interrupt its worker, so flag the
                // cancellation for onHandleIntent to check.
                cancelled = true;
                if (playlistStore != null) {
                    // Marks the store cancelled even if it has already finished.
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf asks the service to stop, and onDestroy repeats the cancellation for
                // anything still active.
                stopSelf();
            }
        }
        // The intent still goes to super, so CANCEL is also queued for onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist and sets FRESH only when the file loads and is young enough; otherwise
     * returns null after setting NOT_FOUND, STALE or ERROR_LOADING, or no new status when the
     * store was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The clock is read before loading, so time spent loading is not counted in the
                // age.
                long timestamp = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    if (playlistStore.hasFailed()) {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // With the default limit of 86,400,000 ms, a file stamped 25 hours earlier gives
                // an age of 90,000,000 and is STALE; a future stamp gives a negative age and is
                // STALE too, and a limit of 0 or less turns the check off.
                long age = timestamp - playlistStore.timestamp;
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    updateStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = playlistStore.getPlaylist(this);
                updateStatus(PlaylistStatus.FRESH);
            }
            catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
                return playlist;
            }
            catch (IOException e) {
                // Return null playlist object if IOException was encountered.
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
        }

        return playlist;
    }

    /**
     * Sets SAVING, then either SAVED with a SAVED broadcast carrying the filename, or ERROR_SAVING
     * with an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        updateStatus(PlaylistStatus.SAVING);
        // A fresh store wraps the playlist and replaces any load store, so a later cancel targets
        // this save.
        playlistStore = new PlaylistStore(playlist);
        if (playlistStore == null) {
            return;
        }
        try {
            playlistStore.save(this, filename);
            updateStatus(PlaylistStatus.SAVED);

            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_SAVED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(i);
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when save threw IOException.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set first for this instance, then the name is committed for readStatus callers
     * elsewhere.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS, status.name());
                // commit writes before returning, so a readStatus right after sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Status comes from the field, so updateStatus must run first for the broadcast to carry the
     * right reason; filename and id are added only when not null.
     */
    private void broadcastError(String filename, String templatePlaylistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (templatePlaylistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, templatePlaylistId);
        }
        sendBroadcast(i);
    }

}
