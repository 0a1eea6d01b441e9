package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles loading, expanding, saving, cancelling/interruption and current playlist storage.
 * Because this service is an IntentService, intents will be treated like a message queue with one worker thread.
 * A static reference to the current playlist is held here.
 */
public class Audio94042_PlaylistManager extends IntentService {
    /**
     * SharedPreferences file name
     */
    static final String PREFS_NAME = "com.CyleRia.OumKalthoum.Audio94042.PlaylistManager";
    /**
     * Broadcast intent action indicating that the current playlist was successfully loaded.
     * Result Extra {@link #EXTRA_FILENAME}: The full path to the playlist file being loaded.
     */
    static final String ACTION_PLAYLIST_LOADED = "com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Broadcast intent action indicating that the requested playlist file was not loaded
     * or was too stale to use it.
     * Extra {@link #EXTRA_FILENAME}: The full path to the playlist file being loaded.
     * Extra {@link #EXTRA_STATUS}: The status as a {@link PlaylistStatus}.
     */
    static final String ACTION_PLAYLIST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Broadcast intent action indicating that the requested playlist was expanded.
     * Result Extra {@link #EXTRA_PLAYLIST_ID}: The expanded playlist ID.
     */
    static final String ACTION_PLAYLIST_EXPANDED = "com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Broadcast intent action indicating that the current playlist was successfully saved.
     * Result Extra {@link #EXTRA_FILENAME}: The full path to the playlist file that was saved.
     */
    static final String ACTION_PLAYLIST_SAVED = "com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Broadcast intent action indicating that an operation failed or was cancelled.
     * Extra {@link #EXTRA_STATUS}: The status as a {@link PlaylistStatus}.
     * Extra {@link #EXTRA_FILENAME}: The playlist file, if known.
     * Extra {@link #EXTRA_PLAYLIST_ID}: The playlist ID, if known.
     */
    static final String ACTION_ERROR = "com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.ERROR";
    /**
     * Intent action to load a playlist file.
     * Extra {@link #EXTRA_FILENAME}: The full path to the playlist file being loaded.
     * Extra {@link #EXTRA_MAX_AGE_MILLISECS}: The maximum number of milliseconds the user can tolerate the age of the playlist
     * since it was last saved. Difference between current system time and the time it was saved
     * must be &lt;= this value or else it's considered stale and will not be returned; values &lt;= 0 disable the check.
     * When done, an {@link #ACTION_PLAYLIST_LOADED} or {@link #ACTION_PLAYLIST_NOT_LOADED}
     * broadcast will be posted.
     */
    static final String ACTION_LOAD = "com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.action.LOAD";
    /**
     * Intent action to save the current playlist to a file.
     * Extra {@link #EXTRA_FILENAME}: The full path to the playlist file being saved.
     * Upon successful saving, an {@link #ACTION_PLAYLIST_SAVED} broadcast
     * will be posted.
     */
    static final String ACTION_SAVE = "com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.action.SAVE";
    /**
     * An intent action to expand the current (most recently loaded) playlist only.
     * Extra {@link #EXTRA_FILES_RES_ID}: Resource ID for list of files making up the playlist's tracks.
     * Extra {@link #EXTRA_TITLES_RES_ID}: Resource ID for list of titles corresponding to each track.
     * Extra {@link #EXTRA_DESCRIPTIONS_RES_ID}: Resource ID for list of descriptions corresponding to each track.
     * Extra {@link #EXTRA_TRACK_TYPES_RES_ID}: Resource ID for list of track types, corresponding to each track.
     * Extra {@link #EXTRA_SAVE_AFTER_EXPANDING}: {@code true} to save the playlist after expanding it, {@code false} otherwise.
     * Extra {@link #EXTRA_FILENAME}: The full path to the playlist file if saving the playlist after expanding it.
     * Upon successful expansion, an {@link #ACTION_PLAYLIST_EXPANDED} broadcast
     * will be posted.
     */
    static final String ACTION_EXPAND = "com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.action.EXPAND";
    /**
     * Cancels loading a playlist. This can be used to interrupt an expanding or loading action.
     * No broadcast event is posted.
     */
    static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.action.CANCEL";
    /**
     * Extra {@link #EXTRA_FILENAME}: The full path to the playlist file.
     */
    static final String EXTRA_FILENAME = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
    // Action-specific extras
    /**
     * Result Extra {@link #EXTRA_STATUS}: The status as a {@link PlaylistStatus}.
     */
    static final String EXTRA_STATUS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
    /**
     * Result Extra {@link #EXTRA_PLAYLIST_ID}: The expanded playlist ID.
     */
    static final String EXTRA_PLAYLIST_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Used in {@link #ACTION_LOAD} to specify maximum age in milliseconds a playlist can
     * be to still be loaded.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Resource ID for list of files making up the playlist's tracks
     */
    static final String EXTRA_FILES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Resource ID for list of titles corresponding to each track
     */
    static final String EXTRA_TITLES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * Resource ID for list of descriptions corresponding to each track
     */
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Resource ID for list of track types, corresponding to each track
     */
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * {@code true} to save the playlist after expanding it, {@code false} otherwise.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Written by updateStatus and read back by broadcastError and the not-loaded broadcast, so
     * each broadcast reports the status set just before it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile.
     * Nothing resets it, so once a cancel arrives every later load or expand in this instance
     * reports cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on every load and save; onStartCommand and onDestroy reach the running one through
     * this field from another thread.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Static so receivers can fetch the result after a broadcast without an Intent extra. Written
     * only on the worker thread or through setCurrentPlaylist, with no synchronization.
     */
    private static Playlist currentPlaylist;

    public Audio94042_PlaylistManager() {
        super("Audio94042_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a playlist from a file unless the file is too stale to use.
     *
     * @param filename     The full path and filename in which the playlist is saved.
     * @param maxAgeMillis The maximum number of milliseconds the user can tolerate the age of the playlist
     *                     since it was last saved. Difference between current system time and the time it was saved
     *                     must be &lt;= this value or else it's considered stale and will not be returned;
     *                     values &lt;= 0 disable the check.
     * @return The loaded playlist if successful and not stale, null if not.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        // Stays null for every outcome except a fresh, uncancelled, successful load, which is how
        // the caller tells success from failure.
        Playlist playlist = null;

        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taken before loading so slow file I/O does not add to the measured age.
                final long nowMs = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.hasFailed()) {
                    // Example: saved at 1,000 ms and loaded at 86,401,000 ms gives an age of
                    // 86,400,000, exactly the one-day default, which is still fresh because only a
                    // larger age is stale.
                    final long ageMillis = nowMs - store.timestamp;
                    if (maxAgeMillis > 0) {
                        // A negative age means the save time lies in the future, as after a clock
                        // change, and is treated as stale rather than trusted.
                        if (ageMillis < 0 || ageMillis > maxAgeMillis) {
                            updateStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = store.getPlaylist(this);
                            updateStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        playlist = store.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (final FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the centralized prefs to get the status of the command.
     */
    static PlaylistStatus readStatus(final ContextWrapper ctx) {
        // Returned when the prefs hold no status yet, such as before the service has first run.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            // valueOf throws on a name that is not a PlaylistStatus constant, so the stored string
            // must always come from status.name().
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to a file.
     *
     * @param filename The full path and filename of the file to save to.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        // A null playlist or an empty filename falls through to ERROR_SAVING and an error
        // broadcast, without touching the file.
        boolean ok = playlist != null;

        if (ok) {
            ok = filename != null && !"".equals(filename);
        }

        if (ok) {
            updateStatus(PlaylistStatus.SAVING);
            // Stored in the field so onDestroy can see the save is running; it skips cancelling
            // while status is SAVING.
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    // The success broadcast is sent only after save returns normally; on an
                    // exception, control jumps to the catch and the error path runs instead.
                    ok = true;
                    updateStatus(PlaylistStatus.SAVED);

                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                } catch (final IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
            }
        }

        if (!ok) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    // Stores the latest operation's status in the centralized shared preferences
    private void updateStatus(final PlaylistStatus status) {
        // Set before the prefs write so broadcastError, which reads this field, matches what is
        // persisted.
        this.status = status;
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor prefsEdit = settings.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("STATUS", status.name());
                // commit is synchronous, so the static isExpanding-style checks see the new status
                // as soon as this returns.
                prefsEdit.commit();
            }
        }
    }

    private void broadcastError(final String filename, final String id) {
        // Broadcast an error status
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status most recently passed to updateStatus, so callers must update the
        // status before calling this.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These checks read the persisted status, so they work from any context without a reference to
     * the service instance.
     */
    static boolean isExpanding(final ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; otherwise a running load or save is flagged as
        // cancelled.
        if (status != PlaylistStatus.SAVING && store != null && (store.isLoading() || store.isSaving())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isWaiting() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Executes commands serially.
     *
     * @param intent Intent for indicating what type of action to do.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Load a playlist from file
                updateStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a cancelled load is reported
                    // as an error even if a playlist came back.
                    if ((cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Publish the loaded playlist before announcing it
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status is STALE, NOT_FOUND, ERROR_LOADING or still LOADING, whichever
                        // loadPlaylist last set.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand the currently-loaded playlist only
                updateStatus(PlaylistStatus.EXPANDING);
                // Expanding works only on the playlist published by a previous load or by
                // setCurrentPlaylist. With none, it reports ERROR_EXPANDING and no ID.
                Playlist playlist = currentPlaylist;
                String playlistId = null;

                if (playlist != null) {
                    playlistId = playlist.getId();
                    // A missing extra gives resource ID 0, and getStringArray throws
                    // Resources.NotFoundException for an ID that does not exist.
                    final int filesExtra = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesExtra = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsExtra = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesExtra = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this empty-string check, so saving can still be
                    // requested with no filename; savePlaylist then reports the save error.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesExtra);
                                final String[] titles = res.getStringArray(titlesExtra);
                                final String[] descriptions = res.getStringArray(descriptionsExtra);
                                final String[] trackTypes = res.getStringArray(trackTypesExtra);
                                // The current track is carried over; the four resource arrays are
                                // expected to line up index by index.
                                playlist = expander
                                        .setDescription(playlist.getDescription())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setCurrentTrack(playlist.getCurrentItem())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .expand();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // Cancellation during build takes priority over a built result.
                    if ((expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Publish the expanded playlist before announcing it
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Runs only after the expanded broadcast, so receivers see EXPANDED before
                        // any SAVING or SAVED status.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Save the playlist
                updateStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is currently published; if none has been loaded or
                // expanded, this yields ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Cancel is handled here on the main thread, because onHandleIntent would only see it
        // after queued work finished.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Cancel all tasks
            cancelled = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping triggers onDestroy, which cancels any task still pending or running.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
