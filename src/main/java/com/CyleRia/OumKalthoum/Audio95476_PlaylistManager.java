/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. It records the current PlaylistStatus both in a field
 * and in private shared preferences, so other components can query it through readStatus and its
 * helpers. The playlist itself never travels in a broadcast: it is handed over through the static
 * currentPlaylist, which receivers read with getCurrentPlaylist. EXPAND works on whatever
 * currentPlaylist holds, so it needs a prior LOAD or setCurrentPlaylist call. CANCEL is acted on
 * in onStartCommand on the main thread, where it raises flags that the worker checks between
 * steps.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio95476_PlaylistManager extends IntentService {

    /**
     * Replaced by each load, save and expand. These fields are volatile because the worker thread
     * assigns them while onStartCommand and onDestroy read them on the main thread to cancel the
     * running task.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Static, so it outlives this service instance and serves as the handoff point to receivers in
     * the activity.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Mirrors the last value setStatus wrote to shared preferences; broadcastError and the
     * NOT_LOADED broadcast send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Once a CANCEL intent sets this, it stays true for this instance and is checked after loading
     * and before expanding.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the value setStatus writes under the same preferences name and key, returning UNKNOWN
     * when nothing is stored yet; a stored string that is not a PlaylistStatus name makes valueOf
     * throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = contextWrapper.getSharedPreferences(
                "com.CyleRia.OumKalthoum.Audio95476.PlaylistManager", MODE_PRIVATE);

        if (null != preferences && preferences.contains(
                "STATUS")) {
            status = PlaylistStatus
                    .valueOf(preferences.getString("STATUS",
                            PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    public Audio95476_PlaylistManager() {
        super("Audio95476_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish; any other running store task is
        // aborted.
        if (PlaylistStatus.SAVING != status) {
            if (null != playlistStore && (playlistStore.isLoading() ||
                    playlistStore.isSaving())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }

        if (null != playlistExpander && (playlistExpander.isRunning() ||
                playlistExpander.isWaiting())
                ) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String action = intent.getAction();

            if ("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if (null != playlistStore) {
                    playlistStore.state = TaskState.CANCELLED;
                }

                if (null != playlistExpander) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String playlistFilename =
                        intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, one day; a value of 0 or less turns off
                // the staleness check in loadPlaylist.
                long storeMaxAgeMillis =
                        intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);

                if (null == playlistFilename || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(playlistFilename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(playlistFilename, storeMaxAgeMillis);

                // Cancellation is checked after the load returns, whatever its result, so a
                // playlist that finished loading is still dropped if CANCEL arrived meanwhile.
                if (cancelled || (null != playlistStore && playlistStore.isCancelled()) ||
                        (null != playlistExpander && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(playlistFilename, null);
                    return;
                } else if (null != playlist) {
                    if (null != playlist) {
                        Intent broadcastIntent = new Intent();

                        broadcastIntent
                                .setAction("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.broadcast.PLAYLIST_LOADED");

                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set static reference to the current playlist.
                        currentPlaylist = playlist;

                        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                                playlistFilename);

                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A null playlist here carries the status loadPlaylist left behind, such as
                    // STALE, NOT_FOUND or ERROR_LOADING, so listeners can tell why nothing was
                    // loaded.
                    Intent broadcastIntent = new Intent();

                    broadcastIntent.setAction(
                            "com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                            playlistFilename);

                    sendBroadcast(broadcastIntent);
                }
            } else if ("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion always starts from the static playlist; with none set it fails with
                // ERROR_EXPANDING before any resources are read.
                Playlist playlist = currentPlaylist;
                String playlistId;

                if (null != playlist) {
                    playlistId = playlist.getId();
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                    return;
                }

                // Each of the four ids must name a string array resource, because expandPlaylist
                // reads all four unconditionally.
                int files_res_id = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                int titles_res_id = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptions_res_id =
                        intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int track_types_res_id =
                        intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename =
                        intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Only an empty string turns saving off; a missing (null) filename still passes
                // this test when the flag is true, and savePlaylist then reports ERROR_SAVING.
                boolean doSave =
                        !"".equals(filename) && intent.getBooleanExtra(
                                "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlist.getId());
                    return;
                } else {
                    playlist = expandPlaylist(playlist, files_res_id, titles_res_id,
                            descriptions_res_id, track_types_res_id);
                }

                // The expander's cancelled state is checked first, so a cancel during expansion
                // wins even if expand returned a playlist.
                if (null != playlistExpander && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistId);
                } else if (null != playlist) {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (null != playlist) {
                        Intent broadcastIntent = new Intent();

                        broadcastIntent
                                .setAction("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set static reference to the current playlist.
                        currentPlaylist = playlist;

                        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
                                playlist.getId());

                        sendBroadcast(broadcastIntent);
                    }

                    // The save runs after the EXPANDED broadcast, so receivers get the expanded
                    // playlist before it reaches the file; savePlaylist then moves the status to
                    // SAVING and on to SAVED or ERROR_SAVING.
                    if (doSave) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistId);
                }
            } else if ("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever the static playlist holds; when it is null, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;

                savePlaylist(playlist, intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
            } else if ("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Creates a new store on each call and keeps it in the field so a CANCEL can reach it. Returns
     * the playlist only when the stored copy is fresh; otherwise it returns null and leaves the
     * reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        playlistStore = new PlaylistStore();

        if (null != playlistStore) {
            try {
                // The time is taken before load, so the age is measured from when loading began.
                long now = System.currentTimeMillis();

                playlistStore.load(this, filename);

                // A cancelled store returns null without changing status, leaving LOADING for the
                // cancellation check in onHandleIntent to turn into CANCELLED_LOADING.
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    // Nothing to read from a cancelled or failed store.
                    if (playlistStore.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                long storeAge = now - playlistStore.timestamp;

                // Example with the default one-day limit: a store stamped 25 hours ago gives
                // storeAge 90000000, which is above 86400000, so STALE is set and null returned. A
                // timestamp later than now gives a negative age and is also treated as stale.
                if (0 < maxAgeMillis && (0 > storeAge || storeAge > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so this handler must stay before the
                // general one for NOT_FOUND to be reported instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Builds a new playlist with the id and name of the given one and copies its description,
     * repeat mode, play order and current item. It then adds the tracks from the four string
     * arrays and returns the expander's result. The expander is kept in the field so CANCEL and
     * onDestroy can stop it.
     */
    private Playlist expandPlaylist(Playlist playlist, int files_res_id, int titles_res_id,
                                    int descriptions_res_id, int track_types_res_id) {
        Resources resources = getResources();

        if (null == resources) {
            return null;
        }

        if (null == playlist) {
            return null;
        }

        playlistExpander = new PlaylistExpander(playlist.getId(),
                playlist.getName());

        if (null == playlistExpander) {
            return null;
        }

        String[] files = resources.getStringArray(files_res_id);
        String[] titles = resources.getStringArray(titles_res_id);
        String[] descriptions = resources.getStringArray(descriptions_res_id);
        String[] track_types = resources.getStringArray(track_types_res_id);

        return playlistExpander.setDescription(playlist.getDescription())
                .setRepeatMode(playlist.getRepeatMode())
                .setPlayOrder(playlist.getPlayOrder())
                .setCurrentTrack(playlist.getCurrentItem())
                .addTracks(files, titles, descriptions, track_types).expand();
    }

    /**
     * Checks the input before touching the store, so a bad request reports ERROR_SAVING without
     * replacing the store field.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (null == playlist || null == filename || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
            return;
        }

        // Status is set to SAVING again so that onDestroy lets this save finish, even when it was
        // reached from an EXPAND request.
        setStatus(PlaylistStatus.SAVING);
        playlistStore = new PlaylistStore(playlist);

        if (null == playlistStore) {
            return;
        }

        try {
            playlistStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            Intent broadcastIntent = new Intent();

            broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

            sendBroadcast(broadcastIntent);
        } catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
            return;
        }
    }

    /**
     * commit writes synchronously on the calling thread, so the new status is in preferences
     * before any broadcast that follows, and readStatus callers reacting to that broadcast see it.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences preferences = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager",
                MODE_PRIVATE);

        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();

            if (null != editor) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends one ERROR action for every kind of failure, carrying the current status name so
     * receivers can tell load, expand and save failures apart; filename and playlist id are added
     * only when given.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());

        if (null != filename) {
            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        }

        if (null != playlistId) {
            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcastIntent);
    }
}
