/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread,
 * choosing the step from each intent's action. Load reads a stored playlist and rejects it when it
 * is older than a maximum age. Expand builds a playlist from the static current playlist plus four
 * string-array resources and can then save it, while save writes the current playlist to a file.
 * Each step records its status in private shared preferences, which the static query methods poll,
 * and announces its outcome by broadcast. The static current playlist is the hand-off point: it is
 * set before the loaded or expanded broadcast and is read by expand and save.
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

public class Audio95419_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared with callers through the accessors and outlives any one service
     * instance. It is written after a successful load or expand and read as the input for expand
     * and save.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread by a cancel intent and read on the worker thread, hence volatile.
     * Nothing here resets it, so once set it affects every later load and expand handled by this
     * instance.
     */
    private volatile boolean cancelRequested;
    /**
     * The most recent load or save task, replaced on each load and save. It is kept in a field so
     * that onStartCommand and onDestroy can mark it cancelled while it runs.
     */
    private volatile PlaylistStore fileTask;
    private volatile PlaylistExpander expandTask;
    /**
     * In-memory copy of the status last written by setStatus. broadcastError, the not-loaded
     * broadcast and onDestroy read this copy, not the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio95419_PlaylistManager() {
        // The base class uses this name for its worker thread.
        super("Audio95419_PlaylistManager");
    }

    /**
     * Return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Load a serialized Playlist.
     *
     * @param fileName       The file to load from.
     * @param maxPlaylistAge Maximum age in milliseconds; 0 or less accepts any age.
     * @return The loaded Playlist, or null if it could not be loaded or is stale.
     */
    private Playlist loadPlaylist(final String fileName, final long maxPlaylistAge) {
        Playlist playlist = null;

        // A fresh store object is made for every load and kept in the field, so that a cancel
        // arriving meanwhile can reach it.
        fileTask = new PlaylistStore();

        if (fileTask != null) {
            try {
                // The clock is read before loading, so the age is measured against the moment the
                // load began.
                long timeNow = System.currentTimeMillis();

                fileTask.load(this, fileName);

                // A cancelled or failed load leaves the status untouched and returns null. The
                // caller then tells the two cases apart by checking the task.
                if (!fileTask.isCancelled() && !fileTask.hasFailed()) {
                    // The file loaded successfully.
                    // Test if it's stale; if the difference is < 0, the times are bogus,
                    // so the status is set to STALE as well.
                    long dt = timeNow - fileTask.timestamp;
                    // Example with the default age of 86400000 ms: a file stamped 90000000 ms ago
                    // gives dt = 90000000 > 86400000, so it is STALE and null is returned. A
                    // timestamp in the future gives dt < 0 and is also STALE. A maximum age of 0
                    // or less skips the test entirely.
                    if (maxPlaylistAge > 0 && (dt < 0 || dt > maxPlaylistAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileTask.getPlaylist(this);
                        // Status is fresh.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnf) {
                // A missing file is recorded as NOT_FOUND without a stack trace, and null is
                // returned.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Read the status of the load, expand and save tasks from shared preferences.
     *
     * @param context The context to read the preferences with.
     * @return The stored status, or UNKNOWN if none is stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        // Uses the same file name and STATUS key as setStatus, so any component with a context
        // sees the status the worker last committed.
        SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                ret = PlaylistStatus.valueOf(statusName);
            }
        }
        return ret;
    }

    /**
     * Set the current playlist
     */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * Save a playlist.
     *
     * @param playlist The Playlist to save.
     * @param fileName The filename to save to.  The same filename should
     *                 be used to {@link #loadPlaylist(String, long)} into {@link #currentPlaylist} as well.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        // A null playlist or a null or empty name is recorded as ERROR_SAVING, and no write is
        // attempted. The error broadcast carries the name only when it is non-null.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            // SAVING is recorded before the write because onDestroy skips cancelling the store
            // task while the status is SAVING, so this write is left running.
            setStatus(PlaylistStatus.SAVING);

            fileTask = new PlaylistStore(playlist);

            if (fileTask != null) {
                try {
                    fileTask.save(this, fileName);
                    // SAVED and the PLAYLIST_SAVED broadcast follow only a save call that returned
                    // without throwing.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(intent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * Set the status of the load, expand and save tasks into shared preferences.
     *
     * @param status Whatever you want to set the status to.
     */
    private void setStatus(final PlaylistStatus status) {
        // The field is updated first, so that in-process readers such as broadcastError see the
        // new value.
        this.status = status;

        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the stored status is already current when the
                // following broadcast is sent.
                editor.commit();
            }
        }
    }

    /**
     * Base class method for broadcasting errors.
     *
     * @param fileName   The fileName or null
     * @param playlistId The Playlist ID or null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra comes from the field, which is why every caller sets the error status
        // before calling this method.
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Is expanding?
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Is loading or expanding?
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // These checks read the persisted status, so they work from any context without a service
        // instance. They only reflect the last recorded step.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Is saving or expanding?
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Don't cancel save tasks.
        if (status != PlaylistStatus.SAVING && fileTask != null) {
            // Cancel load task
            if (fileTask.isLoading() || fileTask.isSaving()) {
                // A store task is cancelled by setting its state directly, the same way
                // onStartCommand does it.
                fileTask.state = TaskState.CANCELLED;
            }
        }

        // Cancel expand task
        if (expandTask != null) {
            // Only a waiting or running expansion is cancelled.
            if (expandTask.isWaiting() || expandTask.isRunning()) {
                expandTask.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Holds the result of a load or an expand, and stays null when that step fails or is
        // skipped.
        Playlist playlist = null;

        if (intent != null) {

            final String action = intent.getAction();

            // Load...
            if ("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.
                        getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // The age defaults to 86400000 ms, one day, when the sender supplies none.
                final long maxPlaylistAge = intent.
                        getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);

                // Open the file...
                if (filename != null && !"".equals(filename)) {

                    playlist = loadPlaylist(filename, maxPlaylistAge);

                    // Cancel requested, or the load or expand task was cancelled.
                    if (cancelRequested || (fileTask != null && fileTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
                        // Cancellation is checked before the result. If the flag was set or either
                        // task is marked cancelled, even a successfully loaded playlist is
                        // discarded and reported as CANCELLED_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // If playlist was successfully loaded, brag about it.
                        if (playlist != null) {
                            // The static playlist is assigned before sending, so a receiver
                            // calling getCurrentPlaylist sees the new playlist. The broadcast
                            // itself carries only the file name.
                            Intent bcci = new Intent();
                            bcci.setAction("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            bcci.addCategory(Intent.CATEGORY_DEFAULT);

                            // tempoarily set the playlist here, so that clients can access it immediately after receiving the broadcast.
                            currentPlaylist = playlist;

                            bcci.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(bcci);
                        }
                    } else {
                        // Reached for stale, missing or unreadable files. The status extra tells
                        // which: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the store failed
                        // without throwing.
                        Intent bcci = new Intent();
                        bcci.setAction("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        bcci.addCategory(Intent.CATEGORY_DEFAULT);
                        bcci.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                        bcci.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(bcci);
                    }
                } else {
                    // A missing or empty file name goes through broadcastError as ERROR_LOADING
                    // rather than producing a not-loaded broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            // ..................................................................................
            // Expand...
            // ..................................................................................

            else if ("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the playlist that a previous load or expand left in the
                // static field. Without one, the request fails with ERROR_EXPANDING and no
                // playlist id.
                final Playlist inputPlaylist = currentPlaylist;
                if (inputPlaylist != null) {
                    final String playlistId = inputPlaylist.getId();

                    // Four string-array resource ids, read below and handed together to addTracks.
                    final int filesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // A save needs the flag plus a name other than the empty string. A null name
                    // still passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean save = !"".equals(filename) ?
                            intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;


                    // A cancel that arrived earlier ends this request before any resources are
                    // read.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.getId());
                        return;
                    } else if (inputPlaylist != null) {
                        Resources r = getResources();
                        if (r != null) {
                            String[] bookmarks = null;

                            // Kept in the field so that a cancel from onStartCommand or onDestroy
                            // can reach the running expansion.
                            expandTask = new PlaylistExpander(inputPlaylist.getId(), inputPlaylist.getName());

                            if (expandTask != null) {
                                bookmarks = r.getStringArray(filesResId);

                                String[] titles = r.getStringArray(titlesResId);

                                String[] descriptions = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(trackTypesResId);

                                // The input's description, repeat mode, play order and current
                                // item are copied onto the expander. The resource tracks are then
                                // added, and expand builds the new playlist.
                                playlist = expandTask.setDescription(inputPlaylist.getDescription())
                                        .setRepeatMode(inputPlaylist.getRepeatMode())
                                        .setPlayOrder(inputPlaylist.getPlayOrder())
                                        .setCurrentTrack(inputPlaylist.getCurrentItem())
                                        .addTracks(bookmarks, titles, descriptions, trackTypes)
                                        .expand();
                            }
                        }
                    }

                    // Cancellation wins here too: a cancelled expansion reports
                    // CANCELLED_EXPANDING with the input's id, even if expand returned a playlist.
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    // If playlist was successfully built, brag about it and save it if requested.
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            // As with load, the static field is set before the broadcast, which
                            // carries only the new playlist's id.
                            Intent bcci = new Intent();
                            bcci.setAction("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            bcci.addCategory(Intent.CATEGORY_DEFAULT);

                            // tempoarily set the playlist here, so that clients can access it immediately after receiving the broadcast.
                            currentPlaylist = playlist;

                            bcci.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

                            sendBroadcast(bcci);
                        }

                        // The save happens after the expanded broadcast, so receivers get the new
                        // playlist first. A save failure is reported separately through
                        // broadcastError.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            // ..................................................................................
            // Save...
            // ..................................................................................
            else if ("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.
                        getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Saves whatever playlist the static field holds at this moment. When it holds
                // none, savePlaylist records ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            // ..................................................................................
            // Cancel...
            // ..................................................................................
            else if ("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stop if a cancel intent arrives.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.action.CANCEL".equals(action)) {
                // onStartCommand runs on the main thread as each intent arrives, before the intent
                // is queued. A cancel therefore takes effect while the worker is still handling an
                // earlier intent.
                cancelRequested = true;

                if (fileTask != null) {
                    fileTask.state = TaskState.CANCELLED;
                }

                if (expandTask != null) {
                    expandTask.cancel();
                }

                // stopSelf without a start id asks the service to stop regardless of other pending
                // start requests.
                stopSelf();
            }
        }

        // The cancel intent is still passed to the base class. When it is handled, onHandleIntent
        // does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }

}
