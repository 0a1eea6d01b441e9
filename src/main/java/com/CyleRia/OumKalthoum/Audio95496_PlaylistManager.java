/*
 * Runs playlist work on the IntentService worker thread. A load reads a stored playlist and keeps
 * it only while it is younger than a maximum age. An expand builds a new playlist from four
 * string-array resources on top of the current one, and a save writes the current playlist to a
 * named file. Each step records its progress through setStatus, which updates the in-memory field
 * and also persists it, so other components can query it with readStatus and the is... helpers.
 * Results go out as broadcasts, and a successful load or expand replaces the static current
 * playlist. A cancel intent is caught early in onStartCommand on the main thread and flagged
 * through volatile fields that the worker checks once its running step returns.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class Audio95496_PlaylistManager extends IntentService {
    /**
     * The BROADCAST_ names are the result actions listeners register for; every broadcast sent
     * here also carries the default category.
     */
    public static final String BROADCAST_LOADED = "com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_EXPANDED = "com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_SAVED = "com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.broadcast.ERROR";
    /**
     * The EXTRA_ keys name both the inputs read from start intents and the fields written into
     * result broadcasts; where EXTRA_STATUS is sent it holds a PlaylistStatus name.
     */
    public static final String EXTRA_FILENAME = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID= "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID= "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * ACTION_CANCEL is acted on in onStartCommand rather than waiting its turn in the worker
     * queue.
     */
    private static final String ACTION_LOAD = "com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.action.CANCEL";
    private static final String SHARED_PREFS_NAME = "com.CyleRia.OumKalthoum.Audio95496.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Static, so the playlist outlives any one service instance and is shared with every caller of
     * getCurrentPlaylist and setCurrentPlaylist; onHandleIntent replaces it only after a
     * successful load or expand.
     */
    private static Playlist loadedPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * writes these fields on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Set when a cancel intent arrives and never cleared within an instance, so every later load
     * or expand handled by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Reads the persisted status so code outside the service sees the last step recorded by
     * setStatus; returns UNKNOWN when nothing was stored yet. valueOf throws
     * IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(PREF_STATUS)) {
                String statusName = settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    public Audio95496_PlaylistManager() {
        super("Audio95496_PlaylistManager");
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here because onStartCommand runs at once on the main thread, whereas
        // onHandleIntent would only see the cancel after the running job finished. Marking the
        // store cancelled and cancelling the expander lets the worker notice when its current call
        // returns. The intent is still passed to super, so it is queued and later reaches the
        // empty cancel branch below.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * These helpers answer from the persisted status, not the in-memory field, so they work from
     * any component that holds a context.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onDestroy(){
        // While the status is SAVING, the store is left untouched so a write in progress is not
        // marked cancelled. Loads and any waiting or running expansion are cancelled as the
        // service goes away.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving()))
                playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isWaiting() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers intents to this method one at a time on its worker thread, so a
        // load, an expand and a save never overlap within the service.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 1000 × 60 × 60 × 24 = 86,400,000 ms, which is one day.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
                // A null or empty name skips reading entirely and is reported as ERROR_LOADING
                // through BROADCAST_ERROR.
                if (fileName != null && !"".equals(fileName)) {
                    Playlist loaded = loadPlaylist(fileName, maxAge);
                    // All three cancel markers are checked because a cancel may have arrived while
                    // the load was blocked. Any one of them drops the result and broadcasts
                    // CANCELLED_LOADING instead.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        // Broadcast results
                        if (loaded != null) {
                            if (loaded != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before sending, so receivers
                                // calling getCurrentPlaylist see the new one.
                                loadedPlaylist = loaded;
                                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction(BROADCAST_NOT_LOADED);
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // When nothing was kept, the status carries the reason that
                            // loadPlaylist recorded, such as STALE or NOT_FOUND.
                            errorIntent.putExtra(EXTRA_STATUS, status.name());
                            errorIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(errorIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the current static playlist; without one nothing is read and
                // ERROR_EXPANDING is broadcast with neither a file name nor an id.
                Playlist inputPlaylist = getCurrentPlaylist();
                if (inputPlaylist != null) {
                    final String playlistId = inputPlaylist.getId();
                    // The resource ids default to 0 when absent. Resources.getStringArray throws
                    // Resources.NotFoundException for an id that is not an array resource, so
                    // callers must supply all four.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing file name gives null, and !"".equals(null) is true, so a save can
                    // still be requested; savePlaylist then rejects the null name and broadcasts
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(fileName) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist outputPlaylist = null;
                    // A cancel seen at this point is reported right away and the method returns
                    // early. A cancel that arrives during expansion is reported once, by the
                    // isCancelled check further down.
                    boolean cancelReported = cancelled;
                    if (cancelReported) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.getId());
                    } else {
                        if (inputPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                expander = new PlaylistExpander(inputPlaylist.getId(), inputPlaylist.getName());
                                if (expander != null) {
                                    String[] fileList = res.getStringArray(filesResId);
                                    String[] titleList = res.getStringArray(titlesResId);
                                    String[] descriptionList = res.getStringArray(descriptionsResId);
                                    String[] trackTypeList = res.getStringArray(trackTypesResId);
                                    // The builder takes the input's source, repeat mode, play
                                    // order and current item, then the four parallel arrays are
                                    // added and expand produces the output, which is checked for
                                    // null below.
                                    outputPlaylist = expander.withSource(inputPlaylist.getSource()).
                                            setRepeatMode(inputPlaylist.getRepeatMode()).
                                            setPlayOrder(inputPlaylist.getPlayOrder()).
                                            setCurrentTrack(inputPlaylist.getCurrentItem()).
                                            addTracks(fileList, titleList, descriptionList, trackTypeList).
                                            expand();
                                }
                            }
                        }
                    }
                    // Broadcast results, unless the cancel was already reported above
                    if (cancelReported) {
                        return;
                    }
                    // A cancelled expander takes precedence over any output, so a playlist that
                    // finished just as the cancel arrived is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (outputPlaylist != null) {
                            // EXPANDED is recorded before the broadcast. If a save follows, the
                            // status moves on to SAVING and then to SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (outputPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedPlaylist = outputPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, outputPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(outputPlaylist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; a null playlist or an empty name ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist playlist = getCurrentPlaylist();
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Returns the stored playlist only when the read completed without cancel or failure and its
     * age is in range; otherwise it returns null with the reason left in status.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist loaded = null;
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // The clock is read before the file, so the age is measured from when the request
                // started. Example: with maxAge 86,400,000 and a timestamp 7,200,000 ms before
                // now, the age is 7,200,000, which is in range, so the status is FRESH. A
                // timestamp after now gives a negative age and counts as STALE, and a maxAge of 0
                // or less disables the check.
                long now = System.currentTimeMillis();
                playlistFile.load(this, fileName);
                // Use the playlist if it was read and has not expired
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long age = now - playlistFile.timestamp;
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        loaded = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (java.io.FileNotFoundException e) {
                // Playlist file doesn't exist
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (java.io.IOException e) {
                // FileNotFoundException is caught first because it is a subclass of IOException;
                // any other I/O error becomes ERROR_LOADING.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    /**
     * Replaces playlistFile with a store built from the playlist, so onStartCommand and onDestroy
     * act on this store from now on. A successful write ends in SAVED and BROADCAST_SAVED; a
     * rejected input or an IOException falls through to ERROR_SAVING and BROADCAST_ERROR.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile == null)
                return;
            try {
                playlistFile.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                sendBroadcast(broadcastIntent);
                // Returning here skips the error tail below.
                return;
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * The field is set first because broadcastError reads it. commit writes synchronously, so
     * readStatus in another component sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is taken from the current status, so setStatus must be called before this;
     * the file name and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
            errorIntent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(errorIntent);
    }
}
