/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a stored playlist and checks
 * its age, EXPAND builds a new playlist from string-array resources, and SAVE writes the current
 * playlist, with each outcome reported as a broadcast. onHandleIntent chooses the action, then
 * delegates to loadPlaylist, a PlaylistExpander or savePlaylist. The resulting playlist is not put
 * in the broadcast; it is stored in the static currentPlaylist, which receivers read after a
 * LOADED or EXPANDED broadcast. Each status change goes through setStatus, which also persists it
 * so readStatus and the is... helpers can report progress to other components. CANCEL is acted on
 * in onStartCommand on the main thread, so it can interrupt work the worker thread is already
 * doing.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressWarnings({ "unused", "ResultOfMethodCallIgnored" })

public class Audio94052_PlaylistManager extends IntentService {

    // ===========================================================
    // Constants
    // ===========================================================

    public final static String PREFS_NAME = "com.ExampleStudio.OumKalthoum.Audio94052.PlaylistManager";

    // ---------------------------------------------------------
    // Actions
    // ---------------------------------------------------------

    public static final String ACTION_LOAD =
        "com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.action.LOAD";

    public static final String ACTION_EXPAND =
        "com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.action.EXPAND";

    public static final String ACTION_SAVE =
        "com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.action.SAVE";

    // Handled in onStartCommand before the intent is queued; when it later reaches onHandleIntent,
    // nothing more is done with it.
    public static final String ACTION_CANCEL =
        "com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.action.CANCEL";

    // ---------------------------------------------------------
    // Extras
    // ---------------------------------------------------------

    public static final String EXTRA_FILENAME =
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";

    // Age limit in milliseconds for LOAD; when absent it defaults to 86,400,000 ms (one day), and
    // a value of zero or less accepts a playlist of any age.
    public static final String EXTRA_MAX_AGE =
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_PLAYLIST_ID =
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";

    // Each of these four extras holds the id of a string-array resource; the arrays are read in
    // parallel to build the tracks, and a missing extra leaves the id at 0.
    public static final String EXTRA_FILES_RES_ID =
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // Honoured only when the EXPAND intent also carries a filename that is not empty.
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Carries the name of a PlaylistStatus constant, read back with PlaylistStatus.valueOf.
    public static final String EXTRA_STATUS =
        "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";

    // ---------------------------------------------------------
    // Broadcast Intents
    // ---------------------------------------------------------

    public static final String BROADCAST_PLAYLIST_LOADED =
        "com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_LOADED";

    // Sent when a load finishes without cancellation but yields no playlist; EXTRA_STATUS says
    // why, for example STALE or NOT_FOUND.
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED =
        "com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR =
        "com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.ERROR";

    // ===========================================================
    // Fields
    // ===========================================================

    private static Playlist currentPlaylist;

    // Replaced by every load and save. It is volatile so that onStartCommand and onDestroy, on the
    // main thread, see the instance the worker thread most recently assigned.
    private volatile PlaylistStore playlistStore;

    // Created anew for each EXPAND and kept in a field so that a CANCEL arriving on the main
    // thread can stop it mid-expansion.
    private volatile PlaylistExpander expander;

    // Set by CANCEL and not cleared in this class, so it stays true for the rest of this service
    // instance's life and makes later LOAD and EXPAND intents report cancellation.
    private volatile boolean cancelled;

    // Last value passed to setStatus; error broadcasts send its name, so callers set it before
    // calling broadcastError.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // ===========================================================
    // Constructors
    // ===========================================================

    public Audio94052_PlaylistManager() { super("Audio94052_PlaylistManager"); }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    // Static, so the playlist outlives this service instance and is shared with any code in the
    // process.
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    // ---= Service lifecycle methods =-------------------------------------------------------- //

    @Override
    public void onCreate() { super.onCreate(); }

