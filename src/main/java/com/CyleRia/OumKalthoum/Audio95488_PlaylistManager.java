/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome by broadcast. Each request records its progress as a PlaylistStatus in a
 * field and in a private SharedPreferences file, so the static isLoading, isSaving and isExpanding
 * checks can read it from any ContextWrapper without holding the service. A loaded or expanded
 * playlist is put in the static currentPlaylist, and the broadcast carries only a filename or
 * playlist id, so receivers fetch the playlist through getCurrentPlaylist. A CANCEL intent is
 * acted on in onStartCommand on the main thread, setting flags that the worker checks after
 * loading or expanding.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95488_PlaylistManager extends IntentService {

    /*
     * Constants
     */
    private static final String SHARED_PREFS_FILENAME = "com.CyleRia.OumKalthoum.Audio95488.PlaylistManager";
    /**
     * Key under which setStatus stores the status name and readStatus reads it back.
     */
    public static final String STATUS_KEY = "STATUS";
    public static final String ACTION_LOAD = "com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.action.LOAD";
    /**
     * Names the playlist file for LOAD and SAVE and the optional save target for EXPAND, and is
     * echoed in result broadcasts.
     */
    public static final String EXTRA_FILENAME = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
    /**
     * Maximum playlist age for LOAD; zero or less turns off the age check in loadPlaylist.
     */
    private static final String PARAM_MAX_AGE_MILLISECS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String ACTION_EXPAND = "com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.action.EXPAND";
    private static final String EXTRA_FILES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_STATUS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, used when a LOAD intent has no
     * max-age extra; the int product fits without overflow before widening to long.
     */
    private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
    public static final String ACTION_SAVE = "com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.ERROR";

    /*
     * Members
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * reads and writes these fields on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;


    /*
     * Accessors
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist track_list) {
        currentPlaylist = track_list;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus _status = readStatus(wrapper);
        return (_status == PlaylistStatus.EXPANDING) ? true : false;
    }

    /**
     * EXPANDING counts as both saving and loading here and in isLoading, so a caller waiting on
     * either sees an expansion as busy.
     */
    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus _status = readStatus(wrapper);
        return ((_status == PlaylistStatus.SAVING) ||
                (_status == PlaylistStatus.EXPANDING)) ? true : false;
    }

    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus _status = readStatus(wrapper);
        return ((_status == PlaylistStatus.LOADING) ||
                (_status == PlaylistStatus.EXPANDING)) ? true : false;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; otherwise converts the stored name back
     * with valueOf, which throws IllegalArgumentException for a name matching no PlaylistStatus
     * constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = wrapper.getSharedPreferences(SHARED_PREFS_FILENAME, MODE_PRIVATE);
        if ((settings != null) && settings.contains(STATUS_KEY)) {
            String str = settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            retval = PlaylistStatus.valueOf(str);
        }
        return retval;
    }

    private void setStatus(PlaylistStatus _status) {

        // The in-memory copy is updated first because broadcastError reads it; commit then writes
        // synchronously, so a readStatus call made after this returns sees the new value.
        this.status = _status;

        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_FILENAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(STATUS_KEY, _status.name());
                editor.commit();
            }
        }
    }

    /**
     * A null playlist or a null or empty filename is reported as ERROR_SAVING without creating a
     * store. Otherwise the store is kept in the field so a CANCEL can reach it; success sets SAVED
     * and broadcasts PLAYLIST_SAVED with the filename, and an IOException sets ERROR_SAVING and
     * broadcasts an error.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        store = new PlaylistStore(playlist);
        if (store != null) {
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Audio95488_PlaylistManager.EXTRA_FILENAME, filename);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Returns the playlist only when it is FRESH; every other outcome leaves a status (STALE,
     * CANCELLED_LOADING, ERROR_LOADING or NOT_FOUND) and returns null for the caller to broadcast.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist retval = null;

        store = new PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before load, so time spent reading the file does not add to
                // the age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.hasFailed()) {
                    long timestamp = store.timestamp;
                    long age = now - timestamp;
                    // With a max age of 86,400,000 and a timestamp 3,600,000 ms before now, age is
                    // 3,600,000 and the playlist is fresh; a timestamp after now gives a negative
                    // age and counts as stale.
                    if ((max_age_millisecs > 0) && ((age < 0) || (age > max_age_millisecs))) {
                        // too old.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        retval = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else {
                    setStatus(store.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return retval;
    }

    /**
     * Every error broadcast carries the current status name so receivers can tell which operation
     * failed; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PLAYLIST_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A save in progress is left to finish. In any other status a store still loading or
        // saving is marked CANCELLED, and a waiting or running expander is cancelled, before the
        // service is torn down.
        if ((this.status != PlaylistStatus.SAVING) && (store != null)) {
            if (store.isLoading() || store.isSaving()) {
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isWaiting() || (expander.isRunning())) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here rather than in the work queue because onHandleIntent runs
            // requests one after another and would reach it only after the current load or
            // expansion ended.
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The intent, CANCEL included, is still passed on and queued; onHandleIntent does nothing
        // for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    public Audio95488_PlaylistManager() {
        // The string names the IntentService worker thread.
        super("Audio95488_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Playlist track_list = null;
        boolean save_after_expanding = false;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long max_age = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS,
                        DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
                // A missing or empty filename fails before any store is created.
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                track_list = loadPlaylist(filename, max_age);
                // Cancellation is checked before the result, so a playlist that finished loading
                // after CANCEL is not published.
                if (this.cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (track_list == null) {
                    Intent _intent = new Intent();
                    _intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    _intent.addCategory(Intent.CATEGORY_DEFAULT);
                    _intent.putExtra(Audio95488_PlaylistManager.EXTRA_PLAYLIST_STATUS, status.name());
                    _intent.putExtra(Audio95488_PlaylistManager.EXTRA_FILENAME, filename);
                    sendBroadcast(_intent);
                } else {
                    Intent _intent = new Intent();
                    _intent.setAction(BROADCAST_PLAYLIST_LOADED);
                    _intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is published in the static field before the broadcast so
                    // receivers find it there.
                    Audio95488_PlaylistManager.currentPlaylist = track_list;
                    _intent.putExtra(Audio95488_PlaylistManager.EXTRA_FILENAME, filename);
                    sendBroadcast(_intent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the playlist last put in currentPlaylist, so a LOAD or
                // setCurrentPlaylist has to come first; without one the request ends with
                // ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;

                if (playlist != null) {
                    // The id is captured now because a successful expansion replaces
                    // currentPlaylist.
                    String largePlaylistId = playlist.getId();
                    // Each id names a string-array resource; the four arrays are passed to
                    // addTracks together.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the flag and a filename that is not empty; a
                    // null filename passes this test and reaches savePlaylist, which reports
                    // ERROR_SAVING.
                    save_after_expanding = !("".equals(filename)) &&
                            intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING,
                                    false);

                    // A CANCEL that arrived before this point ends the request before any
                    // resources are read.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descResId);
                                String[] types = resources.getStringArray(typesResId);
                                // The builder is given the source playlist's description, repeat
                                // mode, play order and current track before the tracks are added;
                                // a null from expand() is reported below as ERROR_EXPANDING.
                                track_list = expander.setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode()).setPlayOrder(playlist.getPlayOrder()).setCurrentTrack(playlist.getCurrentItem()).addTracks(files, titles, descriptions, types).expand();
                            } else {
                                track_list = null;
                            }
                        } else {
                            track_list = null;
                        }
                    }

                    // A cancelled expander outranks a null result, so cancellation is reported as
                    // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, largePlaylistId);
                    } else if (track_list == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, largePlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (track_list != null) {
                            Intent _intent = new Intent();
                            _intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            _intent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio95488_PlaylistManager.currentPlaylist = track_list;
                            _intent.putExtra(Audio95488_PlaylistManager.EXTRA_PLAYLIST_ID,
                                    track_list.getId());
                            sendBroadcast(_intent);
                        }
                        // The save runs on this worker thread after EXPANDED has been broadcast
                        // and moves the status on to SAVING, then to SAVED or ERROR_SAVING.
                        if (save_after_expanding) {
                            savePlaylist(track_list, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }
}