    // Runs on the main thread while onHandleIntent may still be busy, which lets cancellation
    // flags reach a running load or expansion. The CANCEL intent is still passed to super and so
    // is queued.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (playlistStore  != null) { playlistStore.state = TaskState.CANCELLED; }
            if (expander       != null) { expander.cancel(); }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled on destroy; only a load, or a save that started
        // while the status was not SAVING, is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((playlistStore != null) &&
                (playlistStore.isLoading() || (playlistStore.isSaving()))) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isWaiting() || (expander.isRunning()))) { expander.cancel(); }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
                // 86,400,000 ms is 24 hours.
                final long maxAge =
                    intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
                // A null or empty filename is rejected before any store is created.
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked first, so a playlist that finished loading just as
                    // CANCEL arrived is discarded rather than published.
                    if (cancelled ||
                        ((playlistStore   != null) && playlistStore.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored before the broadcast goes out, so a receiver
                            // that reads getCurrentPlaylist sees the new one.
                            setCurrentPlaylist(loadedPlaylist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the playlist a previous LOAD or EXPAND stored; with none
                // it goes straight to ERROR_EXPANDING with no playlist id.
                Playlist modelPlaylist = getCurrentPlaylist();
                String playlistId = null;
                if (modelPlaylist != null) {
                    playlistId = modelPlaylist.getId();
                    final int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving. A null filename passes this test, and
                    // savePlaylist then reports ERROR_SAVING for it.
                    final boolean saveAfterExpanding =
                        !("".equals(filename)) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    final Playlist expandedPlaylist;
                    // A cancel received before expansion starts returns immediately, without
                    // reading any resources.
                    if (cancelled) {
                        expandedPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, modelPlaylist.getId());
                        return;
                    } else if (modelPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander receives the model's id, name, description, repeat
                            // mode, play order and current item, plus tracks from the four
                            // parallel arrays, so the expanded playlist keeps the model's
                            // settings.
                            expander = new PlaylistExpander(modelPlaylist.getId(), modelPlaylist.getName());
                            if (expander != null) {
                                final String[] filenameResults =
                                    resources.getStringArray(filesResId);
                                final String[] titleResults =
                                    resources.getStringArray(titlesResId);
                                final String[] descriptionResults =
                                    resources.getStringArray(descriptionsResId);
                                final String[] typeResults =
                                    resources.getStringArray(trackTypesResId);
                                expandedPlaylist =
                                    expander
                                    .setDescription(modelPlaylist.getDescription())
                                    .setRepeatMode(modelPlaylist.getRepeatMode())
                                    .setPlayOrder(modelPlaylist.getPlayOrder())
                                    .setCurrentTrack(modelPlaylist.getCurrentItem())
                                    .addTracks(
                                        filenameResults,
                                        titleResults,
                                        descriptionResults,
                                        typeResults
                                    )
                                    .expand()
                                ;
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }

                    // Checked before the result, so an expansion cancelled part-way is reported as
                    // cancelled even if expand() returned a playlist.
                    if (((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers see EXPANDED
                        // before SAVED or a save error.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist modelPlaylist = getCurrentPlaylist();
                final String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is currently stored; savePlaylist itself rejects a null
                // playlist or filename.
                savePlaylist(modelPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================

    // ---= Methods =-------------------------------------------------------------------------- //

    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returns null when the playlist is missing, stale, failed or cancelled; the status set
        // here records which of these happened, and onHandleIntent forwards that status.
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The time is taken before loading, so the time the load itself takes does not
                // count toward the playlist's age.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // When the store reports itself cancelled, neither branch runs and the status
                // stays LOADING; onHandleIntent then sees the cancellation and reports it.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    final long age = now - playlistStore.timestamp;
                    // Example: with maxAge 86,400,000 and a timestamp 3,600,000 ms before now, age
                    // is 3,600,000, so the playlist is FRESH. A timestamp later than now gives a
                    // negative age, which counts as STALE unless maxAge is zero or less.
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfx) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iox) {
                iox.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Every path ends in exactly one broadcast: SAVED on success, or ERROR with ERROR_SAVING when
    // the input is unusable or the write throws.
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Assigned to the field so that onStartCommand can mark this save as cancelled.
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
                } catch (IOException iox) {
                    iox.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    // commit() writes synchronously, so once this returns, readStatus in another component sees
    // the new value under the key STATUS.
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    // Returns UNKNOWN when no status has been stored yet; a stored name that is not a
    // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((settings != null) && settings.contains("STATUS")) {
            status =
                PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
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

    // These helpers read the persisted status, not the field, so they work without a reference to
    // the running service; the value stays until the next setStatus call.
    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

}
